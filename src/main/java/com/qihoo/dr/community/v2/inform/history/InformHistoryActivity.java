/*
 * Activity that hosts an InformHistoryFragment inside the history layout and connects a presenter
 * to it.
 */
package com.qihoo.dr.community.v2.inform.history;

import android.os.Bundle;

import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.v2.base.SingleFragmentActivity;

public class InformHistoryActivity extends SingleFragmentActivity<InformHistoryFragment> {

    @Override
    protected int getContentLayoutId() {
        return AppResources.CommunityLayoutRes.inform_history_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter registers itself on the fragment through setPresenter, so no reference is
        // kept here.
        new InformHistoryPresenterImpl(fragment);
    }
}
