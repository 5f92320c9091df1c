package com.bulletnoid.android.widget.StaggeredGridView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Stand-in for bulletnoid's StaggeredGridView (served by no registry): a list with header and
 * footer views that tells its OnLoadmoreListener when the user has scrolled to the last item.
 * The staggered columns themselves are laid out as one column here.
 */
public class StaggeredGridView extends ListView {

    public interface OnLoadmoreListener {
        void onLoadmore();
    }

    private OnLoadmoreListener loadmoreListener;

    public StaggeredGridView(Context context) {
        this(context, null);
    }

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (loadmoreListener != null && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadmoreListener.onLoadmore();
                }
            }
        });
    }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        this.loadmoreListener = listener;
    }
}
