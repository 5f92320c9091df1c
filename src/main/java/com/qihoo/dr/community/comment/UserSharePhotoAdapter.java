/*
 * Feeds the posts of one channel tag id, paging by the relate_id of the last post received instead
 * of its id. loadData requests the channel with lastId, or posts a failed result when offline.
 * onPhotosResult lets the base class set lastId and then overwrites it.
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
 *	用户发布的分享
 */
public class UserSharePhotoAdapter extends SharePhotoAdapter2 {
    private String channelTagId;

    public UserSharePhotoAdapter(FeedSource dataSource, Activity activity, OnSharePhotoListener listener, String channelTagId,
                                 ItemSharePhotoView.GiftClickListener giftClickListener, View doubleTapIcon) {
        // Tag clicks are not wired for this list, because the tag listener is passed as null.
        super(dataSource, activity, listener, null, giftClickListener, doubleTapIcon);
        this.channelTagId = channelTagId;
    }

    @Override
    public void loadData() {
        if (!NetworkUtils.isNetworkAvailable(context, Constants2.hostList)) {
            // A toast is shown only when rows are already on screen. For an empty list, the user
            // sees only the base handler's cache fallback or error report.
            final boolean showCache = items == null || items.size() == 0;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onPhotosResult("", null, -1);
                    if (!showCache) {
                        ToastUtil.showToast(context, context.getString(AppResources.string.network_error_message_no_network));
                    }
                }
            });
            return;
        }
        loader.loadChannelAsync(channelTagId, lastId, 0.00, 0.00);

    }

    @Override
    public void onPhotosResult(String tag, List<ShareItem> photoList, int retcode) {
        super.onPhotosResult(tag, photoList, retcode);
        if (photoList != null && !photoList.isEmpty()) {
            // This runs after super, so relate_id replaces the id the base class stored. For
            // example, a last post with id "a" and relate_id "b" makes the next request use "b".
            lastId = photoList.get(photoList.size() - 1).relate_id;
        }
    }
}
