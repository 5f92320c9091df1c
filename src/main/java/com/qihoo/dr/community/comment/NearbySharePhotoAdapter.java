/*
 * Feeds a list of shared photos near a given position. It reuses the base adapter's list handling
 * and result processing and replaces only the request step. setLocation must be called with
 * non-zero coordinates before loadData sends anything. When the network check fails, an empty
 * failed result is posted to the handler and a toast is shown instead of a request.
 */
package com.qihoo.dr.community.comment;

import android.app.Activity;
import android.view.View;

import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.Constants2;
import com.qihoo.dr.community.item.ItemSharePhotoView;
import com.qihoo.dr.community.share.FeedSource;
import com.qihoo.dr.utils.NetworkUtils;
import com.qihoo.dr.utils.ToastUtil;

/**
 * 附近的分享列表

 */
public class NearbySharePhotoAdapter extends SharePhotoAdapter2 {
    private double latitude;
    private double longitude;

    public NearbySharePhotoAdapter(FeedSource dataSource, Activity activity, OnSharePhotoListener listener,
                                   ItemSharePhotoView.TagClickListener tagClickListener, ItemSharePhotoView.GiftClickListener giftClickListener,
                                   View doubleTapIcon) {
        super(dataSource, activity, listener, tagClickListener, giftClickListener, doubleTapIcon);
    }

    @Override
    public void loadData() {
        /**经纬度未设置时不加载数据**/
        if (0.0 == latitude || 0.0 == longitude) {
            return;
        }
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
        // lastId comes from the base result handling, which sets it to the id of the last item
        // after each non-empty page.
        loader.loadNearbyAsync(category_url, lastId, latitude, longitude);
    }

    public void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
