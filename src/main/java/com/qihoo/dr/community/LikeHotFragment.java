/*
 * Hot channel shown in a dialog-style fragment, using a RecommendSharePhotoAdapter tagged with the
 * fixed id "10003" and the channel title as its tag name. It sets that title on the view and
 * reports page start and end to analytics when it becomes visible or hidden.
 */
package com.qihoo.dr.community;

import android.app.Activity;
import android.view.View;

import com.qihoo.dr.community.comment.RecommendSharePhotoAdapter;
import com.qihoo.dr.community.comment.SharePhotoAdapter2;
import com.qihoo.dr.community.item.ItemSharePhotoView;
import com.qihoo.dr.community.share.FeedSource;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.Analytics;

public class LikeHotFragment extends ChannelDlgFragment {

    /**
     * Public so the SVideo hot fragments can use the same tag name.
     */
    public final static int titleRes = R.string.fragment_find_btn_hot;

    @Override
    public SharePhotoAdapter2 createAdapter(FeedSource feedSource, Activity activity, SharePhotoAdapter2.OnSharePhotoListener listener, String feedTagId, ItemSharePhotoView.GiftClickListener giftClickListener, View doubleTapIcon) {
        SharePhotoAdapter2 adapter = new RecommendSharePhotoAdapter(feedSource, activity, listener, this, giftClickListener, doubleTapIcon);
        adapter.setTagId("10003");
        adapter.setTagName(getString(titleRes));
        return adapter;
    }

    @Override
    protected void initViews(View root) {
        super.initViews(root);
        setTitle(R.string.fragment_find_btn_hot);
    }

    @Override
    public void onVisible() {
        AppLog.warn("FragmentLikeHotDlg", "onPageStart");
        Analytics.StatAgentHelper.onPageStart(getActivity(), "page_like_hot");
    }

    @Override
    public void onInvisible() {
        AppLog.warn("FragmentLikeHotDlg", "onPageEnd");
        Analytics.StatAgentHelper.onPageEnd(getActivity(), "page_like_hot");
    }
}
