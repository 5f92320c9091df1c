/*
 * Reuses ActivityChannel's hosting and login-gated publish flow with a FollowRecommendFragment, so
 * the intent needs no channel id. onCreate and onDestroy bracket the fragment's visible period
 * with onVisible and onInvisible.
 */
package com.qihoo.dr.community;

import android.os.Bundle;

public class ActivityFollowRecommend extends ActivityChannel {
    private FollowRecommendFragment recommendFragment;

    @Override
    protected ChannelDlgFragment createFragment(String[] args) {
        recommendFragment = new FollowRecommendFragment();
        recommendFragment.dismissLoadingDialog();
        return recommendFragment;
    }

    @Override
    protected void onDestroy() {
        if (recommendFragment != null) {
            recommendFragment.onInvisible();
        }

        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (recommendFragment != null) {
            recommendFragment.onVisible();
        }
    }
}
