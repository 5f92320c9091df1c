/*
 * Loads the feed named by subItem's url one page at a time through the loader. loadedPages counts
 * the results that held items and is sent as the next page index. When the network check fails, an
 * empty failed result and a no-network toast are posted instead. reset and clearAndReload set the
 * count back to 0 after their base work.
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

public class ShareListController extends SharePhotoAdapter2 {
	/**
	 * Sent as the page index: 0 asks for the first page, and after three non-empty results it asks
	 * for page 3.
	 */
	private int loadedPages = 0;

	public ShareListController(FeedSource feedSource, final Activity context,
                               OnSharePhotoListener listener, ItemSharePhotoView.TagClickListener tagClickListener, ItemSharePhotoView.GiftClickListener giftClickListener, View loadingLayout) {
		super(feedSource, context, listener, tagClickListener, giftClickListener, loadingLayout);
	}

	@Override
	public void loadData() {
		if (!NetworkUtils.isNetworkAvailable(context, Constants2.hostList)) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					onPhotosResult("", null, -1);
					ToastUtil.showToast(context,
							context.getString(AppResources.CommunityStringRes.network_error_message_no_network));
				}
			});
			return;
		}
		// With no subItem, an empty id is sent.
		String id = this.subItem != null ? this.subItem.url : "";
		loader.loadFeedVideosAsync(id, loadedPages);
	}

	@Override
	public void onPhotosResult(String recordId, List<ShareItem> datas, int code) {
		super.onPhotosResult(recordId, datas, code);
		// Empty or failed results leave the count unchanged, so the next load asks for the same
		// page again.
		if (datas != null && !datas.isEmpty()) {
			loadedPages++;
		}
	}

	public void resetLoadedPages() {
		loadedPages = 0;
	}

	@Override
	public void clearAndReload() {
		// The count is zeroed only after the base class has cleared and reloaded.
		super.clearAndReload();
		resetLoadedPages();
	}

	@Override
	public void reset() {
		super.reset();
		resetLoadedPages();
	}
}
