/*
 * Feeds a list of local photos to a sticky-header grid, grouping cells by each photo's section and
 * labelling each header with that photo's formatted time. The constructor registers the adapter as
 * the grid's click and long-click listener. A long click turns on selection mode; after that, each
 * click toggles the photo's checked flag, updates the cell's check box and overlay, and reports
 * the running count to PhotoGridListener. Outside selection mode, a click passes the photo's path
 * and the cell's thumbnail view to the listener. startSelectedAnimation animates a photo's cell at
 * once if it is visible. Otherwise it scrolls to the photo and leaves pendingAnimationPath set, so
 * getView plays the animation when it binds that photo.
 */
package com.qihoo.dr.adapter;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.qihoo.drive.R;
import com.qihoo.dr.pojo.LocalPhoto;
import com.qihoo.dr.pojo.LocalPhotoList;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.ItemSizeUtils;
import com.qihoo.dr.utils.fresco.FrescoUtils;
import com.qihoo.dr.utils.fresco.ThumbDraweeView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

public class LocalPhotoStickyGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{

    private android.content.Context context = null;
    private android.view.LayoutInflater inflater = null;
    private LocalPhotoList photoList = null;
    private boolean selectionMode = false;
    /**
     * Running count of checked photos. selectAll and deselectAll reset it, and each single toggle
     * moves it by one. It is never recounted from the list, so it matches the checked flags only
     * while every check change goes through this adapter.
     */
    private int selectedCount = 0;
    private PhotoGridListener listener = null;
    /**
     * Path of the cell that should animate when it is next bound. It is set only when the target
     * is off screen, and the first matching getView clears it, so the animation plays once.
     */
    private String pendingAnimationPath;
    private GridView gridView;
    /**
     * Computed on the first getView and then reused for every cell. Every cell is therefore
     * requested at the same pixel size, derived from the grid, the spacing and the first cell's
     * padding.
     */
    private ItemSizeUtils.ItemSize thumbnailSize;

    public LocalPhotoStickyGridAdapter(android.content.Context context, LocalPhotoList photos, GridView gridView,
                                       PhotoGridListener listener)
    {
        this.context = context;
        this.photoList = photos;
        this.inflater = android.view.LayoutInflater.from(context);
        this.listener = listener;
        // Clicks are routed here as soon as the adapter is constructed, before it is attached to
        // the grid.
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        this.gridView = gridView;
    }

    public static class LocalPhotoHeaderHolder
    {
        public android.widget.TextView headerText;
    }

    public static class LocalPhotoViewHolder extends ThumbnailGridAdapter.AbstractViewHolder
    {
        public ThumbDraweeView thumbnail;
        private android.widget.RadioButton checkBox;
        private LocalPhoto photo;

        /**
         * Returns false for a holder with no photo bound yet. It also returns false when getPath
         * or equals throws; the exception is logged and not rethrown.
         */
        public boolean matchesPath(String path)
        {
            if (photo == null)
            {
                return false;
            }
            try
            {
                return photo.getPath().equals(path);
            }
            catch (Throwable t)
            {
                AppLog.warnWithTrace("LocalPhotoStickyGridAdapter", "isSame", t);
            }

            return false;
        }
    }

    public interface PhotoGridListener
    {
        void loadThumbnail(String url, ThumbDraweeView imageView);

