/*
 * Hot short-video list embedded in the home page through HomePageView, using a ShareListController
 * tagged "10003" with the hot channel title. refresh jumps to the first row, shows the refresh
 * spinner and reloads, and getHeaderView returns the list view itself. Page visibility is reported
 * to analytics.
 */
package com.qihoo.dr.community;

import android.app.Activity;
import android.view.View;

import com.qihoo.dr.community.comment.ShareListController;
import com.qihoo.dr.community.comment.SharePhotoAdapter2;
import com.qihoo.dr.community.item.ItemSharePhotoView;
import com.qihoo.dr.community.share.FeedSource;
import com.qihoo.dr.community.v2.homepage.HomePageView;
import com.qihoo.dr.utils.Analytics;

public class SVideoHotFragment extends ChannelFragment implements HomePageView {

    @Override
    public SharePhotoAdapter2 createAdapter(FeedSource feedSource, Activity activity, SharePhotoAdapter2.OnSharePhotoListener listener, String feedTagId, ItemSharePhotoView.GiftClickListener giftClickListener, View doubleTapIcon) {
        SharePhotoAdapter2 adapter = new ShareListController(feedSource, activity, listener, this, giftClickListener, doubleTapIcon);
        adapter.setTagId("10003");
        adapter.setTagName(getString(LikeHotFragment.titleRes));
        return adapter;
    }

    @Override
    public void onVisible() {
        Analytics.StatAgentHelper.onPageStart(getActivity(), "page_svideo_hot ");
    }

    @Override
    public void onInvisible() {
        Analytics.StatAgentHelper.onPageEnd(getActivity(), "page_svideo_hot ");
    }

    /**
     * Each step guards against the list and refresh layout not existing yet; onRefresh is still
     * called either way.
     */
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
