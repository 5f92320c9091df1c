/*
 * Backs a RecyclerView list of cars to choose from. setItems replaces the held list and redraws
 * it. Each row is inflated from the car-select item layout and gets a CarSelectItemViewHolder that
 * shares the presenter. Binding passes the item at that row's position to the holder.
 */
package com.qihoo.dr.community.v2.service.illegalinquiry;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.qihoo.dr.community.AppResources;

import java.util.ArrayList;
import java.util.List;

public class CarSelectAdapter extends RecyclerView.Adapter {
    private List<CarSelectItem> items;
    private Context context;
    private IllegalInquiryContract.IllegalInquiryPresenter presenter;

    public CarSelectAdapter(Context context, IllegalInquiryContract.IllegalInquiryPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
        // Starts empty, so getItemCount is 0 until setItems is called.
        items = new ArrayList<>();
    }

    public void setItems(List<CarSelectItem> items) {
        // Entries are copied into the adapter's own list, so later changes to the caller's list
        // don't show. A null argument just empties the list.
        this.items.clear();
        if (items != null)
            this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return new CarSelectItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(AppResources.CommunityLayoutRes.v2_illegal_inquiry_car_select_item_layout, parent, false), presenter);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder creates only CarSelectItemViewHolder, so every row passes this check.
        if (holder instanceof CarSelectItemViewHolder) {
            ((CarSelectItemViewHolder) holder).bind(items.get(position));
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
