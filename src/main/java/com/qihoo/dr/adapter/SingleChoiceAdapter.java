/*
 * Lists a string array for a single-choice dialog, showing the "on" image beside the entry whose
 * index equals selectedIndex and the "off" image beside all the others. setSelectedIndex moves the
 * marker and redraws; the adapter has no click handling of its own.
 */
package com.qihoo.dr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.dr.utils.AppResources;

public class SingleChoiceAdapter extends BaseAdapter {

    private Context context;
    private String[] items;

    /**
     * Not range-checked: a value outside 0 to count minus 1 marks no row.
     */
    private int selectedIndex = 0;

    /**
     * The item for a position is its display string.
     */
    @Override
    public Object getItem(int position) {
        return getItemText(position);
    }

    private class SingleChoiceHolder {
        TextView titleView;
        ImageView checkView;
    }

    public SingleChoiceAdapter(Context context, String[] items, int initSelection) {
        this.context = context;
        this.items = items;
        this.selectedIndex = initSelection;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    public String getItemText(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SingleChoiceHolder holder = null;
        View retView = null;
        // New rows are inflated and their holder cached in the tag; recycled rows reuse that
        // holder.
        if (convertView == null) {
            retView = LayoutInflater.from(context).inflate(AppResources.LayoutRes.dialog_single_selection_item, parent,false);
            holder = new SingleChoiceHolder();
            holder.titleView = (TextView) retView.findViewById(AppResources.IdRes.textView);
            holder.checkView = (ImageView) retView.findViewById(AppResources.IdRes.checkBox);
            retView.setTag(holder);
        } else {
            holder = (SingleChoiceHolder) convertView.getTag();
            retView = convertView;
        }

        String item = items[position];
        holder.titleView.setText(item);
        // Only the row at selectedIndex can show the on image, so at most one row is marked.
        if (selectedIndex == position){
            holder.checkView.setImageResource(AppResources.ImageResources.single_slection_on);
        }else {
            holder.checkView.setImageResource(AppResources.ImageResources.single_slection_off);
        }

        return retView;
    }

    /**
     * Triggers a redraw so the visible rows update their images.
     */
    public void setSelectedIndex (int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    public int getSelectedIndex () {
        return selectedIndex;
    }


}
