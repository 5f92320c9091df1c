/*
 * Shows guide content inside a user_guide_layout container found in a host view, not in a separate
 * window. showGuideView adds a view and reveals the container. Lifting a finger on the container,
 * or calling dismissIfShowing, hides it and then calls the dismiss listener.
 */
package com.qihoo.drive;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.qihoo.dr.utils.AppResources;

public class UserGuideOverlay {

    public static final int TRANSPARENT_COLOR = Color.argb(0x00, 0x00, 0x00, 0x00);
    private ViewGroup guideLayout;
    private Context context;
    private PopupWindow.OnDismissListener dismissListener;

    public UserGuideOverlay(Context context, View mainView) {
        this.context = context;
        // The container must exist in mainView, because setupTouchListener, hideGuide and
        // dismissIfShowing use it without a null check.
        guideLayout = (ViewGroup) mainView.findViewById(AppResources.IdRes.user_guide_layout);
        setupTouchListener();
    }

    public void showGuideView(View parentView, View gudeView) {
        try {
            if (parentView != null && guideLayout != null) {
                // Added views are never removed here, so each call adds another child; parentView
                // is only checked for null.
                guideLayout.addView(gudeView);
                guideLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }
    }

    public void hideGuide() {
        guideLayout.setVisibility(View.GONE);
        // Posting delays the listener until after the GONE change, on the container's message
        // queue.
        guideLayout.post(new Runnable() {
            @Override
            public void run() {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    public void setDismissListener(PopupWindow.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    private void setupTouchListener() {
        guideLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    hideGuide();
                }
                // Returning true consumes every touch, so views beneath the visible overlay
                // receive none.
                return true;
            }
        });
    }

    public boolean dismissIfShowing() {
        boolean shown = false;

        if (guideLayout.getVisibility() == View.VISIBLE) {
            shown = true;
            hideGuide();
        }

        return shown;
    }
}
