/*
 * Binds TextListItem rows into a two-line layout for a RecyclerView, reading them from the items
 * list kept by BaseListAdapter. onCreateViewHolder inflates the row layout, and onBindViewHolder
 * fills the title and subtitle for each position.
 */
package com.qihoo.dr.community.v2.service.simpletextlist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.v2.base.BaseListAdapter;

public class SimpleTextListAdapter extends BaseListAdapter {

    Context context;

    public SimpleTextListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder returns an ItemViewHolder for every view
        // type.
        bindItemViewHolder((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public void bindItemViewHolder(ItemViewHolder holder, int position) {
        // The base binding runs first, then both text views are filled from the item at this
        // position; that item must be a TextListItem or the cast fails.
        super.onBindViewHolder(holder, position);
        TextListItem cityItem = (TextListItem) items.get(position);
        holder.titleView.setText(cityItem.getText());
        holder.descriptionView.setText(cityItem.getSubtitle());
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached (false), because the
        // RecyclerView adds the row itself.
        return new ItemViewHolder(LayoutInflater.from(context).inflate(
                getLayoutResId(), parent, false));
    }


    /**
     * A subclass can override this to use another row layout, as long as that layout still has
     * text1 and text2 views.
     */
    protected int getLayoutResId() {
        return AppResources.layout.simple_text_list_item;
    }

    /**
     * Holds the row's title (text1) and subtitle (text2) views, looked up once for each inflated
     * row.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView descriptionView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(AppResources.id.text1);
            descriptionView = (TextView) itemView.findViewById(AppResources.id.text2);
        }
    }

}
