/*
 * Compares each scroll report with the last one, kept in oldTop and oldFirstVisibleItem, to find
 * the direction, and calls the callback only when it differs from the last direction reported.
 */
package com.qihoo.dr.utils.visibility.listview;

import android.view.View;

/**
 * Works out from successive scroll reports whether the list moves up or down, and tells the
 * callback each time the direction changes.
 */
public class ScrollTracker {

    public enum Direction {
        UP, DOWN
    }

    public interface Callback {
        void onScrollDirectionChanged(Direction direction);
    }

    private final Callback callback;
    private int oldTop;
    private int oldFirstVisibleItem;
    private Direction oldDirection;

    public ScrollTracker(Callback callback) {
        this.callback = callback;
    }

    public void trackScroll(ListAccessor list, int firstVisibleItem) {
        View view = list.getChildViewAt(0);
        if (view == null) {
            return;
        }
        int top = view.getTop();
        Direction direction = null;
        if (firstVisibleItem == oldFirstVisibleItem) {
            // Same first item: a top that grew means the content moved down, reported as UP.
            if (top > oldTop) {
                direction = Direction.UP;
            } else if (top < oldTop) {
                direction = Direction.DOWN;
            }
        } else {
            direction = firstVisibleItem < oldFirstVisibleItem ? Direction.UP : Direction.DOWN;
        }
        oldTop = top;
        oldFirstVisibleItem = firstVisibleItem;
        // Starting from 0 and 0, a first report of item 0 at top 0 finds no direction and calls
        // nothing.
        if (direction != null && direction != oldDirection) {
            oldDirection = direction;
            callback.onScrollDirectionChanged(direction);
        }
    }
}