        void onSelectionChanged(int selectedCount);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        AppLog.warn("LocalPhotoStickyGridAdapter", "onItemClick" + " group=" + parent.getTag()
                + " pos=" + position);
        // Ignores positions outside the current list, so a click that arrives after items were
        // removed does nothing.
        if (photoList == null || position < 0 || position >= photoList.getCount())
        {
            return;
        }
        LocalPhoto item = photoList.get(position);
        if (item == null)
        {
            return;
        }
        if (selectionMode)
        {
            // Flips the flag and moves the count by one, so the listener sees, for example, 3
            // become 4 on a select and 3 become 2 on a deselect.
            boolean toSelected = !item.isChecked();
            item.setChecked(toSelected); // toggle it.
            if (toSelected)
                increaseSelectedCount();
            else
                decreaseSelectedCount();

            LocalPhotoViewHolder container = (LocalPhotoViewHolder) view.getTag();
            // Looks the check box up again from the clicked view and stores it in the holder
            // before updating it directly, so the change shows without rebinding the grid.
            container.checkBox = (android.widget.RadioButton) view.findViewById(R.id.check_item);
            container.checkBox.setChecked(toSelected);
            if (toSelected)
            {
                container.thumbnail.setOverlayColor(R.color.overlay_color);
            }
            else
            {
                container.thumbnail.setOverlayColor(R.color.transparent);
            }
        }
        else
        {
            // Outside selection mode, the recycled cell's holder supplies the thumbnail view that
            // the listener receives together with the photo path.
            LocalPhotoViewHolder container = (LocalPhotoViewHolder) view.getTag();
            listener.loadThumbnail(item.getPath(), container.thumbnail);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        AppLog.warn("LocalPhotoStickyGridAdapter", "onItemLongClick" + " group=" + parent.getTag()
                + " pos=" + position);
        if (photoList == null || position < 0 || position >= photoList.getCount())
        {
            return false;
        }

        // Selection mode is entered before the item is checked, so even a null item switches the
        // grid into selection mode and shows every check box.
        setSelectionMode(true);

        LocalPhoto item = photoList.get(position);
        if (item == null)
        {
            return true;
        }

        // An already checked photo is left unchanged, so a repeated long press does not add to the
        // count twice.
        if (!item.isChecked())
        {
            item.setChecked(true);
            increaseSelectedCount();

            LocalPhotoViewHolder container = (LocalPhotoViewHolder) view.getTag();
            container.checkBox = (android.widget.RadioButton) view.findViewById(R.id.check_item);
            container.checkBox.setChecked(true);
            container.thumbnail.setOverlayColor(R.color.overlay_color);
        }

        // Returning true marks the long press as consumed, so the grid does not also deliver a
        // click for it.
        return true;
    }

    @Override
    public int getCount()
    {
        return photoList.getCount();
    }

