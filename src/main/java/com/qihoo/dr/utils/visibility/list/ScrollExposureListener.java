package com.qihoo.dr.utils.visibility.list;

import com.qihoo.dr.utils.debug.DebugLog;
import com.qihoo.dr.utils.list.AbstractScrollListener;
import com.qihoo.dr.utils.list.ItemActivationTracker;
import com.qihoo.dr.utils.visibility.item.VisibleItem;
import com.qihoo.dr.utils.visibility.listview.ListAccessor;
import com.qihoo.dr.utils.visibility.listview.ScrollTracker.Direction;

import java.util.List;

/**
 * Scroll listener of a list of visible items: while the list scrolls, and when the screen is
 * checked, the most visible item is made the active (exposed) one.
 */
public class ScrollExposureListener extends AbstractScrollListener {
    private static final String TAG = ScrollExposureListener.class.getSimpleName();
    private final ItemActivationTracker<VisibleItem> tracker;

    public ScrollExposureListener(ItemActivationTracker.Listener<VisibleItem> listener, List<? extends VisibleItem> items) {
        tracker = new ItemActivationTracker<>(listener, items);
    }

    @Override
    public void onScrolled(ListAccessor list, int firstVisiblePosition, int lastVisiblePosition) {
        tracker.update(list);
    }

    @Override
    protected void onItemsScrolling(ListAccessor list) {
        tracker.update(list);
    }

    @Override
    public void onScrollDirectionChanged(Direction direction) {
        DebugLog.Printer.print(TAG, "onScrollDirectionChanged, " + direction);
    }
}
