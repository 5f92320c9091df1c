/*
 * Binds model or style items to RecyclerView rows built from the brand item layout with its
 * divider hidden. onCreateViewHolder and onBindViewHolder forward to inflateHolder and
 * bindViewHolder. Binding sets the row text, shows the group header only on a group's first row,
 * and reports taps with the bound position to the listener set through setOnItemClickListener.
 */
package com.qihoo.dr.community.v2.service.carbrandchoose;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.dr.community.AppResources;

import java.util.ArrayList;
import java.util.List;

public class CarModelAdapter
        extends RecyclerView.Adapter
{

    class CarModelViewHolder
            extends RecyclerView.ViewHolder
    {

        /**
         * Hides the divider once at creation, so no row of this list shows one.
         */
        public CarModelViewHolder( View view )
        {
            super(view);
            titleText = (TextView)view.findViewById(AppResources.ViewIds.title);
            groupText = (TextView)view.findViewById(AppResources.ViewIds.catalog);
            view.findViewById(AppResources.ViewIds.item_splite_view).setVisibility(View.GONE);
            clickArea = (RelativeLayout)view.findViewById(AppResources.ViewIds.click_for_country_code_new);
        }

        TextView titleText;
        TextView groupText;
        RelativeLayout clickArea;
    }

    public interface OnModelClickListener
    {

        void onItemClick( View view, int i );
    }


    List<CarModelItem> items;
    Context context;

    public void onBindViewHolder( android.support.v7.widget.RecyclerView.ViewHolder viewholder, int i )
    {
        bindViewHolder((CarModelViewHolder)viewholder, i);
    }

    public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder( ViewGroup viewgroup, int i )
    {
        return inflateHolder(viewgroup, i);
    }

    /**
     * Keeps the caller's list reference, so items must not be null and later changes to that list
     * are seen by the adapter.
     */
    public CarModelAdapter( Context context, List<CarModelItem> items )
    {
        this.items = new ArrayList<>();
        this.items = items;
        this.context = context;
    }

    private OnModelClickListener listener;

    public void setOnItemClickListener(OnModelClickListener listener){
        this.listener = listener;
    }

    public CarModelViewHolder inflateHolder(final ViewGroup parent, final int holderType) {
        // Inflating with attachToRoot false lets the parent's layout params apply while leaving
        // attachment to RecyclerView.
        View view = LayoutInflater.from(context).inflate(AppResources.CommunityLayoutRes.car_brand_item_layout, parent, false);
        CarModelViewHolder vh = new CarModelViewHolder(view);
        return vh;
    }
    public void bindViewHolder(final CarModelViewHolder viewHolder, final int position) {
        CarModelItem item = items.get(position);
        viewHolder.titleText.setText(item.displayText);
        if(isFirstInGroup(position))  {
            viewHolder.groupText.setText(item.groupName);
            viewHolder.groupText.setVisibility(View.VISIBLE);
        } else  {
            viewHolder.groupText.setVisibility(View.GONE);
        }

        // The click uses the position captured at bind time; the size check skips the callback if
        // the list has since shrunk below it, and nothing happens when no listener is set.
        viewHolder.clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null && position <items.size()) {
                    listener.onItemClick(v, position);
                }
            }
        });

    }


    /**
     * A row starts a group at position 0 or when its groupName differs from the previous row's;
     * TextUtils.equals treats two nulls as equal, so groups X, X, Y give true, false, true.
     */
    private boolean isFirstInGroup(int position){
        if(position == 0) return true;
        CarModelItem item = items.get(position);
        CarModelItem preItem = items.get(position - 1);
        if(TextUtils.equals(item.groupName, preItem.groupName)) return false;
        return true;
    }

    public int getItemCount()
    {
        return items.size();
    }

}