    @Override
    public Object getItem(int position)
    {
        return photoList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids equal positions, so an item's id changes whenever items before it are removed or
        // added.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        AppLog.warn("LocalPhotoStickyGridAdapter", "getView position = " + position);

        // An out-of-range position returns the recycled view as it is, which may be null.
        if (position < 0 || position >= photoList.getCount())
        {
            return convertView;
        }

        LocalPhotoViewHolder container = null;
        final LocalPhoto item = photoList.get(position);
        final String path = item.getPath();
        // A new cell is inflated and its views are looked up once into a holder stored as the tag.
        // Recycled cells reuse that holder.
        if (convertView == null)
        {
            container = new LocalPhotoViewHolder();
            convertView = inflater.inflate(R.layout.local_photo_tumbnail_grid_item, parent, false);

            container.thumbnail = (ThumbDraweeView) convertView
                    .findViewById(R.id.imageView_thumbnail);
            container.checkBox = (android.widget.RadioButton) convertView
                    .findViewById(R.id.check_item);
            container.thumbnailLayout = convertView
                    .findViewById(R.id.thumbnail_layout);
            container.selectAnimationView = convertView.findViewById(R.id.select_animation_view);

            convertView.setTag(container);
        }
        else
        {
            container = (LocalPhotoViewHolder) convertView.getTag();
        }
        // Rebinding the photo and position on every call keeps matchesPath and
        // doStartSelectedAnimation in line with what the cell currently shows.
        container.photo = item;
        container.position = position;

        if (thumbnailSize == null)
        {
            thumbnailSize = ItemSizeUtils.computeGridItemSize(
                    gridView, container.thumbnail.getResources()
                            .getDimensionPixelSize(R.dimen.photo_gridview_horizontal_spacing),
                    container.thumbnail.getAspectRatio());

            // Removes the thumbnail layout's horizontal padding from the computed width, then
            // recomputes the height from the aspect ratio. For example, a width of 300 with 8 px
            // of padding on each side becomes 284 before the height is derived.
            thumbnailSize.itemWidth -= container.thumbnailLayout.getPaddingLeft()
                    + container.thumbnailLayout.getPaddingRight();
            thumbnailSize.computeHeight(container.thumbnail.getAspectRatio());
        }
        container.thumbnail.setTag(path);
        container.thumbnail.setImageURIWithSize(FrescoUtils.toFileUri(path),
                thumbnailSize.itemWidth, thumbnailSize.itemHeight);

        // The check box is shown only when showChecked is set, and setSelectionMode sets or clears
        // that flag on every photo.
        container.checkBox.setVisibility(item.isShowChecked() ? View.VISIBLE : View.GONE);
        container.checkBox.setChecked(item.isChecked());

        if (item.isChecked())
        {
            container.thumbnail.setOverlayColor(R.color.overlay_color);
        }
        else
        {
            container.thumbnail.setOverlayColor(R.color.transparent);
        }

        // The first cell bound with the pending path takes the animation and clears the path.
        // Every other bound cell hides its animation, so a recycled view never keeps an animation
        // from its previous photo.
        if (!TextUtils.isEmpty(pendingAnimationPath))
        {
            boolean isSame = container.matchesPath(pendingAnimationPath);
            if (isSame)
            {
                pendingAnimationPath = null;
                container.showSelectAnimation();
            }
            else
            {
                container.hideSelectAnimation();
            }
        }
        else
        {
            container.hideSelectAnimation();
        }

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent)
    {
        LocalPhotoHeaderHolder holder = null;
        if (convertView == null)
        {
            holder = new LocalPhotoHeaderHolder();
            convertView = inflater.inflate(R.layout.header, parent, false);
            holder.headerText = (android.widget.TextView) convertView.findViewById(R.id.header);
            convertView.setTag(holder);
        }
        else
        {
            holder = (LocalPhotoHeaderHolder) convertView.getTag();
        }

        // For a position past the end, the header keeps whatever text its recycled view had.
        if (photoList.getCount() > position)
        {
            holder.headerText.setText(photoList.get(position)
                    .getFormatTime(convertView.getContext()));
        }

        return convertView;
    }

    @Override
    public long getHeaderId(int position)
    {
        // Adjacent positions with the same section value share one header.
        return photoList.get(position).getSection();
    }

    public boolean isSelectionMode()
    {
        return selectionMode;
    }

    public void setSelectionMode(boolean mode)
    {
        // Does nothing when the mode is unchanged, so repeated long presses do not refresh the
        // grid.
        if (selectionMode != mode)
        {
            this.selectionMode = mode;
            for (int i = 0; i < photoList.getCount(); i++)
            {
                photoList.get(i).setShowChecked(this.selectionMode);
            }

            // Leaving selection mode clears every check through deselectAll, which also resets the
            // count and notifies. Entering selection mode only refreshes the grid so the check
            // boxes appear.
            if (!selectionMode)
            {
                deselectAll();
            }
            else
            {
                notifyDataSetChanged();
            }
        }
    }

    public void selectAll()
    {
        for (int i = 0; i < photoList.getCount(); i++)
        {
            LocalPhoto item = photoList.get(i);
            item.setChecked(true);
        }
        // The count is set to the list size directly, so an empty list reports 0.
        selectedCount = photoList.getCount();
        listener.onSelectionChanged(selectedCount);
        notifyDataSetChanged();
    }

    public void deselectAll()
    {
        for (int i = 0; i < photoList.getCount(); i++)
        {
            LocalPhoto item = photoList.get(i);
            item.setChecked(false);
        }
        selectedCount = 0;
        listener.onSelectionChanged(selectedCount);
        notifyDataSetChanged();
    }

