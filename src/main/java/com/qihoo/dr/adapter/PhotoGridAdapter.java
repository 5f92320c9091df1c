/*
 * Backs a sticky-header photo grid in which each PhotoDataListItem becomes a thumbnail cell, and
 * items with equal section values share one header. The constructor registers the adapter as the
 * grid's click and long-click listener. A long press reports selection to the listener and checks
 * the item. A plain tap either toggles the check in selection mode or passes the thumbnail and uri
 * to the listener. selectedCount is kept beside the items' checked flags, and each change to it is
 * reported through onSelectedCountChanged. startSelectedAnimation animates the visible cell whose
 * item matches a uri; otherwise it scrolls there and leaves pendingUrl for getView to consume when
 * that cell is bound.
 */
package com.qihoo.dr.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.qihoo.drive.DrApplication;
import com.qihoo.drive.R;
import com.qihoo.dr.pojo.PhotoDataListItem;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.ItemSizeUtils;
import com.qihoo.dr.utils.fresco.ThumbDraweeView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.List;

public class PhotoGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, StickyGridHeadersSimpleAdapter {
    /**
     * Callbacks to the hosting screen for a tap outside selection mode, a long press, and every
     * change of the selected count.
     */
    public interface PhotoSelectionListener {
        void onItemSelected(String thumbnail, String url);

        void onLongSelectStateChanged(boolean selected);

        void onSelectedCountChanged(int selectedCount);
    }

    public static class PhotoGridHeaderHolder {
        public TextView label;
    }

    /**
     * Keeps the cell's views and the item currently bound to it; thumbnailLayout,
     * selectAnimationView and position come from the base holder.
     */
    public static class PhotoGridItemHolder extends ThumbnailGridAdapter.AbstractViewHolder {
        private RadioButton checkBox;
        private TextView sizeText;
        private TextView timeText;
        private ThumbDraweeView thumbnail;
        private PhotoDataListItem item;

        /**
         * A holder with no bound item gives false, and so does any exception while reading or
         * comparing the uri, such as a null item uri.
         */
        public boolean matchesUri(String uri) {
            if (item == null) {
                return false;
            }
            try {
                return item.getUri().equals(uri);
            } catch (Throwable e) {
                AppLog.warnWithTrace("PhotoStickyGridAdapter", "isSame", e);
                return false;
            }
        }
    }

    private LayoutInflater inflater;
    /**
     * Computed on the first bind that has a thumbnail, then reused for every later cell; it stays
     * null until then.
     */
    private ItemSizeUtils.ItemSize imageSizeInfo;
    /**
     * The list is held by reference, so changes the caller makes to it show up here once
     * notifyDataSetChanged is called.
     */
    private List<PhotoDataListItem> items;
    private PhotoSelectionListener listener;
    private boolean selectionMode = false;
    /**
     * Kept up to date step by step by taps, selectAll and deselectAll; it is never recounted from
     * the items' flags.
     */
    private int selectedCount = 0;
    private GridView gridView;

