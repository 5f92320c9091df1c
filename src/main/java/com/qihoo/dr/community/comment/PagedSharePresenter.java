/*
 * Adds cursor and page paging on top of SharePhotoAdapter2's feed loading. loadData asks the
 * loader for the next page with the stored cursor and page index, or posts an empty result when
 * the network is unavailable. Each non-empty result advances the page index, and only the first
 * one records the cursor that later requests keep using. reset and clearAndReload return paging to
 * page 1 and cursor "0".
 */
package com.qihoo.dr.community.comment;

import android.app.Activity;
import android.view.View;

import com.qihoo.dr.community.Constants2;
import com.qihoo.dr.community.item.ItemSharePhotoView;
import com.qihoo.dr.community.pojo.ShareItem;
import com.qihoo.dr.community.share.FeedSource;
import com.qihoo.dr.utils.NetworkUtils;

import java.util.List;

/**
 * 需要分页的SharePhotoPresenter
 */
public class PagedSharePresenter extends SharePhotoAdapter2 {

    private String cursor = "0";
    private int pageIndex = 1;
    private boolean cursorPending = true;

    public PagedSharePresenter(final FeedSource source, final Activity context, final SharePhotoAdapter2.OnSharePhotoListener listener, final ItemSharePhotoView.TagClickListener tagListener, ItemSharePhotoView.GiftClickListener giftListener, final View parentView) {
        super(source, context, listener, tagListener, giftListener, parentView);
    }

    @Override
    public void loadData() {
        if (!NetworkUtils.isNetworkAvailable(context, Constants2.hostList)) {
            // Posted rather than called directly, so the empty result with datasource -1 arrives
            // after loadData returns.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onPhotosResult("", null, -1);
                }
            });
        } else {
            loader.loadCheYouQuanAsync(cursor, pageIndex, 0.0, 0.0);
        }
    }

    public int getLoadStatus() {
        if(loader != null) {
            return loader.status;
        }
        return 1;
    }

    @Override
    public void onPhotosResult(String cursor, List<ShareItem> photos, int datasource) {
        super.onPhotosResult(cursor, photos, datasource);
        // Null or empty results leave paging unchanged, so the next loadData asks for the same
        // page.
        if (photos != null && !photos.isEmpty()) {
            pageIndex++;
            // For example, a first page with cursor "c1" sets cursor to "c1" and pageIndex to 2;
            // the second page's cursor is ignored and pageIndex becomes 3.
            if (cursorPending) {
                this.cursor = cursor;
            }
            cursorPending = false;
        }
    }

    public void resetPaging() {
        pageIndex = 1;
        cursor = "0";
        cursorPending = true;
    }

    @Override
    public void clearAndReload() {
        super.clearAndReload();
        // Paging resets after super so the next loadData starts again from page 1 and cursor "0".
        resetPaging();
    }

    @Override
    public void reset() {
        super.reset();
        resetPaging();
    }
}
