package com.qihoo.dr.utils.list;

import android.view.View;

import com.qihoo.dr.utils.visibility.item.ListItemData;
import com.qihoo.dr.utils.visibility.item.VisibleItem;
import com.qihoo.dr.utils.visibility.listview.ListAccessor;

import java.util.List;

/**
 * Keeps one item of a list active: the most visible of the rows on screen. When another row
 * becomes the most visible, the listener deactivates the old item and activates the new one.
 */
public class ItemActivationTracker<T extends VisibleItem> {

    public interface Listener<T> {
        void activateItem(T item, View view, int position);

        void deactivateItem(T item, View view, int position);
    }

    private final Listener<T> listener;
    private final List<? extends T> items;
    private final ListItemData current = new ListItemData();

    public ItemActivationTracker(Listener<T> listener, List<? extends T> items) {
        this.listener = listener;
        this.items = items;
    }

    /** Finds the most visible row on screen and makes its item the active one. */
    public void update(ListAccessor list) {
        int headers = list.getHeaderViewsCount();
        int firstPosition = list.getFirstVisiblePosition();
        ListItemData best = null;
        int bestPercents = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            ListItemData data = new ListItemData().setIndexAndView(firstPosition + i, list.getChildViewAt(i));
            int percents = data.computeVisibilityPercents(items, headers);
            if (percents > bestPercents) {
                best = data;
                bestPercents = percents;
            }
        }
        boolean changed = best != null && (best.getIndexInAdapter() != current.getIndexInAdapter()
                || best.getView() != current.getView());
        current.setMostVisibleItemChanged(changed);
        if (!changed) {
            return;
        }
        if (current.isAvailable()) {
            T old = itemAt(current.getIndexInAdapter() - headers);
            if (old != null) {
                listener.deactivateItem(old, current.getView(), current.getIndexInAdapter());
            }
        }
        current.setIndexAndView(best.getIndexInAdapter(), best.getView());
        listener.activateItem(items.get(best.getIndexInAdapter() - headers), best.getView(), best.getIndexInAdapter());
    }

    private T itemAt(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }
}
