/*
 * Grid adapter for tool entries that shows at most ten items and reuses item views. Each view
 * carries its holder in the tag. getView either inflates a new holder or recovers the holder from
 * the recycled view, then binds the entry's icon URI and title.
 */
package com.qihoo.dr.community.v2.homepage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.v2.homepage.cloudconfiguration.toolsentry.ToolsEntryItem;
import com.qihoo.dr.utils.AppLog;

import java.util.List;

public class ToolsEntryAdapter extends BaseAdapter {

    private List<ToolsEntryItem> items;

    private Context context;


    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    /**
     * Inflates the grid item once and stores itself in the view's tag for reuse.
     */
    public static class ToolsEntryViewHolder{

        public View view;

        public ToolsEntryItem item;

        public SimpleDraweeView icon;

        public TextView name;

        public ToolsEntryViewHolder(Context context, ViewGroup parent){
            // With attachToRoot false the grid attaches the view itself; the parent only supplies
            // layout parameters.
            view = LayoutInflater.from(context).inflate(AppResources.layout.syzywl_gridview_item, parent, false);
            icon = (SimpleDraweeView) view.findViewById(AppResources.id.icon);
            name = (TextView) view.findViewById(AppResources.id.name);
            view.setTag(this);
        }

        public void bind(ToolsEntryItem item){
            this.item = item;
            // A null entry returns before touching the views, so a recycled view keeps its
            // previous icon and title.
            if( this.item == null){
                return;
            }
            icon.setImageURI(this.item.getIconUri());
            name.setText(this.item.getTitle());
        }
    }

    public ToolsEntryAdapter(Context context){
        this.context = context;
    }

    /**
     * Keeps the caller's list itself, not a copy, and asks the grid to redraw.
     */
    public void setItems(List<ToolsEntryItem> items){
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(items == null){
            return 0;
        }else{
            int size = items.size();
            // Caps the count at ten: 14 items give 10, so items 10 to 13 are never shown.
            return size > 10 ? 10 : size;
        }
    }

    /**
     * Returns null when there is no list or the index is out of range; the exception from get is
     * caught and logged.
     */
    public ToolsEntryItem getEntry(int index){
        if(items == null){
            return null;
        }else{
            try{
                return items.get(index);
            }catch (Throwable throwable){
                AppLog.warnWithTrace("SyzywlAdapter", "getItem", throwable);
            }

            return null;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ToolsEntryViewHolder viewHolder;
        View currentView;
        if(convertView == null){
            viewHolder = new ToolsEntryViewHolder(context, parent);
            currentView = viewHolder.view;
        }else{
            currentView = convertView;
            viewHolder = (ToolsEntryViewHolder)currentView.getTag();
        }

        viewHolder.bind(getEntry(position));

        return currentView;
    }



    /**
     * Every position reports ID 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

}
