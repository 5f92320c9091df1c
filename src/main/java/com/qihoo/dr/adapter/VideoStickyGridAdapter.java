/*
 * Feeds a sticky-header GridView with VideoDataTypeListItem thumbnails and also handles the grid's
 * taps, because the constructor registers the adapter as the grid's click and long-click listener.
 * A long press reports selection mode to GridCallback and checks the pressed item. While
 * showChecked is on, a tap toggles an item; otherwise it passes the video's URI and resolution to
 * onVideoClick. selectedCount is a running tally kept by the increment and decrement helpers,
 * selectAll, deselectAll and resetSelectedCount, and each change is reported through
 * onSelectedCountChanged. startSelectedAnimation fades an overlay over the row for a URL. If that
 * row is off screen, it scrolls to it and leaves highlightUrl for getView to play the fade when
 * the row is bound.
 */
package com.qihoo.dr.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.qihoo.drive.R;
import com.qihoo.dr.pojo.VideoDataTypeListItem;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.ItemSizeUtils;
import com.qihoo.dr.utils.fresco.ThumbDraweeView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.List;

public class VideoStickyGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        StickyGridHeadersSimpleAdapter {
    private static final String TAG = "VideoStickyGridAdapter";

    /**
     * Shared by row holders whose overlay view fades out to highlight one row.
     */
    public abstract static class AnimatedViewHolder {
        public int position;
        public View selectAnimationView;
        public View thumbnailLayout;

        /**
         * Clearing the animation cancels a fade still running when the row is recycled for another
         * item.
         */
        public void hideSelectAnimation() {
            selectAnimationView.clearAnimation();
            selectAnimationView.setVisibility(View.GONE);
        }

