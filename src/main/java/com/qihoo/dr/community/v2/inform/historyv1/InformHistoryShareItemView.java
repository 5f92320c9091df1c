/*
 * Row view for the history list that extends ItemSharePhotoView with time, address and status
 * text. The three extra views are looked up once after inflation. setData fills them on every
 * bind, after the base class has bound the shared fields.
 */
package com.qihoo.dr.community.v2.inform.historyv1;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.item.ItemSharePhotoView;
import com.qihoo.dr.community.pojo.ShareItem;

public class InformHistoryShareItemView extends ItemSharePhotoView {

    protected TextView timeView;
    protected TextView addressView;
    protected TextView statusView;

    public InformHistoryShareItemView(Context context) {
        super(context);
    }

    public InformHistoryShareItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InformHistoryShareItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        timeView = (TextView) findViewById(AppResources.ViewIds.inform_time);
        addressView = (TextView) findViewById(AppResources.ViewIds.inform_addr);
        statusView = (TextView) findViewById(AppResources.ViewIds.inform_status);
        // Set after super.onFinishInflate, so the callback stays null whatever the base class set
        // there.
        videoPlayerCallback = null;
    }

    @Override
    public void setData(ShareItem item) {
        super.setData(item);

        // The cast requires an InformHistoryShareItem, which is what the history adapter's getView
        // passes.
        InformHistoryShareItem shareItem = (InformHistoryShareItem) item;
        // Hidden after super.setData on each bind, so the base binding does not leave the play
        // count shown.
        playCountLayout.setVisibility(View.GONE);
        // 时间
        timeView.setText(shareItem.getCreateTime());

        // TextUtils.isEmpty covers both null and empty, and INVISIBLE rather than GONE keeps the
        // row's layout the same when there is no address.
        if(!TextUtils.isEmpty(shareItem.getAddress())) {
            addressView.setVisibility(VISIBLE);
            addressView.setText(shareItem.getAddress());
        }else{
            addressView.setVisibility(INVISIBLE);
        }
        // 状态
        statusView.setText(shareItem.getStatusText());
    }
}
