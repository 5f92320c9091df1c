/*
 * Newest channel shown in a dialog-style fragment. It builds the adapter through the inherited
 * buildAdapter, tags it with the fixed id "10001" and the channel title as the tag name, sets that
 * title, and reports page start and end to analytics.
 */
package com.qihoo.dr.community;

import android.app.Activity;
import android.view.View;

import com.qihoo.dr.community.comment.SharePhotoAdapter2;
import com.qihoo.dr.community.item.ItemSharePhotoView;
import com.qihoo.dr.community.share.FeedSource;
import com.qihoo.dr.utils.Analytics;

public class NewestFragment extends ChannelDlgFragment {

    public final static int titleRes = R.string.fragment_find_btn_newest;

    @Override
    public SharePhotoAdapter2 createAdapter(FeedSource feedSource, Activity activity, SharePhotoAdapter2.OnSharePhotoListener listener, String feedTagId, ItemSharePhotoView.GiftClickListener giftClickListener, View doubleTapIcon) {
        SharePhotoAdapter2 adapter =buildAdapter(feedSource, activity, listener, giftClickListener, doubleTapIcon);
        adapter.setTagId("10001");
        adapter.setTagName(getString(titleRes));
        return adapter;
    }

    @Override
    protected void initViews(View root) {
        super.initViews(root);
        setTitle(R.string.fragment_find_btn_newest);
    }

    @Override
    public void onVisible() {
        Analytics.StatAgentHelper.onPageStart(getActivity(), "page_newest");
    }

    @Override
    public void onInvisible() {
        Analytics.StatAgentHelper.onPageEnd(getActivity(), "page_newest");
    }
}
