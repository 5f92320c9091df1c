package com.qihoo.dr.community.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * One banner page: builds its view once and fills it for the item at a position.
 */
public interface ViewHolder<T> {
    View createView(Context context);

    void updateView(Context context, int position, T data);
}
