/*
 * Channel feed fragment that builds a UserSharePhotoAdapter and only logs on visibility changes,
 * with no page statistics; ChannelDlgFragment builds on it.
 */
package com.qihoo.dr.community;

import android.app.Activity;
import android.view.View;

import com.qihoo.dr.community.comment.SharePhotoAdapter2;
import com.qihoo.dr.community.comment.UserSharePhotoAdapter;
import com.qihoo.dr.community.item.ItemSharePhotoView;
import com.qihoo.dr.community.share.FeedSource;
import com.qihoo.dr.utils.AppLog;

public class ChannelFragment extends CommunityFragment {

	@Override
	public SharePhotoAdapter2 createAdapter(FeedSource feedSource, Activity activity, SharePhotoAdapter2.OnSharePhotoListener listener, String feedTagId, ItemSharePhotoView.GiftClickListener giftClickListener, View doubleTapIcon) {
		// Unlike TagSharePhotoAdapter in CategoryFragment, no tag id or name is set on this
		// adapter.
		SharePhotoAdapter2 adapter = new UserSharePhotoAdapter(feedSource, activity, listener, feedTagId, giftClickListener, doubleTapIcon);


		return adapter;
	}

	@Override
	public void onVisible() {
		AppLog.warn("FragmentChannel", "onPageStart");

	}

	@Override
	public void onInvisible() {
		AppLog.warn("FragmentChannel", "onPageEnd");
	}
}
