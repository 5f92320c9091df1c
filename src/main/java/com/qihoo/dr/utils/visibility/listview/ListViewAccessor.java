/*
 * Adapts a ListView to ListAccessor by forwarding each call to it; child indexes count only the
 * attached visible children, while the first and last visible positions are adapter positions that
 * include header views.
 */
package com.qihoo.dr.utils.visibility.listview;

import android.view.View;
import android.widget.ListView;

/**
 * @Description:  ListViewAccessor 访问者
 */
public class ListViewAccessor implements ListAccessor {
    private final ListView listView;

    public ListViewAccessor(ListView listView) {
        this.listView = listView;
    }

    @Override
    public int getHeaderViewsCount() {
        // A null list counts as having no headers.
        return listView != null?listView.getHeaderViewsCount():0;
    }

    @Override
    public View getChildViewAt(int index) {
        return listView.getChildAt(index);
    }

    @Override
    public int getChildIndex(View view) {
        return listView.indexOfChild(view);
    }

    @Override
    public int getChildCount() {
        return listView.getChildCount();
    }

    @Override
    public int getLastVisiblePosition() {
        return listView.getLastVisiblePosition();
    }

    @Override
    public int getFirstVisiblePosition() {
        return listView.getFirstVisiblePosition();
    }
}
