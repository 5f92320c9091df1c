/*
 * Adapter that feeds the history list through SharePhotoAdapter2's paging. loadData asks the
 * InformHistoryLoader for the first or the next page. The loader's results come back through the
 * fragment to showData, which turns each server item into an InformHistoryShareItem and passes the
 * page to onPhotosResult. Rows use InformHistoryShareItemView, and toVideoItem keeps the history
 * fields when an item is turned into a video item.
 */
package com.qihoo.dr.community.v2.inform.historyv1;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.dr.appcommon.log.Logger2;
import com.qihoo.dr.appmodel.inform.InformHistoryListWebData;
import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.Constants2;
import com.qihoo.dr.community.comment.SharePhotoAdapter2;
import com.qihoo.dr.community.item.ItemSharePhotoView;
import com.qihoo.dr.community.pojo.ShareItem;
import com.qihoo.dr.community.pojo.ShareVideoItem;
import com.qihoo.dr.community.share.FeedSource;
import com.qihoo.dr.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class InformHistoryListAdapter extends SharePhotoAdapter2 {

    private InformHistoryLoader historyLoader;

    public InformHistoryListAdapter(InformHistoryLoader loader, FeedSource dataSource, Activity activity, OnSharePhotoListener listener, ItemSharePhotoView.TagClickListener tagListener, ItemSharePhotoView.GiftClickListener giftListener, View header) {
        super(dataSource, activity, listener, tagListener, giftListener, header);
        this.historyLoader = loader;
    }

    @Override
    public void loadData() {
        // 如果网络不可用, 则以错误码 -1 结束加载, 否则继续获取数据
        if (!NetworkUtils.isNetworkAvailable(context, Constants2.hostList)) {
            // This is posted to the handler rather than called inline, so onPhotosResult runs
            // after loadData returns.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onPhotosResult("", null, -1);
                }
            });
        } else {
            // The first page resets the loader's cursor and cancels any pending request, while
            // later pages continue from the loader's last id.
            if (isFirstPage()) {
                historyLoader.reset();
            } else {
                // loadMore does nothing while a request is pending, so a repeated call here starts
                // no second request.
                historyLoader.loadMore();
            }
        }
    }

    /**
     * isFirstPage is not read here; onPhotosResult receives only the converted page.
     */
    public void showData(InformHistoryListWebData result, boolean isFirstPage) {

        // A missing body or list returns without calling onPhotosResult. An empty list still
        // reaches onPhotosResult as an empty page.
        if (result == null || result.result == null || result.result.data == null) {
            Logger2.logError("showData data invalid.");
            return ;
        }

        Logger2.logError("showData data size:" + result.result.data.size());

        List<ShareItem> data = new ArrayList<>();
        // Each server item is mapped field by field: pic fills both photo and thumb, and the
        // numeric id becomes a string, e.g. 42 becomes "42".
        for (InformHistoryListWebData.InformHistoryListWebDataResult.InformHistoryListItemWebData serverItem : result.result.data) {
            InformHistoryShareItem item = new InformHistoryShareItem();
            item.video_url = serverItem.video;
            item.photo = serverItem.pic;
            item.thumb = serverItem.pic;
            item.id = String.valueOf(serverItem.id);
            item.setAddress(serverItem.address);
            item.setCreateTime(serverItem.createTime);
            item.setStatus(serverItem.status);
            data.add(item);
        }

        // Code 0 marks success, as opposed to the -1 that loadData posts when the network is down.
        onPhotosResult(null, data, 0);
    }

    @Override
    protected void notifyItemAction(int offset, int code) {
        // do nothing
    }

    @Override
    public ShareVideoItem toVideoItem(ShareItem item) {

        // Items added by showData are all InformHistoryShareItem; a ShareItem of another type
        // would throw ClassCastException here.
        InformHistoryShareItem historyItem = (InformHistoryShareItem) item;

        // The ShareVideoItem constructor receives the whole item, while time, address and status
        // are passed separately because they are fields of this subclass.
        InformHistoryShareItem shareItem = new InformHistoryShareItem(
                historyItem.getCreateTime(),
                historyItem.getAddress(),
                historyItem.getStatus(),
                item,
                dataSource);

        return shareItem;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // items is the base class's list, and each entry must be an InformHistoryShareItem.
        InformHistoryShareItem data = (InformHistoryShareItem) items.get(position);
        ItemSharePhotoView v = null;
        // A row is inflated and set up only when there is no view to reuse, with the activity,
        // this adapter as click listener and no comment callback; setData runs on every call.
        if (view == null) {

            // The cast requires the root of the item layout to be an InformHistoryShareItemView.
            v = (InformHistoryShareItemView) LayoutInflater.from(context).inflate(AppResources.CommunityLayoutRes.inform_history_item_share_photo, parent, false);
            v.setActivity(activity);
            v.setOnBtnClickListener(this);
            v.getCommentView().setCallback(null);
            v.setSharePhotoAdapter(this);
        } else {
            v = (ItemSharePhotoView) view;
        }
        v.setData(data);
        return v;
    }
}
