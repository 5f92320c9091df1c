/*
 * Puts the nearby feed, with its full location chain, on the home page through HomePageView and
 * hides the title bar. It replaces receiver registration without calling the base, so only photo,
 * like, comment and share-deleted broadcasts reach it. refresh scrolls to the top, shows the
 * spinner and reloads.
 */
package com.qihoo.dr.community;

import android.view.View;

import com.qihoo.dr.community.v2.homepage.HomePageView;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.Analytics;

public class SVideoNearbyFragment extends NearbyFragment implements HomePageView {

    @Override
    protected void initViews(View root) {
        super.initViews(root);
        setTitleBarVisible(false);
    }

    //注册接收器  只接收以下几个
    @Override
    protected void registerReceivers() {
        // The base registerReceivers is skipped on purpose, so any receivers the base class
        // registers stay off for this page.
        registerNormalPhotoReceiver();
        registerLikeStatusReceiver();
        registerCommentReceiver();
        registerShareDeletedReceiver();
    }

    @Override
    protected void unregisterReceivers() {
        unregisterNormalPhotoReceiver();
        unregisterLikeStatusReceiver();
        unregisterCommentReceiver();
        BroadcastUtils.unregisterReceiver(getContext(), loginReceiver);
        unregisterShareDeletedReceiver();
    }

    @Override
    public void onVisible() {
        Analytics.StatAgentHelper.onPageStart(getActivity(), "page_svideo_nearby");
    }

    @Override
    public void onInvisible() {
        Analytics.StatAgentHelper.onPageEnd(getActivity(), "page_svideo_nearby");
    }

    @Override
    public void refresh() {
        if (listView != null) listView.setSelection(0);
        if (refreshLayout != null) refreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    public View getHeaderView() {
        return listView;
    }
}
