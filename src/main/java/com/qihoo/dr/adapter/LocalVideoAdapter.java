/*
 * Backs a ListView with one row per group of local videos, using the same row layout and grid id
 * as the photo list. Each grid gets a per-group LocalVideoGridAdapter from a cache that is cleared
 * whenever the data changes. This adapter also handles every grid's clicks, finding the video from
 * the group position stored in the grid's tag. A long click enters edit mode, where clicks toggle
 * checked flags and keep a running selected count reported through the callback. Outside edit mode
 * a click opens VideoPlayerActivity, after a warning when the video's thumbnail file is missing.
 * Check-button updates reach only the rows on screen, through the ListView passed to
 * setVideoListView.
 */
package com.qihoo.dr.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.qihoo.dr.VideoPlayerActivity;
import com.qihoo.dr.item.ItemLocalVideo;
import com.qihoo.dr.item.LocalListGridView;
import com.qihoo.dr.pojo.LocalVideo;
import com.qihoo.dr.pojo.LocalVideoGroupList;
import com.qihoo.dr.util.ItemUtil;

import java.io.File;
import java.util.HashMap;

public class LocalVideoAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final String TAG = "LocalVideoAdapter";
    Context mContext;
    LocalVideoGroupList mAllVideo;
    /**
     * Grid adapters keyed by group position; created on first use and emptied by
     * notifyDataSetChanged.
     */
    private HashMap<Integer, LocalVideoGridAdapter> mLocalVideoGridAdapterMap;
    private boolean mEditMode = false;
    /**
     * Changed one at a time by toggles, or set wholesale by selectAll and selectNone; never
     * recounted from the videos.
     */
    private int mSelectCount = 0;
    private LocalVideoAdapterCallback mCallback;
    private ListView mVideoListView;

    public LocalVideoAdapter(Context context, LocalVideoGroupList allVideo, LocalVideoAdapterCallback callback) {
        mContext = context;
        mAllVideo = allVideo;
        mCallback = callback;
    }

    @Override
    public int getCount() {
        return mAllVideo.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object per row; clicks are resolved through the grid tag instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout item;
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // This reuses the photo row layout, so the ids looked up below are the photo ones.
            item = (LinearLayout) mInflater.inflate(R.layout.local_photo_thumbnail_list_item, parent, false);
        } else {
            item = (LinearLayout) convertView;
        }

        setItemData(position, item);

        return item;
    }

    public void setVideoListView(ListView videoListView) {
        mVideoListView = videoListView;
    }

    private void setItemData(int position, LinearLayout item) {
        TextView viewTime = (TextView) item.findViewById(R.id.textView_time);
        viewTime.setText(mAllVideo.getGroup(position).toString());

        LocalListGridView gridView = (LocalListGridView) item.findViewById(R.id.gridView_photo);
        gridView.setAdapter(getItemAdapter(position));
        // The group index read back by both click handlers.
        gridView.setTag(position);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
    }

    /**
     * Keeps one adapter per group so a row scrolled off and back reuses it; stale entries are
     * dropped only by notifyDataSetChanged.
     */
    LocalVideoGridAdapter getItemAdapter(Integer groupPosition) {
        if (mLocalVideoGridAdapterMap == null) {
            mLocalVideoGridAdapterMap = new HashMap<Integer, LocalVideoGridAdapter>();
        }
        LocalVideoGridAdapter videoGridAdapter = mLocalVideoGridAdapterMap.get(groupPosition);
        if (videoGridAdapter == null) {
            videoGridAdapter = new LocalVideoGridAdapter(mContext, mAllVideo.getGroup(groupPosition));
            mLocalVideoGridAdapterMap.put(groupPosition, videoGridAdapter);
        }

        return videoGridAdapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onItemClick group=" + parent.getTag() + " pos=" + position);
        // A null video makes the click do nothing.
        final LocalVideo Video = mAllVideo.getChild((Integer) parent.getTag(), position);
        if (Video != null) {
            if (mEditMode) {
                boolean isChecked = !Video.isChecked();
                Video.setChecked(isChecked);
                if (isChecked) {
                    addSelectedCount();
                } else {
                    delSelectCount();
                }

                // Updated in place; a data-set change here would throw away every cached grid
                // adapter. Grid cells must be ItemLocalVideo for this cast.
                ItemLocalVideo photoView = (ItemLocalVideo) view;
                photoView.setChecked(isChecked);
            } else {
                // The check looks at the thumbnail path, not the video path. Without a thumbnail
                // the user sees a not-supported warning, and the player still opens once it is
                // confirmed.
                File file = new File(Video.getThumbnailPath());
                if (file != null && file.exists()) {
                    showPlayer(Video);
                } else {
                    ItemUtil.showAlert(mContext, mContext.getString(R.string.not_support_play_video), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            showPlayer(Video);
                        }
                    });
                }
            }
        }
    }

    private void showPlayer(final LocalVideo Video) {
        Intent it = new Intent();
        // The context given to the constructor must be an Activity, or this cast fails.
        Activity main = (Activity) mContext;
        it.setClass(main, VideoPlayerActivity.class);
        it.putExtra("Path", Video.getPath());
        // The player receives the chosen path plus every video's path, under the keys Path and
        // path_array.
        it.putExtra("path_array", mAllVideo.getAllPathList());
        // Request code 2 is what the launching activity's onActivityResult receives when the
        // player returns.
        main.startActivityForResult(it, 2);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onItemLongClick group=" + parent.getTag() + " pos=" + position);
        // Turning edit mode on shows and unchecks the visible check buttons before the pressed
        // video is marked.
        setEditMode(true);

        LocalVideo Video = mAllVideo.getChild((Integer) parent.getTag(), position);
        // Skipping an already checked video keeps one long press from counting it twice.
        if (Video != null && !Video.isChecked()) {
            Video.setChecked(true);
            addSelectedCount();

            ItemLocalVideo photoView = (ItemLocalVideo) view;
            photoView.setChecked(true);
        }

        // Consumed, so no click event follows the long press.
        return true;
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    public void setEditMode(boolean editMode) {
        // Repeating the current mode does nothing, so the count and buttons are left alone.
        if (mEditMode != editMode) {
            mEditMode = editMode;
            mAllVideo.setShowCheck(mEditMode);
            if (!mEditMode) {
                // The count is reset here with no onSelectedCountChanged call.
                mSelectCount = 0;
            }
            notifyUIEditMode(editMode);
        }
    }

    public void selectAll() {
        // Total across all groups; only on-screen check buttons are redrawn to match.
        mSelectCount = mAllVideo.getTotalCount();
        mCallback.onSelectedCountChanged(mSelectCount);

        notifyUISelectAll(true);
    }

    /**
     * Reports 0 and unchecks the visible buttons.
     */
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
        if (mLocalVideoGridAdapterMap != null) {
            mLocalVideoGridAdapterMap.clear();
        }
        super.notifyDataSetChanged();
    }

    private void notifyUISelectAll(boolean bSelectAll) {
        if (mVideoListView != null) {
            // Rows on screen are visited by child index. With positions 10 to 12 visible, children
            // 0 to 2 are read, and grid cells are offset the same way.
            int nFirstVisibleGridView = mVideoListView.getFirstVisiblePosition();
            int nLastVisibleGridView = mVideoListView.getLastVisiblePosition();
            for (int i = nFirstVisibleGridView; i <= nLastVisibleGridView; i ++) {
                LocalListGridView localListGridView = getVideoListViewItem(i - nFirstVisibleGridView);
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
        if (mVideoListView != null) {
            int nFirstVisibleGridView = mVideoListView.getFirstVisiblePosition();
            int nLastVisibleGridView = mVideoListView.getLastVisiblePosition();
            for (int i = nFirstVisibleGridView; i <= nLastVisibleGridView; i ++) {
                LocalListGridView localListGridView = getVideoListViewItem(i - nFirstVisibleGridView);
                if (localListGridView != null) {
                    int nFirstVisibleItem = localListGridView.getFirstVisiblePosition();
                    int nLastVisibleItem = localListGridView.getLastVisiblePosition();
                    for (int j = nFirstVisibleItem; j <= nLastVisibleItem; j++) {
                        View v = localListGridView.getChildAt(j - nFirstVisibleItem);
                        if (v != null) {
                            RadioButton check_item = (RadioButton) v.findViewById(R.id.check_item);
                            if (check_item != null) {
                                // Every visible button is also unchecked, whether edit mode is
                                // turning on or off.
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
     * nIndex counts rows on screen from 0; null when that child or its grid is absent.
     */
    private LocalListGridView getVideoListViewItem(int nIndex) {
        LocalListGridView localListGridView = null;
        View v = mVideoListView.getChildAt(nIndex);
        if (v != null) {
            localListGridView = (LocalListGridView) v.findViewById(R.id.gridView_photo);
        }

        return localListGridView;
    }

    /**
     * Only the count is reported; playback is started by this adapter itself.
     */
    public interface LocalVideoAdapterCallback {
        void onSelectedCountChanged(int count);
    }
}
