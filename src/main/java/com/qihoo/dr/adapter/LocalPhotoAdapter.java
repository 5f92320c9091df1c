/*
 * Backs a ListView with one row per group of local photos, each row showing the group's label
 * above a grid of its photos. Each grid gets a per-group LocalPhotoGridAdapter from a cache that
 * is rebuilt when the data changes. This adapter also listens to every grid's clicks, mapping them
 * back to a photo through the group position stored in the grid's tag. A long click enters edit
 * mode, where clicks toggle a photo's checked flag and a running selected count is reported
 * through the callback; outside edit mode a click asks the callback to show the photo.
 * Check-button changes are pushed straight to the rows on screen, which needs setPhotoListView
 * first.
 */
package com.qihoo.dr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.Jalvotro.smartphone.util.Log;
import com.qihoo.dr.R;
import com.qihoo.dr.item.ItemLocalPhoto;
import com.qihoo.dr.item.LocalListGridView;
import com.qihoo.dr.pojo.LocalPhoto;
import com.qihoo.dr.pojo.LocalPhotoGroupList;

import java.util.HashMap;

public class LocalPhotoAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final String TAG = "LocalVideoAdapter";
    Context mContext;
    LocalPhotoGroupList mAllPhoto;
    /**
     * Grid adapters keyed by group position; created lazily and emptied on every data change so no
     * grid keeps showing an old group.
     */
    private HashMap<Integer, LocalPhotoGridAdapter> mLocalPhotoGridAdapterMap;
    private boolean mEditMode = false;
    /**
     * Running total adjusted by each toggle; it is not recounted from the photos' checked flags.
     */
    private int mSelectCount = 0;
    private LocalPhotoAdapterCallback mCallback;
    private ListView mPhotoListView;

    public LocalPhotoAdapter(Context context, LocalPhotoGroupList allPhoto, LocalPhotoAdapterCallback callback) {
        mContext = context;
        mAllPhoto = allPhoto;
        mCallback = callback;
    }

    /**
     * Goes through the overridden notifyDataSetChanged, so the cached grid adapters for the old
     * list are dropped too.
     */
    public void setData(LocalPhotoGroupList allPhoto) {
        mAllPhoto = allPhoto;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAllPhoto.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows have no item object; grid clicks find their photo through the grid tag instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout item;
        // A recycled row is rebound in full below, so it never keeps the previous group's label or
        // grid.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            item = (LinearLayout) mInflater.inflate(R.layout.local_photo_thumbnail_list_item, parent, false);
        } else {
            item = (LinearLayout) convertView;
        }

        setItemData(position, item);

        return item;
    }

    public void setPhotoListView(ListView photoListView) {
        mPhotoListView = photoListView;
    }

    private void setItemData(int position, LinearLayout item) {
        TextView viewTime = (TextView) item.findViewById(R.id.textView_time);
        viewTime.setText(mAllPhoto.getGroup(position).toString());

        LocalListGridView gridView = (LocalListGridView) item.findViewById(R.id.gridView_photo);
        gridView.setAdapter(getItemAdapter(position));
        // onItemClick and onItemLongClick read this tag back as the group index, which ties a grid
        // click to its photo.
        gridView.setTag(position);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);

    }

    /**
     * Returns the same adapter for a group across scrolling. For example, group 3 scrolled away
     * and back gets its earlier adapter instead of a new one.
     */
    LocalPhotoGridAdapter getItemAdapter(Integer groupPosition) {
        if (mLocalPhotoGridAdapterMap == null) {
            mLocalPhotoGridAdapterMap = new HashMap<Integer, LocalPhotoGridAdapter>();
        }
        LocalPhotoGridAdapter photoGridAdapter = mLocalPhotoGridAdapterMap.get(groupPosition);
        if (photoGridAdapter == null) {
            photoGridAdapter = new LocalPhotoGridAdapter(mContext, mAllPhoto.getGroup(groupPosition));
            mLocalPhotoGridAdapterMap.put(groupPosition, photoGridAdapter);
        }

        return photoGridAdapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onItemClick group=" + parent.getTag() + " pos=" + position);
        // A null photo makes the click do nothing.
        LocalPhoto photo = mAllPhoto.getChild((Integer) parent.getTag(), position);
        if (photo != null) {
            // In edit mode the cell view is updated directly rather than calling
            // notifyDataSetChanged, which would clear the grid adapter cache. The cast needs grid
            // cells to be ItemLocalPhoto views.
            if (mEditMode) {
                boolean isChecked = !photo.isChecked();
                photo.setChecked(isChecked);
                if (isChecked) {
                    addSelectedCount();
                } else {
                    delSelectCount();
                }

                ItemLocalPhoto photoView = (ItemLocalPhoto) view;
                photoView.setChecked(isChecked);
            } else {
                mCallback.showPhoto(photo.getPath());
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onItemLongClick group=" + parent.getTag() + " pos=" + position);
        // Entering edit mode first makes every visible check button shown and unchecked; the
        // pressed photo is then checked. It is counted only if it wasn't already checked, so the
        // count can't grow twice for one photo.
        setEditMode(true);

        LocalPhoto photo = mAllPhoto.getChild((Integer) parent.getTag(), position);
        if (photo != null && !photo.isChecked()) {
            photo.setChecked(true);
            addSelectedCount();

            ItemLocalPhoto photoView = (ItemLocalPhoto) view;
            photoView.setChecked(true);
        }

        // Returning true consumes the long press so no ordinary click follows it.
        return true;
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    public void setEditMode(boolean editMode) {
        if (mEditMode != editMode) {
            mEditMode = editMode;
            mAllPhoto.setShowCheck(mEditMode);

            // Leaving edit mode zeroes the count without a callback call.
            if (!mEditMode) {
                mSelectCount = 0;
            }
            notifyUIEditMode(editMode);
        }
    }

    public void selectAll() {
        // The count becomes the total over all groups, while only check buttons currently on
        // screen are redrawn.
        mSelectCount = mAllPhoto.getTotalCount();
        mCallback.onSelectedCountChanged(mSelectCount);

        notifyUISelectAll(true);
    }

    public void selectNone() {
        mSelectCount = 0;
        mCallback.onSelectedCountChanged(mSelectCount);

        notifyUISelectAll(false);
    }

    void addSelectedCount() {
        mSelectCount++;
        mCallback.onSelectedCountChanged(mSelectCount);
    }

    void delSelectCount() {
        mSelectCount--;
        mCallback.onSelectedCountChanged(mSelectCount);
    }

    @Override
    public void notifyDataSetChanged() {
        if (mLocalPhotoGridAdapterMap != null) {
            mLocalPhotoGridAdapterMap.clear();
        }
        super.notifyDataSetChanged();
    }

    private void notifyUISelectAll(boolean bSelectAll) {
        if (mPhotoListView != null) {
            // Child indexes start at the first visible row. With rows 4 to 6 on screen, children
            // 0, 1 and 2 are visited, and the same offset is used for cells inside each grid.
            int nFirstVisibleGridView = mPhotoListView.getFirstVisiblePosition();
            int nLastVisibleGridView = mPhotoListView.getLastVisiblePosition();
            for (int i = nFirstVisibleGridView; i <= nLastVisibleGridView; i ++) {
                LocalListGridView localListGridView = getPhotoListViewItem(i - nFirstVisibleGridView);
                if (localListGridView != null) {
                    int nFirstVisibleItem = localListGridView.getFirstVisiblePosition();
                    int nLastVisibleItem = localListGridView.getLastVisiblePosition();
                    for (int j = nFirstVisibleItem; j <= nLastVisibleItem; j ++) {
                        View v = localListGridView.getChildAt(j - nFirstVisibleItem);
                        if (v != null) {
                            RadioButton check_item = (RadioButton) v.findViewById(R.id.check_item);
                            if (check_item != null) {
                                check_item.setChecked(bSelectAll);
                            }
                        }
                    }
                }
            }
        }
    }

    private void notifyUIEditMode(boolean show) {
        if (mPhotoListView != null) {
            int nFirstVisibleGridView = mPhotoListView.getFirstVisiblePosition();
            int nLastVisibleGridView = mPhotoListView.getLastVisiblePosition();
            for (int i = nFirstVisibleGridView; i <= nLastVisibleGridView; i ++) {
                LocalListGridView localListGridView = getPhotoListViewItem(i - nFirstVisibleGridView);
                if (localListGridView != null) {
                    int nFirstVisibleItem = localListGridView.getFirstVisiblePosition();
                    int nLastVisibleItem = localListGridView.getLastVisiblePosition();
                    for (int j = nFirstVisibleItem; j <= nLastVisibleItem; j++) {
                        View v = localListGridView.getChildAt(j - nFirstVisibleItem);
                        if (v != null) {
                            RadioButton check_item = (RadioButton) v.findViewById(R.id.check_item);
                            if (check_item != null) {
                                // GONE also frees the button's space when edit mode ends.
                                check_item.setVisibility(show? View.VISIBLE: View.GONE);
                                check_item.setChecked(false);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * nIndex is a child index among the rows on screen, not an adapter position; a missing row or
     * a row without a grid gives null.
     */
    private LocalListGridView getPhotoListViewItem(int nIndex) {
        LocalListGridView localListGridView = null;
        View v = mPhotoListView.getChildAt(nIndex);
        if (v != null) {
            localListGridView = (LocalListGridView) v.findViewById(R.id.gridView_photo);
        }

        return localListGridView;
    }

    public interface LocalPhotoAdapterCallback {
        void showPhoto(String path);

        void onSelectedCountChanged(int count);
    }
}
