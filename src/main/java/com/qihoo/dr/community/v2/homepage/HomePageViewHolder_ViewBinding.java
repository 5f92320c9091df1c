/*
 * Connects HomePageViewHolder to its layout. The constructor looks up each bound view by resource
 * id, stores it in the target's fields, and wires the two drawer buttons and the tip close button
 * to the target's handlers through debouncing listeners. unbind detaches those three listeners and
 * drops the references this class holds.
 */
package com.qihoo.dr.community.v2.homepage;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.v2.widget.AutoVerticalScrollTextView;

public class HomePageViewHolder_ViewBinding implements Unbinder {

    private HomePageViewHolder target;

    private View drawerLeftButton;

    private View drawerLeftButton2;

    private View adTipCloseButton;

    public HomePageViewHolder_ViewBinding(final HomePageViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when the id is absent or its view has another type; the
        // quoted text names the field in that error.
        target.mSyzywlGridView = Utils.findRequiredViewAsType(source, AppResources.ViewIds.syzywl_gridview, "field 'mSyzywlGridView'", GridView.class);

        target.mUserCenterMsgCountView1 = Utils.findRequiredViewAsType(source, AppResources.ViewIds.user_center_msg_count1,
                "field 'mUserCenterMsgCountView1'", TextView.class);

        target.mUserCenterMsgCountView2 = Utils.findRequiredViewAsType(source, AppResources.ViewIds.user_center_msg_count2,
                "field 'mUserCenterMsgCountView2'", TextView.class);

        target.mAdTipView = Utils.findRequiredViewAsType(source, AppResources.ViewIds.ad_tip_view, "field 'mAdTipView'", AutoVerticalScrollTextView.class);
        target.mAdTipLayout = Utils.findRequiredView(source, AppResources.ViewIds.ad_tip_layout, "field 'mAdTipLayout'");
        target.mBannerIndictor = Utils.findRequiredView(source, AppResources.ViewIds.loPageTurningPoint, "field 'mBannerIndictor'");

        this.drawerLeftButton =
                Utils.findRequiredView(source, AppResources.ViewIds.stick_bar_left_button, "method 'onClickDrawerBtn'");

        // The debouncing listener filters out rapid repeat clicks before calling the handler.
        this.drawerLeftButton.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View source) {
                target.onClickDrawerBtn();
            }
        });

        this.drawerLeftButton2 =
                Utils.findRequiredView(source, AppResources.ViewIds.stick_bar_left_button2, "method 'onClickDrawerBtn'");

        // Both drawer buttons call the same handler, matching the two ids listed in its @OnClick.
        this.drawerLeftButton2.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View source) {
                target.onClickDrawerBtn();
            }
        });

        this.adTipCloseButton =
                Utils.findRequiredView(source, AppResources.ViewIds.ad_tip_close, "method 'onClickCloseAdTip'");

        this.adTipCloseButton.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View source) {
                target.onClickCloseAdTip();
            }
        });
    }

    @Override
    public void unbind() {
        this.target = null;

        this.drawerLeftButton.setOnClickListener(null);
        this.drawerLeftButton = null;

        this.drawerLeftButton2.setOnClickListener(null);
        this.drawerLeftButton2 = null;

        this.adTipCloseButton.setOnClickListener(null);
        this.adTipCloseButton = null;
    }
}
