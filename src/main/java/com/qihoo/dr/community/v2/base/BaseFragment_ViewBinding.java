/*
 * Binding for BaseFragment's back button. It looks up btn_back in the inflated view and, if the
 * view exists, installs ButterKnife's debouncing click listener, which drops rapid repeat clicks
 * and forwards to onBackClick. unbind removes that listener and drops both references.
 */
package com.qihoo.dr.community.v2.base;

import android.view.View;

import butterknife.Unbinder;

import com.qihoo.dr.community.AppResources;

/**
 * Binds the optional back button of {@link BaseFragment}.
 */

public class BaseFragment_ViewBinding implements Unbinder {

    private BaseFragment target;
    private View backButton;

    public BaseFragment_ViewBinding(final BaseFragment target, View source) {
        this.target = target;
        View view;
        view = source.findViewById(AppResources.id.btn_back);
        // A missing btn_back is allowed, and backButton then stays null.
        if(view != null) {
            backButton = view;
            view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onBackClick();
                }
            });
        }
    }

    @Override
    public void unbind() {
        this.target = null;
        if (backButton != null) {
            backButton.setOnClickListener(null);
            backButton = null;
        }
    }
}
