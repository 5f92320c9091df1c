package com.qihoo.dr.community.v2.homepage;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.b_2;

import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.v2.widget.AutoVerticalScrollTextView;

/**
 * Wires HomePageViewHolder's fields and click handlers to views under source. unbind removes the
 * click listeners and this object's references.
 */
public class HomePageViewHolder_ViewBinding implements Unbinder {

    private HomePageViewHolder target;

    private View drawerLeftButton;

    private View drawerLeftButton2;

    private View adTipCloseButton;

    public HomePageViewHolder_ViewBinding(final HomePageViewHolder target, View source) {
        this.target = target;

        target.mSyzywlGridView = b_2.a(source, AppResources.ViewIds.syzywl_gridview, "field 'mSyzywlGridView'", GridView.class);

        target.mUserCenterMsgCountView1 = b_2.a(source, AppResources.ViewIds.user_center_msg_count1,
                "field 'mUserCenterMsgCountView1'", TextView.class);

        target.mUserCenterMsgCountView2 = b_2.a(source, AppResources.ViewIds.user_center_msg_count2,
                "field 'mUserCenterMsgCountView2'", TextView.class);

        target.mAdTipView = b_2.a(source, AppResources.ViewIds.ad_tip_view, "field 'mAdTipView'", AutoVerticalScrollTextView.class);
        target.mAdTipLayout = b_2.a(source, AppResources.ViewIds.ad_tip_layout, "field 'mAdTipLayout'");
        target.mBannerIndictor = b_2.a(source, AppResources.ViewIds.loPageTurningPoint, "field 'mBannerIndictor'");

        // Both drawer buttons route to onClickDrawerBtn, so either one triggers a refresh.
        this.drawerLeftButton =
                b_2.a(source, AppResources.ViewIds.stick_bar_left_button, "method 'onClickDrawerBtn'");

        this.drawerLeftButton.setOnClickListener(new a_2() {

            @Override
            public void a(View source) {
                target.onClickDrawerBtn();
            }
        });

        this.drawerLeftButton2 =
                b_2.a(source, AppResources.ViewIds.stick_bar_left_button2, "method 'onClickDrawerBtn'");

        this.drawerLeftButton2.setOnClickListener(new a_2() {

            @Override
            public void a(View source) {
                target.onClickDrawerBtn();
            }
        });

        this.adTipCloseButton =
                b_2.a(source, AppResources.ViewIds.ad_tip_close, "method 'onClickCloseAdTip'");

        this.adTipCloseButton.setOnClickListener(new a_2() {

            @Override
            public void a(View source) {
                target.onClickCloseAdTip();
            }
        });
    }

    @Override
    public void unbind() {
        // The fields already assigned on the holder keep their views. Only the listeners and this
        // binding's own references are cleared.
        this.target = null;

        this.drawerLeftButton.setOnClickListener(null);
        this.drawerLeftButton = null;

        this.drawerLeftButton2.setOnClickListener(null);
        this.drawerLeftButton2 = null;

        this.adTipCloseButton.setOnClickListener(null);
        this.adTipCloseButton = null;
    }
}
