/* Stand-in for the app's fork of StickyGridHeaders (com.tonicartos:stickygridheaders 1.0.1 plus
 * header and footer views, shipped renamed): the adapter wrapper that lays the sections out, in place
 * of 1.0.1's class of the same name. */
package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out the grid's cells: each header view, section header and footer view takes a whole row
 * (the view in the first cell, empty fillers after it), and each section's items start on a new
 * row.
 */
public class StickyGridHeadersBaseAdapterWrapper extends BaseAdapter {
    /** The cell that holds a section header. */
    public static class HeaderFillerView extends FrameLayout {
        public HeaderFillerView(Context context) {
            super(context);
        }
    }

    private static final int KIND_ITEM = 0;
    private static final int KIND_FILLER = 1;
    private static final int KIND_SECTION = 2;
    private static final int KIND_FIXED = 3;

    private final StickyGridHeadersGridView grid;
    private final ListAdapter adapter;
    private final List<int[]> cells = new ArrayList<>();
    private final List<View> fixed = new ArrayList<>();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    StickyGridHeadersBaseAdapterWrapper(StickyGridHeadersGridView grid, ListAdapter adapter) {
        this.grid = grid;
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        layout();
    }

    void release() {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        layout();
        super.notifyDataSetChanged();
    }

    private void fillRow(int columns) {
        while (cells.size() % columns != 0) {
            cells.add(new int[]{KIND_FILLER, -1});
        }
    }

    private void addFixed(View view, int columns) {
        fixed.add(view);
        cells.add(new int[]{KIND_FIXED, fixed.size() - 1});
        fillRow(columns);
    }

    private void layout() {
        cells.clear();
        fixed.clear();
        int columns = Math.max(1, grid.getNumColumns());
        for (View header : grid.headers) {
            addFixed(header, columns);
        }
        int count = adapter == null ? 0 : adapter.getCount();
        StickyGridHeadersSimpleAdapter sections = adapter instanceof StickyGridHeadersSimpleAdapter
                ? (StickyGridHeadersSimpleAdapter) adapter : null;
        long lastHeaderId = 0;
        for (int i = 0; i < count; i++) {
            if (sections != null && (i == 0 || sections.getHeaderId(i) != lastHeaderId)) {
                fillRow(columns);
                lastHeaderId = sections.getHeaderId(i);
                cells.add(new int[]{KIND_SECTION, i});
                fillRow(columns);
            }
            cells.add(new int[]{KIND_ITEM, i});
        }
        fillRow(columns);
        for (View footer : grid.footers) {
            addFixed(footer, columns);
        }
    }

    /** The app's adapter position of a grid position; a header, filler or header/footer view has none (-1). */
    int translatePosition(int position) {
        int[] cell = cells.get(position);
        return cell[0] == KIND_ITEM ? cell[1] : -1;
    }

    @Override
    public int getCount() {
        return cells.size();
    }

    @Override
    public Object getItem(int position) {
        int[] cell = cells.get(position);
        return cell[0] == KIND_ITEM ? adapter.getItem(cell[1]) : null;
    }

    @Override
    public long getItemId(int position) {
        int[] cell = cells.get(position);
        return cell[0] == KIND_ITEM ? adapter.getItemId(cell[1]) : -1;
    }

    @Override
    public boolean isEnabled(int position) {
        int[] cell = cells.get(position);
        return cell[0] == KIND_ITEM && adapter.isEnabled(cell[1]);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return (adapter == null ? 1 : adapter.getViewTypeCount()) + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int[] cell = cells.get(position);
        if (cell[0] == KIND_ITEM) {
            return adapter.getItemViewType(cell[1]);
        }
        return android.widget.AdapterView.ITEM_VIEW_TYPE_IGNORE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] cell = cells.get(position);
        switch (cell[0]) {
            case KIND_ITEM:
                return adapter.getView(cell[1], convertView, parent);
            case KIND_SECTION: {
                HeaderFillerView holder = new HeaderFillerView(parent.getContext());
                holder.addView(((StickyGridHeadersSimpleAdapter) adapter).getHeaderView(cell[1], null, holder));
                return holder;
            }
            case KIND_FIXED: {
                View view = fixed.get(cell[1]);
                if (view.getParent() instanceof ViewGroup && view.getParent() != parent) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                return view;
            }
            default: {
                View filler = new View(parent.getContext());
                filler.setVisibility(View.INVISIBLE);
                return filler;
            }
        }
    }
}
