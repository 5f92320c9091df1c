/*
 * Scroll callbacks for list accessors: one for scroll movement with touch details, one for scroll
 * state changes with the visible range.
 */
package com.qihoo.dr.utils.list;

import com.qihoo.dr.utils.visibility.listview.ListAccessor;

public interface OnScrollListener {

    void onScrolled(ListAccessor list, int touchState, int touchAction);

    void onScrollStateChanged(ListAccessor list, int firstVisibleItem, int visibleItemCount, int scrollState);

}
