/*
 * Tab strip that shows selection as progress: every tab up to the selected one is marked selected,
 * and later tabs are marked unselected. Selection changes are debounced. Each updateSelection
 * replaces any pending update with a new one posted 100 ms later on the main looper, so only the
 * last change in a burst applies. Detaching cancels the pending update.
 */
package com.qihoo.dr.utils.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo.dr.utils.AppLog;

public class ProgressTabStrip extends SlidingTabStrip {
    private Handler handler = new Handler(Looper.getMainLooper());
    private int pendingPosition;
    /**
     * Reads pendingPosition when it runs, not when it is posted, so it applies the latest
     * requested tab.
     */
    private Runnable pendingSelect = new Runnable() {
        @Override
        public void run() {
            doSetSelected(pendingPosition);
        }
    };

    public ProgressTabStrip(Context context) {
        super(context);
    }

    public ProgressTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelPendingSelect();
    }

    @Override
    protected void updateSelection(int prevSelected, int newSelected) {
        AppLog.info("ProgressTabStrip", "setSelected " + String.valueOf(prevSelected) + "--->" + newSelected);
        pendingPosition = newSelected;
        cancelPendingSelect();
        handler.postDelayed(pendingSelect, 100);
    }

    private void cancelPendingSelect() {
        try {
            handler.removeCallbacks(pendingSelect);
        } catch (Throwable e) {
            AppLog.warnWithTrace("ProgressTabStrip", "setSelected", e);
        }
    }

    private void doSetSelected(int newSelected) {
        AppLog.warn("ProgressTabStrip", "doSetSelected newSelected = " + newSelected);
        // With five children and newSelected 2, children 0 to 2 become selected and children 3 and
        // 4 unselected.
        for (int i = newSelected; i >= 0; --i) {
            View childAt = getChildAt(i);
            if (childAt != null)
                childAt.setSelected(true);
        }
        for (int i = newSelected + 1; i < getChildCount(); ++i) {
            View childAt = getChildAt(i);
            if (childAt != null)
                childAt.setSelected(false);
        }
        selectedIndex = newSelected;
    }

    @Override
    public View getChildAt(int index) {
        // Any failure in the parent lookup becomes null, and the loops in doSetSelected skip null
        // children.
        try {
            return super.getChildAt(index);
        } catch (Throwable e) {
            AppLog.warnWithTrace("ProgressTabStrip", "getChildAt", e);
        }
        return null;
    }
}