        public void showSelectAnimation() {
            // 设置透明度渐变动画
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            // The fade runs from fully opaque to fully transparent over animationDuration
            // milliseconds, which is 3000 by default.
            alphaAnimation.setDuration(animationDuration);

            selectAnimationView.clearAnimation();
            selectAnimationView.setVisibility(View.VISIBLE);

            // 启动动画
            selectAnimationView.startAnimation(alphaAnimation);

            // Hiding the view when the fade ends matters because, once a non-persistent
            // AlphaAnimation finishes, the view is drawn at its normal opacity again.
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    selectAnimationView.setVisibility(View.GONE);

                }
            });
        }
    }
    public static class HeaderViewHolder {
        public TextView headerText;
    }
    /**
     * item and position are rebound in every getView, so a holder always describes the item its
     * row shows now.
     */
    public static class ItemViewHolder extends AnimatedViewHolder {
        public VideoDataTypeListItem item;
        private ThumbDraweeView thumbnail;
        private RadioButton checkBox;
        private TextView resolutionText;
        private TextView durationText;
        private TextView sizeText;
        private TextView timeText;

        /**
         * A holder with no item yet returns false, and an item whose URI lookup throws, for
         * example a null URI, is logged and counted as no match.
         */
        public boolean matchesUrl(String url) {
            VideoDataTypeListItem item = this.item;
            if (item == null) {
                return false;
            }
            try {
                return item.getUri().equals(url);
            } catch (Throwable t) {
                AppLog.warnWithTrace("VideoStickyGridAdapter", "isSame", t);
                return false;
            }
        }
    }

    public static interface GridCallback {
        void onSelectedCountChanged(int count);

        void onSelectionModeChanged(boolean inSelectionMode);

        void onVideoClick(String uri, String resolution);
    }

    /**
     * 新建视频/photo文件的selectAnimation动画时间
     */
    public static long animationDuration = 3 * 1000l;
    /**
     * Computed on the first bound row that has a thumbnail URL and reused for all rows after that;
     * it is never recomputed.
     */
    private ItemSizeUtils.ItemSize gridSize;
    private GridView gridView;
    private GridCallback listener;
    /**
     * URL of a row waiting to play the select animation the next time getView binds it; it is
     * cleared as soon as the animation starts.
     */
    private String highlightUrl;
    /**
     * While false, getView clears videoMaskDataUrl on every item it binds.
     */
    private boolean selectionEnabled;

    private LayoutInflater inflater;
    /**
     * Running count adjusted step by step, not recounted from the items.
     */
    private int selectedCount = 0;
	private boolean showChecked = false;
    private List<VideoDataTypeListItem> videos;

	 private Context context;

    /**
     * The list is kept by reference, and registering this adapter as both click listeners means
     * all item taps on the grid come here.
     */
    public VideoStickyGridAdapter(Context context, List<VideoDataTypeListItem> mList, GridView gridView, GridCallback listener) {
        videos = mList;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        this.gridView = gridView;
	}

    /**
     * Outside check mode a tap opens a video, so repeated taps are dropped by
     * CommonUtils.isDoubleClick; in check mode every tap toggles.
     */
    @Override
	 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!showChecked) {
            if (CommonUtils.isDoubleClick()) {
                return;
            }
        }

		AppLog.warn(TAG, "onItemClick " + "group=" + parent.getTag() + " pos=" + position);

        try {
            if (videos == null || position < 0 || position >= videos.size()) {
                return;
            }

            VideoDataTypeListItem item = videos.get(position);
            if (null != item) {
				if (this.showChecked) {
                    // For example, tapping an unchecked item when two are selected checks it and
                    // reports 3; tapping it again reports 2.
                    boolean checked = !item.isChecked();
                    item.setChecked(checked);
                    if(checked){
                        this.incrementSelectedCount();
                    }else{
                        this.decrementSelectedCount();
                    }
					// The tapped row's check box and overlay are updated directly, so the change
					// shows without redrawing the whole grid.
					ItemViewHolder holder = (ItemViewHolder) view.getTag();
					holder.checkBox = (RadioButton) view.findViewById(R.id.check_item);
					holder.checkBox.setChecked(checked);

                    holder.thumbnail.setOverlayColor(checked ? R.color.overlay_color : R.color.transparent);
                } else {
                    listener.onVideoClick(item.getUri(), item.getResolution());
                }
            }
		} catch (Throwable t) {
			// Any exception from the lookup or view updates is logged and ignored, and the tap
			// then does nothing more.
			AppLog.warnWithTrace(TAG, "onItemClick", t);
		}

	}

	/**
	 * Returning true consumes the long press, so no item click follows it.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		AppLog.warn(TAG, "onItemLongClick " + "group=" + parent.getTag() + " pos=" + position);
        if (videos == null || position < 0 || position >= videos.size()) {
            return false;
		}
        // Selection mode is reported even when the pressed item is already checked.
        if (listener != null) {
            listener.onSelectionModeChanged(true);
        }

        try {
            VideoDataTypeListItem item = videos.get(position);
            // An item that is already checked is not counted a second time.
            if (null != item && !item.isChecked()) {
                item.setChecked(true);
                this.incrementSelectedCount();

                ItemViewHolder holder = (ItemViewHolder) view.getTag();
                holder.checkBox = (RadioButton) view.findViewById(R.id.check_item);
                holder.checkBox.setChecked(true);

                holder.thumbnail.setOverlayColor(R.color.overlay_color);
            }

            return true;
        } catch (Throwable t) {
            // On failure selection mode is reported off again and false is returned, so the long
            // press is not consumed.
            AppLog.warnWithTrace(TAG, "onItemLongClick", t);
            if (listener != null) {
                listener.onSelectionModeChanged(false);
            }

		}
		return false;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one thumbnail cell, reusing the holder kept in a recycled view's tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AppLog.warn(TAG, "getView position = " + position);
        // 越界时直接返回原视图
        if (position < 0 || position >= videos.size()) {
            return convertView;
        }

        VideoDataTypeListItem item = this.videos.get(position);
        if (!getSelectionEnabled()) {
            item.videoMaskDataUrl = null;
        }

        ItemViewHolder viewHolder;
        View view;
        if (convertView == null) {
            viewHolder = new ItemViewHolder();
            view = inflater.inflate(R.layout.online_video_tumbnail_grid_item, parent, false);
            viewHolder.thumbnail = (ThumbDraweeView) view.findViewById(R.id.imageView_thumbnail);
            viewHolder.checkBox = (RadioButton) view.findViewById(R.id.check_item);
            viewHolder.resolutionText = (TextView) view.findViewById(R.id.imagView_resolution);
            viewHolder.durationText = (TextView) view.findViewById(R.id.textView_duration);
            viewHolder.sizeText = (TextView) view.findViewById(R.id.textView_size);
            viewHolder.timeText = (TextView) view.findViewById(R.id.textView_Time);
            viewHolder.thumbnailLayout = view.findViewById(R.id.thumbnail_layout);
            viewHolder.selectAnimationView = view.findViewById(R.id.select_animation_view);

            view.setTag(viewHolder);
		} else {
            viewHolder = (ItemViewHolder) convertView.getTag();
            view = convertView;

        }
        // Rebinding the holder here keeps the tap handlers and matchesUrl working on the item this
        // row now shows.
        viewHolder.item = item;
        viewHolder.position = position;
        
        String url = item.getThumbnail();

        AppLog.warn(TAG, "getView " + item);

        if (url != null ) {
            viewHolder.thumbnail.setTag(url);
			// 重设尺寸
            if(gridSize==null){        
                // The grid computes the cell width from its spacing and the thumbnail's aspect
                // ratio. The thumbnail layout's horizontal padding is then removed and the height
                // recomputed, so with a 300 px cell and 8 px padding on each side the image is 284
                // px wide.
                gridSize= ItemSizeUtils.computeGridItemSize(gridView, viewHolder.thumbnail.getResources().getDimensionPixelSize(R.dimen.video_gridview_horizontal_spacing),
                    viewHolder.thumbnail.getAspectRatio());

                gridSize.itemWidth -= viewHolder.thumbnailLayout.getPaddingLeft() + viewHolder.thumbnailLayout.getPaddingRight();
                gridSize.computeHeight(viewHolder.thumbnail.getAspectRatio());
            }
            viewHolder.thumbnail.setImageURIWithSize(Uri.parse(url), gridSize.itemWidth,
                    gridSize.itemHeight);
        } else {
            // A row with no thumbnail URL drops its tag and image controller, so a recycled row
            // does not keep showing the previous item's picture.
            viewHolder.thumbnail.setTag(null);
            viewHolder.thumbnail.setController(null);
        }

        // The check box is visible only in check mode, but its checked state and the overlay color
        // follow the item in both modes.
        viewHolder.checkBox.setVisibility(this.getShowChecked() ? View.VISIBLE : View.GONE);
        viewHolder.checkBox.setChecked(item.isChecked());
        viewHolder.thumbnail.setOverlayColor(item.isChecked()?R.color.overlay_color:R.color.transparent);

        int height = item.getHeight();
        // For example, a height of 1080 is shown as "1080P"; a height of zero or less hides the
        // label.
        if (height > 0) {
            viewHolder.resolutionText.setText(String.valueOf(height) + "P");
            viewHolder.resolutionText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.resolutionText.setVisibility(View.GONE);
        }
        viewHolder.durationText.setText(item.getLength());
        viewHolder.sizeText.setText(item.getSize());
        viewHolder.timeText.setText(item.getTimeOfDay());
        // The matching row clears highlightUrl before it fades, so the fade plays once. Every
        // other row stops any fade, which also cancels one left running on a recycled view.
        if (!TextUtils.isEmpty(highlightUrl)) {
            if (viewHolder.matchesUrl(highlightUrl)) {
                highlightUrl = null;
                viewHolder.showSelectAnimation();
            } else {
                viewHolder.hideSelectAnimation();

            }
        } else {
            viewHolder.hideSelectAnimation();

        }

        return view;
    }

    /**
     * The header text comes from the item at the first position of its section, formatted with the
     * view's context.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder viewHolder;
        View view;
        if (convertView == null) {
            viewHolder = new HeaderViewHolder();
            view = inflater.inflate(R.layout.header, parent, false);
            viewHolder.headerText = (TextView) view.findViewById(R.id.header);
            
            view.setTag(viewHolder);
			AppLog.warn(TAG, "getHeaderId " + "position=" + position + " convertView=" + view);
		} else {
            viewHolder = (HeaderViewHolder) convertView.getTag();
            view = convertView;
            AppLog.warn(TAG, "getHeaderId " + "position=" + position + " convertView=" + view);
        }
        VideoDataTypeListItem item = videos.get(position);
        viewHolder.headerText.setText(item.getFormatTime(view.getContext()));
        return view;
    }

    public boolean getSelectionEnabled() {
        return selectionEnabled;
    }

    /**
     * Positions whose items return the same getSection value get the same header id and so share
     * one header.
     */
    @Override
    public long getHeaderId(int position) {
        long beginTime = videos.get(position).getSection(context);
        AppLog.warn(TAG, "getHeaderId " + "position=" + position + " headerID=" + beginTime);
        return beginTime;

    }

	/**
     * @return the showChecked
     */
    public boolean getShowChecked() {
        return showChecked;
    }


    /**
     * set is check mode showChecked
     *
     * @param selected has checked
     */
    public void setShowChecked(boolean selected) {
        // Nothing happens when the mode does not change. Entering check mode sets the flag on
        // every item and redraws. Leaving it also unchecks everything and reports a count of 0
        // through deselectAll.
        if (showChecked != selected) {
            showChecked = selected;
            for (int i = 0; i < videos.size(); i++) {
                videos.get(i).setShowChecked(showChecked);
            }
            if (!showChecked) {
                deselectAll();
            } else {
                notifyDataSetChanged();
            }

        }


    }

    /**
     * check all videos
     */
    public void selectAll() {
        // The count is set to the list size instead of being incremented, so items already checked
        // are not counted twice.
        for (VideoDataTypeListItem item : this.videos) {
            item.setChecked(true);
        }
        selectedCount = videos.size();
        listener.onSelectedCountChanged(selectedCount);
        notifyDataSetChanged();

    }

    /**
     * Compares the running count with the list size, so an empty list with a count of 0 reports
     * true.
     */
    public boolean isAllSelected() {
        return videos.size() == selectedCount;
    }

    /**
     * Zeroes and reports the count without unchecking any item.
     */
    public void resetSelectedCount() {
        selectedCount = 0;
        listener.onSelectedCountChanged(selectedCount);
    }

    /**
     * uncheck all videos
     */
    public void deselectAll() {
        // Unchecks every item, sets the count to 0, reports it and redraws.
        for (VideoDataTypeListItem item : this.videos) {
            item.setChecked(false);
        }
        selectedCount=0;
        listener.onSelectedCountChanged(selectedCount);
        notifyDataSetChanged();

    }

    /**
     * Neither helper clamps the count, so it is correct only when callers pair each call with a
     * real change of an item's checked state.
     */
    void incrementSelectedCount() {
        ++selectedCount;
        listener.onSelectedCountChanged(selectedCount);
    }

    void decrementSelectedCount() {
        --selectedCount;
        listener.onSelectedCountChanged(selectedCount);
    }

    public int getSelectedCount() {
        return this.selectedCount;
    }

    @Override
    public void notifyDataSetChanged() {
        // Logs the list size after the usual redraw request.
        super.notifyDataSetChanged();

        AppLog.warn(TAG, "notifyDataSetChanged " + "size=" + videos.size());

    }

    public void setSelectionEnabled(boolean selectionEnabled) {
        this.selectionEnabled = selectionEnabled;
    }

	public boolean removeItemByUrl(String url) {
        AppLog.warn(TAG, "onItemDeleted url = " + url);
		// Returns false for a missing or empty list or an empty URL. Otherwise the first item
		// whose URI equals the URL is removed. selectedCount is not changed, even when the removed
		// item was checked.
		if (this.videos == null || this.videos.size() <= 0 || TextUtils.isEmpty(url)) {
			return false;
		}
		for (VideoDataTypeListItem element : this.videos) {
            try {
                if (element.getUri().equals(url)) {
                    videos.remove(element);

                    notifyDataSetChanged();
							AppLog.warn(TAG, "onItemDeleted removed notifyDataSetChanged " + url);
                    // Returning right after the removal stops the for-each loop before it steps
                    // again over the list it just changed, which would throw
                    // ConcurrentModificationException.
                    return true;

                }
            } catch (Throwable t) {
				// An item whose URI lookup throws is logged and skipped, and the search goes on.
				AppLog.warnWithTrace(TAG, "onItemDeleted", t);
			}
		}
		return false;
	}


    public void startSelectedAnimation(final String url) {
        AppLog.warn(TAG, "startSelectedAnimation url = " + url);
        gridView.post(new Runnable() {

            // Posting the work to the grid lets it run after work already queued, such as a layout
            // started by a recent notifyDataSetChanged, so the children it scans are current.
            public void run() {
                doStartSelectedAnimation(url);
            }
        });
    }

    private void doStartSelectedAnimation(String url) {
        AppLog.warn(TAG, "doStartSelectedAnimation url = " + url);
        // Only rows that are on screen are scanned. A matching row plays the fade here only if
        // getLocalVisibleRect reports part of it visible.
        for (int i = 0; i < gridView.getChildCount(); i++) {
            View child = gridView.getChildAt(i);
            Object tag = child.getTag();
            if (!(tag instanceof ItemViewHolder)) {
                AppLog.warn(TAG, "startSelectedAnimation child.getTag() not instanceof ViewHolder");
            } else {
                AppLog.warn(TAG, "startSelectedAnimation child.getTag() is instanceof ViewHolder");
                ItemViewHolder holder = (ItemViewHolder) tag;
                if (holder.matchesUrl(url)) {
                    boolean isChildVisiable = child.getLocalVisibleRect(new Rect());
                    AppLog.warn(TAG, "startSelectedAnimation isChildVisiable = " + isChildVisiable);
                    if (isChildVisiable) {
                        holder.showSelectAnimation();
                        return;

					}
				}
			}
		}

        // 不可见时滚动到该项，由getView播放动画
        int i = indexOfUrl(url);
        // When no visible row matched, the grid scrolls to the item's index and highlightUrl is
        // left for getView to play the fade. A URL that is not in the list does nothing.
        if (i >= 0) {
            highlightUrl = url;
            gridView.setSelection(i);
        }
    }

    /**
     * Returns -1 for a missing or empty list, an empty URL or no match, and skips items whose URI
     * lookup throws.
     */
    public int indexOfUrl(String url) {
        if (this.videos == null || this.videos.size() <= 0 || TextUtils.isEmpty(url)) {
            return -1;
        }
        for (int i = 0; i < videos.size(); ++i) {
            try {
                if (videos.get(i).getUri().equals(url)) {
                    return i;
                }
            } catch (Throwable t) {
                AppLog.warnWithTrace(TAG, "onItemDeleted", t);
            }
        }
        return -1;
    }
}
