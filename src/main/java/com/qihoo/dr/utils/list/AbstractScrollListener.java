/*
 * Base list scroll listener that keeps the current and previous scroll state. Each state change
 * goes to a ScrollTracker built with this listener as its callback. Touch scrolls and flings call
 * the subclass hook onItemsScrolling, while idle only prints a debug line. onScrolled and the
 * ScrollTracker.Callback methods are left for subclasses to implement.
 */
package com.qihoo.dr.utils.list;

import static android.widget.AbsListView.OnScrollListener.SCROLL_STATE_FLING;
import static android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
import static android.widget.AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;

import com.qihoo.dr.utils.debug.DebugLog;
import com.qihoo.dr.utils.visibility.listview.ListAccessor;
import com.qihoo.dr.utils.visibility.listview.ScrollTracker;

public abstract class AbstractScrollListener implements OnScrollListener, ScrollTracker.Callback {

    private static final String TAG = AbstractScrollListener.class.getSimpleName();
    private final ScrollTracker scrollTracker;
    /**
     * Both states start at 0, the value of SCROLL_STATE_IDLE, so before the first change the list
     * reads as idle.
     */
    private int currentState;
    private int previousState;

    public AbstractScrollListener() {
        super();
        scrollTracker = new ScrollTracker(this);
    }

    protected int getCurrentState() {
        return this.currentState;
    }

    protected int getPreviousState() {
        return this.previousState;
    }

    /**
     * The old current state must be saved before it is overwritten: going from IDLE to FLING
     * leaves previous IDLE and current FLING.
     */
    protected void updateState(int scrollState) {
        this.previousState = this.currentState;
        this.currentState = scrollState;
    }

    @Override
    public void onScrollStateChanged(ListAccessor listview, int firstVisibleItem, int visibleItemCount, int scrollState) {

        // The state is updated first, so the tracker and onItemsScrolling already see the new
        // state through getCurrentState.
        updateState(scrollState);
        scrollTracker.trackScroll(listview, firstVisibleItem);

        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                DebugLog.Printer.print(TAG, "onScroll, SCROLL_STATE_IDLE.");
                break;

            case SCROLL_STATE_TOUCH_SCROLL:
                onItemsScrolling(listview);
                break;

            case SCROLL_STATE_FLING:
                onItemsScrolling(listview);
                break;
        }
    }

    protected abstract void onItemsScrolling(ListAccessor listview);

}
