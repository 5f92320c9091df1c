/*
 * Feeds a list of local videos to a sticky-header grid, grouping cells by each video's
 * getSelectedIndex value and showing its relative time in the header. Each cell shows a thumbnail
 * with resolution, duration, size and time labels. The constructor registers the adapter as the
 * click listener, and as the long-click listener unless long clicks are disabled. A long click
 * enters selection mode, where clicks toggle checks and report the running count to
 * VideoGridListener. Outside selection mode, a click opens the video player for the video with a
 * shared-element transition. startSelectedAnimation either animates a visible cell or scrolls to
 * the video and leaves pendingAnimationPath for getView to act on when it binds that video.
 */
package com.qihoo.dr.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.qihoo.drive.ActivityOnlineVideoPlayer;
import com.qihoo.drive.R;
import com.qihoo.drive.VideoEditHelper;
import com.qihoo.dr.pojo.LocalVideoList;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.ItemSizeUtils;
import com.qihoo.dr.utils.fresco.FrescoUtils;
import com.qihoo.dr.utils.fresco.ThumbDraweeView;
import com.qihoo.dr.utils.pojo.LocalVideo;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

public class LocalVideoStickyGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter, AdapterView.OnItemClickListener,
	AdapterView.OnItemLongClickListener {
	private Activity activity = null;
	private LayoutInflater inflater = null;
	private LocalVideoList videoList = null;
	private boolean selectionMode = false;
	/**
	 * Running count of checked videos. It moves by one per toggle and is reset by selectAll and
	 * deselectAll, and it is reported to the listener after every change.
	 */
	private int selectedCount = 0;
	private VideoGridListener listener = null;
	/**
	 * Computed once on the first getView from the grid, the spacing and the first cell's padding,
	 * then reused for every cell.
	 */
	private ItemSizeUtils.ItemSize thumbnailSize;
	/**
	 * Path whose cell should animate when next bound. It is set only for off-screen targets and
	 * cleared by the first matching bind.
	 */
	private String pendingAnimationPath;
	private GridView gridView;
	private String tagName;
	private String tagId;
	private boolean longClickDisabled = false;
	private String keyword;
	private VideoEditHelper resultDispatcher;
	
	public LocalVideoStickyGridAdapter(Activity activity, LocalVideoList videos, GridView gridView, VideoGridListener listener, boolean longClickDisabled) {
		this.activity = activity;
		this.videoList = videos;
		this.inflater = android.view.LayoutInflater.from(activity);
		this.listener = listener;
		this.longClickDisabled = longClickDisabled;
		gridView.setOnItemClickListener(this);
		// With long clicks disabled, selection mode can be entered only by calling
		// setSelectionMode.
		if (!longClickDisabled)
			gridView.setOnItemLongClickListener(this);
		this.gridView = gridView;
	}
	
	/**
	 * Replaces the list without calling notifyDataSetChanged.
	 */
	public void setVideoList(LocalVideoList videoList) {
		this.videoList = videoList;
	}
	
	public void setTagInfo(String tagName, String tagId) {
		this.tagName = tagName;
		this.tagId = tagId;
	}
	
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	
	/**
	 * Forwards the result only when a dispatcher is present; otherwise the result is ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultDispatcher != null) {
			resultDispatcher.handleActivityResult(requestCode, resultCode, data);
		}
	}

	public static class LocalVideoHeaderHolder
	{
		public TextView headerText;
	}

	public static class LocalVideoViewHolder extends ThumbnailGridAdapter.AbstractViewHolder {
		public LocalVideo videoItem;
		private ThumbDraweeView thumbnail;
		private RadioButton checkBox;
		private TextView resolutionText;
		private TextView solutionText;
		private TextView durationText;
		private TextView sizeText;
		private TextView timeText;
		
		/**
		 * Returns false when no video is bound or when getPath or equals throws; the exception is
		 * logged and not rethrown.
		 */
		public boolean matchesPath(String path) {
			if (videoItem == null) {
				return false;
			}
			try {
				return videoItem.getPath().equals(path);
			}
			catch (Throwable t) {
				AppLog.warnWithTrace("LocalVideoStickyGridAdapter", "isSame", t);
			}
			return false;
		}
	}

	public interface VideoGridListener
	{
		void onSelectionChanged(int selectedCount);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The repeat-click check applies only outside selection mode, so quick toggles in
		// selection mode are all processed.
		if (!isSelectionMode() && CommonUtils.isDoubleClick()) {
			return;
		}

		AppLog.warn("LocalVideoStickyGridAdapter", "onItemClick" + " group=" + parent.getTag()
			+ " pos=" + position);
		// Ignores positions outside the current list, such as a click arriving after items were
		// removed.
		if (videoList == null || position < 0 || position >= videoList.getCount()) {
			return;
		}
		LocalVideo item = videoList.get(position);
		if (item == null) {
			return;
		}
		if (selectionMode) {
			// Flips the flag and moves the count by one, for example from 5 to 6 when the video
			// becomes selected.
			boolean toSelected = !item.isChecked();
			item.setChecked(toSelected); // toggle it.
			if (toSelected) {
				increaseSelectedCount();
			} else {
				decreaseSelectedCount();
			}
			
			LocalVideoViewHolder container = (LocalVideoViewHolder) view.getTag();
			// Looks the check box up again from the clicked view, then updates it and the overlay
			// directly without rebinding the grid.
			container.checkBox = (android.widget.RadioButton) view.findViewById(R.id.check_item);
			container.checkBox.setChecked(toSelected);
			if (toSelected) {
				container.thumbnail.setOverlayColor(R.color.overlay_color);
			} else {
				container.thumbnail.setOverlayColor(R.color.transparent);
			}
		} else {
			openVideoPlayer(item, (LocalVideoViewHolder) view.getTag());
		}
	}
	
	private void openVideoPlayer(LocalVideo item, LocalVideoViewHolder localVideoViewHolder) {
        // has_thumbnail is true only when this cell's thumbnail has finished loading with state
        // OK.
        boolean showThumbnail = (localVideoViewHolder.thumbnail.getLoadState() == ThumbDraweeView.LoadState.LoadState_OK);
        // The cell's thumbnail is the shared element, matched to the player through the named
        // transition string.
        android.support.v4.app.ActivityOptionsCompat options = android.support.v4.app.ActivityOptionsCompat.makeSceneTransitionAnimation(
                activity, localVideoViewHolder.thumbnail,
                activity.getResources().getString(R.string.transition_share_video_name));

        Intent intent = new Intent();
        intent.setClass(activity, ActivityOnlineVideoPlayer.class);
        intent.putExtra("is_online_video", false);
        intent.putExtra("has_thumbnail", showThumbnail);
        intent.putExtra("Path", item.getPath());
        // The player receives the whole current list through a static setter, not only the clicked
        // path.
        ActivityOnlineVideoPlayer.setSharedVideoItems(videoList.mVideoList);
        
        intent.putExtra("ARG_TAG_NAME", tagName);
        intent.putExtra("ARG_TAG_ID", tagId);
        
        // From JELLY_BEAN on, the transition options and ARG_IS_NEED_ANIM are passed; earlier
        // versions start the player plainly. Request code 3 comes back through the activity's
        // result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            intent.putExtra("ARG_IS_NEED_ANIM", true);
            activity.startActivityForResult(intent, 3, options.toBundle());
        } else {
            activity.startActivityForResult(intent, 3);
        }
    }

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		AppLog.warn("LocalVideoStickyGridAdapter", "onItemLongClick" + " group=" + parent.getTag()
			+ " pos=" + position);
		if (videoList == null || position < 0 || position >= videoList.getCount()) {
			return false;
		}

		// Entered before the item is checked, so a null item still switches the grid into
		// selection mode.
		setSelectionMode(true);

		LocalVideo item = videoList.get(position);
		if (item == null) {
			return true;
		}

		// An already checked video is left as is, so the count is not raised twice.
		if (!item.isChecked()) {
			item.setChecked(true);
			increaseSelectedCount();

			LocalVideoViewHolder container = (LocalVideoViewHolder) view.getTag();
			container.checkBox = (android.widget.RadioButton) view.findViewById(R.id.check_item);
			container.checkBox.setChecked(true);
			container.thumbnail.setOverlayColor(R.color.overlay_color);
		}
		// Returning true marks the long press as consumed, so the grid does not also deliver a
		// click for it.
		return true;
	}

	@Override
	public int getCount() {
		return videoList.getCount();
	}

	@Override
	public Object getItem(int position) {
		return videoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions and shift when items before them change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AppLog.warn("LocalVideoStickyGridAdapter", "getView position = " + position);

		// An out-of-range position returns the recycled view unchanged, which may be null.
		if (position < 0 || position >= videoList.getCount()) {
			return convertView;
		}

		LocalVideoViewHolder container = null;
		final LocalVideo item = videoList.get(position);
		final String path = item.getPath();
		// Inflates the cell and caches its child views in a holder on first use. Recycled cells
		// read the holder back from the tag.
		if (convertView == null) {
			container = new LocalVideoViewHolder();
			convertView = inflater.inflate(R.layout.local_video_tumbnail_grid_item, parent, false);

			container.thumbnail = (ThumbDraweeView) convertView.findViewById(R.id.imageView_thumbnail);
			container.checkBox = (android.widget.RadioButton) convertView.findViewById(R.id.check_item);
			container.resolutionText = (TextView) convertView.findViewById(R.id.imagView_resolution);
			container.solutionText = (TextView) convertView.findViewById(R.id.textView_solution);
			container.durationText = (TextView) convertView.findViewById(R.id.textView_duration);
			container.sizeText = (TextView) convertView.findViewById(R.id.textView_size);
			container.timeText = (TextView) convertView.findViewById(R.id.textView_Time);
			container.thumbnailLayout = convertView
				.findViewById(R.id.thumbnail_layout);
			container.selectAnimationView = convertView.findViewById(R.id.select_animation_view);
			convertView.setTag(container);
		} else {
			container = (LocalVideoViewHolder) convertView.getTag();
		}

		// Rebinding the video and position on every call keeps matchesPath in line with the cell's
		// current content.
		container.videoItem = item;
		container.position = position;

		container.thumbnail.setTag(path);
		if (thumbnailSize == null) {
			thumbnailSize = ItemSizeUtils.computeGridItemSize(
				gridView, container.thumbnail.getResources().getDimensionPixelSize(R.dimen.video_gridview_horizontal_spacing),
				container.thumbnail.getAspectRatio());

			// Subtracts the thumbnail layout's left and right padding from the width before
			// recomputing the height. For example, 320 with 10 px on each side gives 300.
			thumbnailSize.itemWidth -= container.thumbnailLayout.getPaddingLeft() + container.thumbnailLayout.getPaddingRight();
			thumbnailSize.computeHeight(container.thumbnail.getAspectRatio());
		}

		container.thumbnail.setImageURIWithSize(FrescoUtils.toFileUri(path),
			thumbnailSize.itemWidth, thumbnailSize.itemHeight);

		// Check boxes are visible only while the highlighted flag is set, and setSelectionMode
		// sets or clears that flag on every video.
		container.checkBox.setVisibility(item.isHighlighted() ? View.VISIBLE : View.GONE);
		container.checkBox.setChecked(item.isChecked());
		container.checkBox.setChecked(item.isChecked());
		container.thumbnail.setOverlayColor(item.isChecked() ? R.color.overlay_color : R.color.transparent);
		
		// The label comes from the video height, so 720 shows as "720P". Zero or a negative height
		// hides the label.
		int resolution = item.getHeight();
		if (resolution > 0) {
			container.resolutionText.setText(String.valueOf(resolution) + "P");
			container.resolutionText.setVisibility(View.VISIBLE);
		}
		else {
			container.resolutionText.setVisibility(View.GONE);
		}
		container.durationText.setText(item.getDurationText());
		container.sizeText.setText(item.getSizeText());
		container.timeText.setText(item.getTimeText());
		
		// The first bound cell matching the pending path plays the animation and clears the path.
		// Other cells hide theirs, so recycled views never carry a stale animation.
		if (!TextUtils.isEmpty(pendingAnimationPath)) {
			boolean isSame = container.matchesPath(pendingAnimationPath);
			if (isSame) {
				pendingAnimationPath = null;
				container.showSelectAnimation();
			} else {
				container.hideSelectAnimation();
			}
		} else {
			container.hideSelectAnimation();
		}
		
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		LocalVideoHeaderHolder holder = null;
		if (convertView == null) {
			holder = new LocalVideoHeaderHolder();
			convertView = inflater.inflate(R.layout.header, parent, false);
			holder.headerText = (android.widget.TextView) convertView.findViewById(R.id.header);
			convertView.setTag(holder);
		} else {
			holder = (LocalVideoHeaderHolder) convertView.getTag();
		}
		// The header text is the relative time of the video at this position.
		holder.headerText.setText(videoList.get(position).getRelativeTime(convertView.getContext()));
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Adjacent videos with the same value share one header.
		return videoList.get(position).getSelectedIndex();
	}

	public boolean isSelectionMode() {
		return selectionMode;
	}

	public void setSelectionMode(boolean mode) {
		// Does nothing when the mode is unchanged. Turning it off clears all checks through
		// deselectAll; turning it on only refreshes the grid.
		if (selectionMode != mode) {
			this.selectionMode = mode;
			for (int i = 0; i < videoList.getCount(); i++) {
				videoList.get(i).setHighlighted(this.selectionMode);
			}

			if (!selectionMode) {
				deselectAll();
			} else {
				notifyDataSetChanged();
			}
		}
	}

	public void selectAll() {
		for (int i = 0; i < videoList.getCount(); i++) {
			LocalVideo item = videoList.get(i);
			item.setChecked(true);
		}
		// The count is taken from the list size, so an empty list reports 0.
		selectedCount = videoList.getCount();
		listener.onSelectionChanged(selectedCount);
		notifyDataSetChanged();
	}

	public void deselectAll() {
		for (int i = 0; i < videoList.getCount(); i++) {
			LocalVideo item = videoList.get(i);
			item.setChecked(false);
		}
		selectedCount = 0;
		listener.onSelectionChanged(selectedCount);
		notifyDataSetChanged();
	}

	/**
	 * Each call notifies the listener, so it must accompany exactly one checked-flag change.
	 */
	void increaseSelectedCount() {
		selectedCount += 1;
		listener.onSelectionChanged(selectedCount);
	}

	void decreaseSelectedCount() {
		selectedCount -= 1;
		listener.onSelectionChanged(selectedCount);
	}

	/**
	 * 删除选中的视频
	 */
	public void deleteSelected()
	{
		// Delegates to the list without resetting selectedCount or refreshing the grid.
		videoList.deleteAllSelect();
	}

	public void removeItem(String path) {
		videoList.onItemDeleted(path);
		notifyDataSetChanged();
	}

	/**
	 * Uses the context passed in rather than the stored activity, and returns true whatever the
	 * list did.
	 */
	public boolean addFile(Context context, String path) {
		videoList.onAddFile(context, path);
		notifyDataSetChanged();
		return true;
	}

	public void startSelectedAnimation(final String url) {

		AppLog.warn("LocalVideoStickyGridAdapter", "startSelectedAnimation url = " + url);

		// Runs later from the grid's message queue, after work already queued there, such as a
		// pending layout.
		gridView.post(new Runnable() {
			@Override
			public void run() {
				doStartSelectedAnimation(url);
			}
		});
	}

	private void doStartSelectedAnimation(final String url) {
		AppLog.warn("LocalVideoStickyGridAdapter", "doStartSelectedAnimation url = " + url);

		// Checks only attached children whose tag is a video holder; other children are skipped.
		for (int i = 0; i < gridView.getChildCount(); i++) {
			View child = gridView.getChildAt(i);
			Object tag = child.getTag();
			if (!(tag instanceof LocalVideoViewHolder)) {
				AppLog.warn("LocalVideoStickyGridAdapter",
					"startSelectedAnimation child.getTag() not instanceof ViewHolder");
				continue;
			} else {
				AppLog.warn("LocalVideoStickyGridAdapter",
					"startSelectedAnimation child.getTag() is instanceof ViewHolder");
			}
			LocalVideoViewHolder container = (LocalVideoViewHolder) child.getTag();
			boolean isSame = container.matchesPath(url);
			if (isSame) {
				// A partly visible cell counts as visible and is animated in place.
				boolean isChildVisiable = child.getLocalVisibleRect(new Rect());
				AppLog.warn("LocalVideoStickyGridAdapter", "startSelectedAnimation isChildVisiable = " + isChildVisiable);
				if (isChildVisiable) {
					container.showSelectAnimation();
					return;
				}
			}
		}
		// With no visible match, stores the path and scrolls there so getView plays the animation
		// on bind. An index of -1 does nothing.
		int index = findItemIndex(url);
		if (index >= 0) {
			pendingAnimationPath = url;
			gridView.setSelection(index);
		}
	}

	public int findItemIndex(String url) {
		// Returns -1 for a null or empty list and for a null or empty url.
		if (videoList == null || videoList.getCount() <= 0 || TextUtils.isEmpty(url)) {
			return -1;
		}

		for (int i = 0; i < videoList.getCount(); i++) {
			// An exception from one entry is logged and skipped, so the search goes on.
			try {
				if (videoList.get(i).getPath().equals(url)) {
					return i;
				}
			} catch (Throwable t) {
				AppLog.warnWithTrace("LocalVideoStickyGridAdapter", "onItemDeleted", t);
			}

		}
		return -1;
	}
}