    public PhotoGridAdapter(Context context, List<PhotoDataListItem> items,
                            GridView gridView, PhotoSelectionListener listener) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        this.gridView = gridView;
    }


    @Override
    public long getHeaderId(int position) {
        // The sticky-header grid groups positions by this id, and the label for a group comes from
        // getHeaderView at that position.
        long sectionId = items.get(position).getSection();
        AppLog.warn("PhotoStickyGridAdapter", "getHeaderId position=" + position + " headerID=" + sectionId);
        return sectionId;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        AppLog.warn("PhotoStickyGridAdapter", "onItemClick group=" + adapterView.getTag() + " pos=" + position);
        // Ignores positions that no longer fit the list, for example after the data changed under
        // a pending click.
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }
        PhotoDataListItem item = items.get(position);
        if (item != null) {
            // In selection mode only the tapped cell's checkbox and overlay are updated, without
            // refreshing the whole grid.
            if (selectionMode) {
                boolean checked = !item.isChecked();
                item.setChecked(checked);
                if (checked) {
                    incrementSelectedCount();
                } else {
                    decrementSelectedCount();
                }
                PhotoGridItemHolder holder = (PhotoGridItemHolder) view.getTag();
                holder.checkBox = (RadioButton) view.findViewById(R.id.check_item);
                holder.checkBox.setChecked(checked);
                // Checked thumbnails get the overlay colour and unchecked ones a transparent
                // overlay; both are passed as colour resource ids.
                holder.thumbnail.setOverlayColor(checked ? R.color.overlay_color : R.color.transparent);
            } else {
                if (listener != null) {
                    listener.onItemSelected(item.getThumbnail(), item.getUri());
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        AppLog.warn("PhotoStickyGridAdapter", "onItemLongClick group=" + adapterView.getTag() + " pos=" + position);
        if (items == null || position < 0 || position >= items.size()) {
            return false;
        }
        // Reported on every valid long press, even for an already checked item; the adapter's own
        // selectionMode is changed only by setSelectionMode.
        if (listener != null) {
            listener.onLongSelectStateChanged(true);
        }
        PhotoDataListItem item = items.get(position);
        if (item != null) {
            // An item that is already checked is left alone, so a repeated long press does not
            // count it twice.
            if (!item.isChecked()) {
                item.setChecked(true);
                incrementSelectedCount();
                PhotoGridItemHolder holder = (PhotoGridItemHolder) view.getTag();
                holder.checkBox = (RadioButton) view.findViewById(R.id.check_item);
                holder.checkBox.setChecked(true);
                holder.thumbnail.setOverlayColor(R.color.overlay_color);
            }
        }
        // Returning true consumes the long press, so no click event follows it.
        return true;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View view, final ViewGroup viewGroup) {
        // An out-of-range position returns the given view unchanged, which may be null.
        if (position < 0 || position >= items.size()) {
            return view;
        }
        PhotoDataListItem item = items.get(position);
        // Only new cells are inflated and have their child views looked up; recycled cells reuse
        // the holder stored in their tag.
        if (view == null) {
            PhotoGridItemHolder holder = new PhotoGridItemHolder();
            view = inflater.inflate(R.layout.online_photo_tumbnail_grid_item, viewGroup, false);
            holder.thumbnail = (ThumbDraweeView) view.findViewById(R.id.imageView_thumbnail);
            holder.checkBox = (RadioButton) view.findViewById(R.id.check_item);
            holder.sizeText = (TextView) view.findViewById(R.id.textView_size);
            holder.timeText = (TextView) view.findViewById(R.id.textView_Time);
            holder.thumbnailLayout = view.findViewById(R.id.thumbnail_layout);
            holder.selectAnimationView = view.findViewById(R.id.select_animation_view);
            view.setTag(holder);
        }

        PhotoGridItemHolder holder = (PhotoGridItemHolder) view.getTag();
        // Recording the bound item lets matchesUri find this cell by uri later.
        holder.item = item;
        holder.position = position;

        // 如果是j501机型，并且缩略图为空，就用原图的Url作为缩略图
        if (TextUtils.isEmpty(item.getThumbnail()) && DrApplication.getInstance().isJ501Model()) {
            item.setThumbnail(item.getUri());
        }

        // A null thumbnail skips image loading, but the rest of the cell is still bound.
        String uri = item.getThumbnail();
        AppLog.warn("PhotoStickyGridAdapter", "getView " + item + " uri = " + uri + " name = " + item.getName());
        if (uri != null) {
            holder.thumbnail.setTag(uri);
            // The width is derived from the grid, its horizontal spacing and the thumbnail aspect
            // ratio, then reduced by thumbnail_layout's padding. For example, 300 minus paddings
            // of 8 and 8 gives 284. The height is then recomputed from the narrower width so the
            // ratio holds.
            if (imageSizeInfo == null) {
                imageSizeInfo = ItemSizeUtils.computeGridItemSize(gridView, holder.thumbnail.getResources().
                        getDimensionPixelSize(R.dimen.photo_gridview_horizontal_spacing), holder.thumbnail.getAspectRatio());
                imageSizeInfo.itemWidth -= (holder.thumbnailLayout.getPaddingLeft() + holder.thumbnailLayout.getPaddingRight());
                imageSizeInfo.computeHeight(holder.thumbnail.getAspectRatio());
            }
            holder.thumbnail.setImageURIWithSize(Uri.parse(uri), imageSizeInfo.itemWidth ,imageSizeInfo.itemHeight);
        }
        // Checkbox visibility, check state and overlay are reset on every bind because a recycled
        // cell still shows its previous item.
        holder.checkBox.setVisibility(!isSelectionMode() ? View.GONE : View.VISIBLE);
        holder.checkBox.setChecked(item.isChecked());
        holder.thumbnail.setOverlayColor(item.isChecked() ? R.color.overlay_color : R.color.transparent);
        holder.sizeText.setText(item.getSize());
        holder.timeText.setText(item.getTimeOfDay());

        // play the pending selection animation once its item has been bound
        if (!TextUtils.isEmpty(pendingUrl)){
            if (holder.matchesUri(pendingUrl)){
                pendingUrl = null;
                holder.showSelectAnimation();
            } else {
                holder.hideSelectAnimation();
            }
        } else {
            holder.hideSelectAnimation();
        }

        return view;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        PhotoGridHeaderHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new PhotoGridHeaderHolder();
            convertView = this.inflater.inflate(R.layout.header, parent, false);
            viewHolder.label = (TextView) convertView.findViewById(R.id.header);
            convertView.setTag(viewHolder);
            AppLog.warn("PhotoStickyGridAdapter", "getHeaderId position=" + position + " convertView=" + convertView);
        } else {
            viewHolder = (PhotoGridHeaderHolder) convertView.getTag();
            AppLog.warn("PhotoStickyGridAdapter", "getHeaderId position=" + position + " convertView=" + convertView);
        }

        // The label is built from the item at this position, so any item of the section yields the
        // same header text.
        viewHolder.label.setText(items.get(position).getFormatTime(convertView.getContext()));

        return convertView;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Does nothing when the mode is unchanged. Leaving selection mode clears every check and the
     * count through deselectAll, which also refreshes; entering it only refreshes so the
     * checkboxes appear.
     */
    public void setSelectionMode(boolean mode) {
        if (selectionMode != mode) {
            selectionMode = mode;
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setShowChecked(selectionMode);
            }
            if (!selectionMode) {
                deselectAll();
            } else {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * The count is set to the list size directly instead of being counted, and the whole grid is
     * redrawn.
     */
    public void selectAll() {
        for (PhotoDataListItem listItem : items) {
            listItem.setChecked(true);
        }
        selectedCount = items.size();
        listener.onSelectedCountChanged(selectedCount);
        notifyDataSetChanged();
    }

    /**
     * Resets and reports the counter only; the items' checked flags keep their values.
     */
    public void resetSelectedCount() {
        selectedCount = 0;
        listener.onSelectedCountChanged(selectedCount);
    }

    public void deselectAll() {
        for (PhotoDataListItem listItem : items) {
            listItem.setChecked(false);
        }
        selectedCount = 0;
        listener.onSelectedCountChanged(selectedCount);
        notifyDataSetChanged();
    }

    /**
     * Each single-step change is reported right away, so the listener always sees the current
     * count.
     */
    void incrementSelectedCount() {
        ++selectedCount;
        listener.onSelectedCountChanged(selectedCount);
    }

    void decrementSelectedCount() {
        --selectedCount;
        listener.onSelectedCountChanged(selectedCount);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        AppLog.warn("PhotoStickyGridAdapter", "notifyDataSetChanged size=" + items.size());
    }

    /**
     * Posting runs the search later on the grid's UI thread rather than inside the caller's
     * current work.
     */
    public void startSelectedAnimation(final String url) {
        AppLog.warn("PhotoStickyGridAdapter", "startSelectedAnimation url = " + url);
        gridView.post(new Runnable() {
            @Override
            public void run() {
                doStartSelectedAnimation(url);
            }
        });
    }

    /**
     * Uri whose cell should animate once bound; set when the item is off screen and cleared by
     * getView when a cell matches it.
     */
    private String pendingUrl;

    /**
     * Scans only the grid's current child views; children whose tag is not an item holder, such as
     * headers, are skipped. A matching child that is entirely clipped does not stop the scan.
     */
    private void doStartSelectedAnimation(String uri) {
        AppLog.warn("PhotoStickyGridAdapter", "doStartSelectedAnimation url = " + uri);
        for (int i = 0; i < gridView.getChildCount(); i++) {
            View child = gridView.getChildAt(i);
            if (child.getTag() instanceof PhotoGridItemHolder) {
                AppLog.warn("PhotoStickyGridAdapter", "startSelectedAnimation child.getTag() is instanceof ViewHolder");
                PhotoGridItemHolder holder = (PhotoGridItemHolder) child.getTag();
                if (holder.matchesUri(uri)) {
                    //判断该itemview是否在可视范围内
                    boolean local = child.getLocalVisibleRect(new Rect());
                    AppLog.warn("PhotoStickyGridAdapter", "startSelectedAnimation isChildVisiable = "+ local);
                    if (local) {
                        holder.showSelectAnimation();
                        return;
                    }
                }
            } else {
                AppLog.warn("PhotoStickyGridAdapter", "startSelectedAnimation child.getTag() not instanceof ViewHolder");
            }
        }
        // not visible yet: scroll to it and animate when its view is bound
        int position = findItemPosition(uri);
        // When the uri is not found, or is empty, nothing scrolls and no pending animation is
        // stored.
        if (position >= 0) {
            pendingUrl = uri;
            gridView.setSelection(position);
        }
    }

    /**
     * Linear scan that returns the first matching index; for example, uris [a, b, b] and "b" give
     * 1. An empty list or empty uri gives -1, and an item whose uri comparison throws is logged
     * and skipped.
     */
    public int findItemPosition(String uri) {
        if (items == null || items.size() <= 0) {
            return -1;
        }
        if (TextUtils.isEmpty(uri)) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            try {
                if (items.get(i).getUri().equals(uri)) {
                    return i;
                }
            } catch (Throwable e) {
                AppLog.warnWithTrace("PhotoStickyGridAdapter", "findItem", e);
            }
        }
        return -1;
    }
}
