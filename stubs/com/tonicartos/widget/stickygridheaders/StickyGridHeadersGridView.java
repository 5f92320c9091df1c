/* Stand-in for the app's fork of StickyGridHeaders (com.tonicartos:stickygridheaders 1.0.1 plus
 * header and footer views, shipped renamed): a GridView that shows section headers, header views
 * and footer views as whole rows; headers do not stick while scrolling. */
package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class StickyGridHeadersGridView extends GridView {
    final List<View> headers = new ArrayList<>();
    final List<View> footers = new ArrayList<>();
    private ListAdapter userAdapter;
    private StickyGridHeadersBaseAdapterWrapper wrapper;

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        userAdapter = adapter;
        relayout();
    }

    private void relayout() {
        if (wrapper != null) {
            wrapper.release();
        }
        wrapper = new StickyGridHeadersBaseAdapterWrapper(this, userAdapter);
        super.setAdapter(wrapper);
    }

    private void changed() {
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    /** The listener gets the position in the app's adapter, as the library hands it on. */
    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(parent, view, wrapper.translatePosition(position), id);
            }
        });
    }

    @Override
    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        super.setOnItemLongClickListener(listener == null ? null : new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return listener.onItemLongClick(parent, view, wrapper.translatePosition(position), id);
            }
        });
    }

    public void setAreHeadersSticky(boolean sticky) {
    }

    /** Adds a header view. */
    public void addHeaderView(View view, Object data, boolean selectable) {
        headers.add(view);
        changed();
    }

    /** Removes a header view. */
    public void removeHeaderView(View view) {
        headers.remove(view);
        changed();
    }

    /** Adds a footer view. */
    public void addFooterView(View view, Object data, boolean selectable) {
        footers.add(view);
        changed();
    }

    /** Adds a footer view. */
    public void addFooterView(View view) {
        addFooterView(view, null, false);
    }

    /** Removes a footer view. */
    public void removeFooterView(View view) {
        footers.remove(view);
        changed();
    }

    /** Removes all footer views. */
    public void removeAllFooterViews() {
        footers.clear();
        changed();
    }

    public int getHeaderViewCount() {
        return headers.size();
    }

    public int getFooterViewCount() {
        return footers.size();
    }
}
