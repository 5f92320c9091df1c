/*
 * Wires ServiceFragment's annotated fields and click handler by hand. The constructor looks up the
 * pager and indicator as required views of the stated types and sets a debounced click listener on
 * the profile button that calls onProfileEntryButtonClick. unbind clears those fields and the
 * listener, leaving the fragment without references to these views.
 */
package com.qihoo.dr.community.v2.service;

import android.view.View;

import butterknife.Unbinder;

import com.qihoo.dr.appcommon.widget.carsflow.OrientedViewPager;
import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.v2.widget.NormalPointIndicator;

public class ServiceFragment_ViewBinding implements Unbinder {
    private ServiceFragment target;

    private View profileEntryView;

    public ServiceFragment_ViewBinding(final ServiceFragment target, View source) {
        this.target = target;

        target.mCarsFlow  = butterknife.internal.Utils.findRequiredViewAsType(source, AppResources.ViewIds.cards_flow, "field 'mCarsFlow'", OrientedViewPager.class);
        target.mNormalPointIndicator = butterknife.internal.Utils.findRequiredViewAsType(source, AppResources.ViewIds.point_indicator, "field 'mNormalPointIndicator'", NormalPointIndicator.class);

        profileEntryView = butterknife.internal.Utils.findRequiredView(source, AppResources.ViewIds.profile_entry_but, "method 'onProfileEntryButtonClick'");

        profileEntryView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onProfileEntryButtonClick();
            }
        });
    }

    @Override
    public void unbind() {
        // Copies target into a local before nulling the field, then uses it to clear the view
        // references.
        ServiceFragment target = this.target;
        this.target = null;

        target.mCarsFlow = null;
        target.mNormalPointIndicator = null;

        profileEntryView.setOnClickListener(null);
        profileEntryView = null;
    }
}
