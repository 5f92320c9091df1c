/*
 * Hosts IllegalInquiryCarSelectFragment in a single-fragment activity with its own layout, and
 * attaches a new IllegalInquiryCarSelectPresenter to that fragment once created.
 */
package com.qihoo.dr.community.v2.service.illegalinquiry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.v2.base.SingleFragmentActivity;

public class IllegalInquiryCarSelectActivity extends SingleFragmentActivity<IllegalInquiryCarSelectFragment> {

    public static void start(Context context){
        context.startActivity(new Intent(context, IllegalInquiryCarSelectActivity.class));
    }

    @Override
    protected int getContentLayoutId() {
        return AppResources.CommunityLayoutRes.v2_illegal_inquiry_car_select_activity;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Runs after super.onCreate. No reference is kept here; the presenter stays reachable only
        // through the fragment's setPresenter call made in its constructor.
        new IllegalInquiryCarSelectPresenter(fragment);
    }
}
