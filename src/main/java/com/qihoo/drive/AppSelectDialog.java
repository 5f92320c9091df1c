/*
 * Shows a dialog listing apps with their icon and name, and reports the tapped app to a listener.
 * setApps supplies the list, and the adapter attached once in onCreate reads that list each time
 * the list view asks for its count or rows.
 */
package com.qihoo.drive;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.AppResources;
import com.qihoo.dr.utils.NaviHelper;

import java.util.List;

public class AppSelectDialog extends Dialog {
    private OnAppSelectedListener onAppSelectedListener;
    private List<NaviHelper.AppInfo> apps;

    public void setOnAppSelectedListener(OnAppSelectedListener listener) {
        onAppSelectedListener = listener;
    }
    
    public AppSelectDialog(Context context) {
        super(context, AppResources.style.dialog);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.layout.app_select_dialog);

        initList();
    }

    private void initList() {
        AbsListView listView = (AbsListView) findViewById(AppResources.id.listView);
        listView.setAdapter(new AppAdapter());
    }

    /**
     * Nothing here notifies the adapter when the list is replaced, so the list should be set
     * before the dialog is shown.
     */
    public void setApps(List<NaviHelper.AppInfo> apps) {
        this.apps = apps;
    }

    class AppAdapter extends BaseAdapter {
        @Override public int getCount() {
            // A null list shows an empty dialog.
            return apps!=null? apps.size(): 0;
        }

        @Override public Object getItem(int i) {
            // A bad index or a null list is logged and yields null, and getView then returns null
            // for that row.
            try {
                return apps.get(i);
            }catch(Throwable e) {
                AppLog.warnWithTrace("AppSelectDialog", "getItem", e);
                
                return null;
            }
        }

        /**
         * Ids are not used; every row reports 0.
         */
        @Override public long getItemId(int i) {
            return 0;
        }

        @Override public View getView(int i, View convertView, ViewGroup parent) {
            final NaviHelper.AppInfo info = (NaviHelper.AppInfo) getItem(i);
            if(info == null) {
            	return null;
            }

            ViewHolder vh;

            // Reuses the row and its ViewHolder when the list view recycles one; otherwise
            // inflates a new row and caches its child views in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(AppResources.layout.app_select_item, null);

                vh = new ViewHolder();
                vh.icon = (ImageView) convertView.findViewById(AppResources.id.icon);
                vh.name = (TextView) convertView.findViewById(AppResources.id.name);

                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            vh.bind(convertView, info);

            return convertView;
        }

        class ViewHolder {
            public ImageView icon;
            public TextView name;

            /**
             * The click listener is set again on every bind, so a recycled row reports the app it
             * now shows rather than the one it showed before.
             */
            public void bind(View parent, final NaviHelper.AppInfo info) {
                icon.setImageDrawable(info.appIcon);
                name.setText(info.appName);

                parent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps are ignored while no listener is set.
                        if(onAppSelectedListener !=null) {
                            onAppSelectedListener.onAppSelected(v, info);
                        }
                    }
                });
            }
        }
    }

    public interface OnAppSelectedListener {
        public void onAppSelected(View view, NaviHelper.AppInfo appInfo);
    }
}