    /**
     * Each call notifies the listener, so callers must pair it with exactly one checked-flag
     * change.
     */
    void increaseSelectedCount()
    {
        selectedCount += 1;
        listener.onSelectionChanged(selectedCount);
    }

    void decreaseSelectedCount()
    {
        selectedCount -= 1;
        listener.onSelectionChanged(selectedCount);
    }

    /**
     * 删除选中的照片
     */
    public void deleteSelected()
    {
        // Delegates to the list. It neither resets selectedCount nor calls notifyDataSetChanged.
        photoList.deleteAllSelect();
    }

    public void removeItem(String path)
    {
        photoList.onItemDeleted(path);
        notifyDataSetChanged();
    }

    public void removeNotExistItems()
    {
        photoList.removeNotExistItem();
    }

    /**
     * Returns true regardless of what the list did with the path.
     */
    public boolean addFile(String path)
    {
        photoList.onAddFile(context, path);
        notifyDataSetChanged();
        return true;
    }

    public void startSelectedAnimation(final String url)
    {

        AppLog.warn("LocalPhotoStickyGridAdapter", "startSelectedAnimation url = " + url);

        // Posting defers the search until the grid's message queue reaches it, after work already
        // queued there, such as a pending layout.
        gridView.post(new Runnable()
        {
            @Override
            public void run()
            {
                doStartSelectedAnimation(url);
            }
        });
    }

    private void doStartSelectedAnimation(final String url)
    {
        AppLog.warn("LocalPhotoStickyGridAdapter", "doStartSelectedAnimation url = " + url);

        // Scans only the attached children. Children whose tag is not a photo holder, such as
        // headers, are skipped.
        for (int i = 0; i < gridView.getChildCount(); i++)
        {
            View child = gridView.getChildAt(i);
            Object tag = child.getTag();
            if (!(tag instanceof LocalPhotoViewHolder))
            {
                AppLog.warn("LocalPhotoStickyGridAdapter",
                        "startSelectedAnimation child.getTag() not instanceof ViewHolder");
                continue;
            }
            else
            {
                AppLog.warn("LocalPhotoStickyGridAdapter",
                        "startSelectedAnimation child.getTag() is instanceof ViewHolder");
            }
            LocalPhotoViewHolder container = (LocalPhotoViewHolder) child.getTag();
            boolean isSame = container.matchesPath(url);
            if (isSame)
            {
                // getLocalVisibleRect returns true when any part of the child is on screen, so a
                // partly visible cell is animated in place.
                boolean isChildVisiable = child.getLocalVisibleRect(new Rect());
                AppLog.warn("LocalPhotoStickyGridAdapter", "startSelectedAnimation isChildVisiable = " + isChildVisiable);
                if (isChildVisiable)
                {
                    container.showSelectAnimation();
                    return;
                }
            }
        }
        // With no visible match, records the path and scrolls to the photo, and getView plays the
        // animation when it binds it. A path not in the list (index -1) does nothing.
        int index = findItemIndex(url);
        if (index >= 0)
        {
            pendingAnimationPath = url;
            gridView.setSelection(index);
        }

    }

    public int findItemIndex(String url)
    {
        // Returns -1 for a null or empty list and for a null or empty url.
        if (photoList == null || photoList.getCount() <= 0 || TextUtils.isEmpty(url))
        {
            return -1;
        }
        for (int i = 0; i < photoList.getCount(); i++)
        {
            // An exception from one entry is logged and skipped, so the search continues with the
            // remaining entries.
            try
            {
                if (photoList.get(i).getPath().equals(url))
                {
                    return i;
                }
            }
            catch (Throwable t)
            {
                AppLog.warnWithTrace("LocalPhotoStickyGridAdapter", "findItem", t);
            }

        }
        return -1;
    }

}
