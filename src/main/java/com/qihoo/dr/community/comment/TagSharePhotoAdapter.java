/*
 * Feeds the post list of a tag detail page. Paging uses a page number and a cursor taken from the
 * tag string of the first non-empty result. loadData sends the tag id, cursor and page, and
 * onPhotosResult runs the base handling before it advances paging. reset and clearAndReload rewind
 * the cursor to "0" and the page to 1 after the base state is cleared.
 */
package com.qihoo.dr.community.comment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.dr.community.Constants2;
import com.qihoo.dr.community.item.ItemSharePhotoView;
import com.qihoo.dr.community.pojo.ShareItem;
import com.qihoo.dr.community.share.FeedSource;
import com.qihoo.dr.utils.NetworkUtils;

import java.util.List;

/**
 * 标签详情页里面的分享列表
 *
 */
public class TagSharePhotoAdapter extends SharePhotoAdapter2 {

	private String cursor = "0"; // 最后一个item cursor, 首次发0
	private int pageIndex = 1; // 页码
	/**
	 * The tag whose posts are requested. updateTagId changes it for the next request without
	 * rewinding paging.
	 */
	private String categoryTagId;
	private boolean cursorPending = true;

	public TagSharePhotoAdapter(FeedSource dataSource, Activity activity, OnSharePhotoListener listener, String tagId,
			ItemSharePhotoView.TagClickListener tagClickListener, ItemSharePhotoView.GiftClickListener giftClickListener, View doubleTapIcon) {
		super(dataSource, activity, listener, tagClickListener, giftClickListener, doubleTapIcon);
		this.categoryTagId = tagId;
	}

	public void updateTagId(String tagId) {
		this.categoryTagId = tagId;
	}
	@Override
	public void loadData() {
		if (!NetworkUtils.isNetworkAvailable(context, Constants2.hostList)) {
			if (items == null || items.size() == 0) {

			}
			// Offline, a failed null result is posted so the base handler can fall back to the
			// cache or report the error. Unlike the other feeds, no toast is shown here.
			handler.post(new Runnable() {

				@Override
				public void run() {
					onPhotosResult("", null, -1);
				}

			});
			return;
		}

		String category_url = null;
		if (subItem != null) {
			category_url = subItem.url;
		}
		// The page number is sent as a string; coordinates are sent as 0.00.
		loader.loadCategoryAsync(category_url, categoryTagId, cursor, String.valueOf(pageIndex), 0.00,
				0.00);
	}

	@Override
	public void onPhotosResult(String tag, List<ShareItem> photoList, int retcode) {
		super.onPhotosResult(tag, photoList, retcode);
		if (photoList != null && !photoList.isEmpty()) {
			pageIndex++;
			// Example: a first page of 10 posts with tag "c1" moves the page to 2 and the cursor
			// to "c1". Later pages keep "c1" and only raise the page, and an empty tag leaves the
			// cursor pending.
			if (!TextUtils.isEmpty(tag) && cursorPending) {
				cursor = tag;
				cursorPending = false;
			}
		}
	}

	@Override
	public void reset() {
		super.reset();
		pageIndex = 1;
		cursor = "0"; // 最后一个item cursor, 首次发0
		cursorPending = true;
	}

	@Override
	public void clearAndReload() {
		super.clearAndReload();
		pageIndex = 1;
		cursor = "0"; // 最后一个item cursor, 首次发0
		cursorPending = true;
	}
}
