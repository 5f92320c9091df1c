/*
 * RecyclerView adapter for the history list that routes holder creation and binding to
 * createItemViewHolder and bindItemViewHolder, which a subclass overrides to supply real rows.
 */
package com.qihoo.dr.community.v2.inform.history;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.qihoo.dr.community.v2.base.BaseListAdapter;

public class InformHistoryAdapter extends BaseListAdapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast assumes every holder was made by createItemViewHolder.
        bindItemViewHolder((InformHistoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public InformHistoryViewHolder createItemViewHolder(ViewGroup parent, int type) {
        // Returns null here; a subclass is expected to override this and build the holder.
        return null;
    }

    public void bindItemViewHolder(InformHistoryViewHolder holder, int position) {
    }

    class InformHistoryViewHolder extends RecyclerView.ViewHolder {

        protected InformHistoryViewHolder() {
            super(null);
        }
    }
}
