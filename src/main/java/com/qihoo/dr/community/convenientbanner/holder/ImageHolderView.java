/*
 * Shows one banner item's photo in a drawee view sized by the constructor's width and height;
 * createView builds the view once and updateView later loads the item's photo URI into it.
 */
package com.qihoo.dr.community.convenientbanner.holder;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.dr.community.pojo.JavaBean.RecommendBannerItem;

/**
 * A banner page that shows the item's photo at a fixed size.
 */
public class ImageHolderView implements ViewHolder<RecommendBannerItem> {
    private final int width;
    private final int height;
    private SimpleDraweeView imageView;

    public ImageHolderView(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public View createView(Context context) {
        // Kept in a field because updateView draws into it, so createView must run before any
        // updateView.
        imageView = new SimpleDraweeView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        return imageView;
    }

    @Override
    public void updateView(Context context, int position, RecommendBannerItem data) {
        // A null item or an empty photo leaves whatever image the view already shows.
        if (data != null && !TextUtils.isEmpty(data.photo)) {
            imageView.setImageURI(Uri.parse(data.photo));
        }
    }
}
