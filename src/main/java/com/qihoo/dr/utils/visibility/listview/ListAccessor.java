package com.qihoo.dr.utils.visibility.listview;

import android.view.View;

/**
 * 列表访问者
 * <p> Interface with an API to access views inside lists in abstract way.
 */
public interface ListAccessor {

    /**
     * Gives visibility code access to list children without tying it to one list widget.
     */
    View getChildViewAt(int index);

    int getChildIndex(View view);

    int getChildCount();

    int getHeaderViewsCount();

    int getLastVisiblePosition();

    int getFirstVisiblePosition();
}
