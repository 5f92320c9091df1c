/*
 * Puts the shared photo-list adapter into FOLLOW_MODE at construction and loads the follow
 * recommendations through the loader; when the network check fails, it posts an empty result and
 * shows a no-network toast instead of loading.
 */
package com.qihoo.dr.community.comment;

import android.app.Activity;
import android.view.View;

import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.Constants2;
import com.qihoo.dr.community.item.ItemSharePhotoView;
import com.qihoo.dr.community.pojo.ShareItem;
import com.qihoo.dr.community.share.FeedSource;
import com.qihoo.dr.utils.NetworkUtils;
import com.qihoo.dr.utils.ToastUtil;

import java.util.List;

public class FollowShareController extends SharePhotoAdapter2 {
	public FollowShareController(FeedSource feedSource, final Activity context,
                                 OnSharePhotoListener listener, ItemSharePhotoView.TagClickListener tagClickListener, ItemSharePhotoView.GiftClickListener giftClickListener, View loadingLayout) {
		super(feedSource, context, listener, tagClickListener, giftClickListener, loadingLayout);
		setMode(SharePhotoAdapter2.ListMode.FOLLOW_MODE);
	}

	@Override
	public void loadData() {
		// When offline, an empty failed result (null list, code -1) goes through the handler so it
		// is delivered like a normal result, and the toast follows it.
		if (!NetworkUtils.isNetworkAvailable(context, Constants2.hostList)) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					onPhotosResult("", null, -1);
					ToastUtil.showToast(context, context.getString(AppResources.CommunityStringRes.network_error_message_no_network));
				}
			});
			return;
		}
		loader.loadFollowRecommendAsync();
	}

	@Override
	public void onPhotosResult(String recordId, List<ShareItem> datas, int code) {
		super.onPhotosResult(recordId, datas, code);
		if (datas != null && !datas.isEmpty()) {
		}
	}
}
