/*
 * Feeds the recommended list, paging with a page number plus a cursor that is read from the loader
 * after the first non-empty page. loadData sends the cursor and pageIndex, and onPhotosResult runs
 * the base handling before it advances the page. reset and clearAndReload call resetPaging after
 * the base state is cleared, so the next request starts again at page 1 with cursor "0".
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

/**
 *推荐列表
 */
public class RecommendSharePhotoAdapter extends SharePhotoAdapter2 {
    private String cursor = "0"; // 最后一个item cursor, 首次发0
    private int pageIndex = 1; // 页码
    /**
     * True until the first non-empty page arrives. The cursor is fixed once per paging run, so
     * later pages reuse the same cursor and only pageIndex moves.
     */
    private boolean cursorPending = true;

    public RecommendSharePhotoAdapter(FeedSource dataSource, Activity activity, OnSharePhotoListener listener,
                                      ItemSharePhotoView.TagClickListener tagClickListener, ItemSharePhotoView.GiftClickListener giftClickListener,
                                      View doubleTapIcon) {
        super(dataSource, activity, listener, tagClickListener, giftClickListener, doubleTapIcon);
    }

    @Override
    public void loadData() {
        if (!NetworkUtils.isNetworkAvailable(context, Constants2.hostList)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onPhotosResult("", null, -1);
                    ToastUtil.showToast(context, context.getString(AppResources.string.network_error_message_no_network));
                }
            });
            return;
        }

        String category_url = null;
        if (subItem != null) {
            category_url = subItem.url;
        }
        // Latitude and longitude are sent as 0.00, and lastId is not sent; only the cursor and
        // page number page this feed.
        loader.loadLikeHotAsync(category_url, cursor, pageIndex, 0.00, 0.00);

    }

    @Override
    public void onPhotosResult(String tag, List<ShareItem> photoList, int retcode) {
        super.onPhotosResult(tag, photoList, retcode);
        // Example: after a reset the first non-empty page was requested with page 1 and cursor
        // "0"; it moves the page to 2 and sets the cursor to loader.likeHotMaxId. A null or empty
        // list leaves both unchanged.
        if (photoList != null && !photoList.isEmpty()) {
            pageIndex++;
            if (cursorPending) {
                cursor = loader.likeHotMaxId;
                cursorPending = false;
            }
        }
    }

    /**
     * Used by both reset and clearAndReload so the two rewind paging the same way.
     */
    public void resetPaging() {
        pageIndex = 1;
        cursor = "0";
        cursorPending = true;
    }

    @Override
    public void clearAndReload() {
        super.clearAndReload();
        resetPaging();
    }

    @Override
    public void reset() {
        super.reset();
        resetPaging();
    }
}
