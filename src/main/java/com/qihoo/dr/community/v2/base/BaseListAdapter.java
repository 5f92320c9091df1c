/*
 * RecyclerView adapter base that keeps its own copy of the items. setItems replaces the contents
 * and refreshes the whole list, and ignores null. Each bind installs a click listener that reports
 * the position bound at that time. The click is forwarded only if a listener is set and that
 * position is still below the item count. Subclasses overriding onBindViewHolder must call super
 * to keep item clicks.
 */
package com.qihoo.dr.community.v2.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * setItems copies into this list rather than keeping the caller's list, so later changes to
     * the caller's list do not show up here.
     */
    protected List<T> items = new ArrayList<>();

    @Override
    public void onBindViewHolder(VH holder, final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The position is the one captured at bind time. For example, if the list shrinks
                // from 5 items to 3 before a refresh, a click on an old position 4 is dropped.
                if (BaseListAdapter.this.itemClickListener != null && position < items.size()) {
                    BaseListAdapter.this.itemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public T getItem(int position) {
        // Returns null for a position at or past the end; for example, getItem(3) on 3 items gives
        // null.
        if (items.size() > position) {
            return items.get(position);
        } else {
            return null;
        }
    }

    public void setItems(List<T> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }
}
