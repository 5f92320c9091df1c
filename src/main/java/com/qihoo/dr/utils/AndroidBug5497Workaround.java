/*
 * Resizes an activity's content view to the visible part of its window, so layout follows the
 * on-screen keyboard. The constructor hooks a global layout listener onto the content view. On
 * each layout pass, possiblyResizeContent compares the bottom of the visible frame with
 * usableHeightPrevious and writes any new value into the view's layout height. Every step catches
 * Throwable and logs it.
 */
package com.qihoo.dr.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class AndroidBug5497Workaround {
    // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private View contentView;
    /**
     * Starts at 0, so the first layout pass with a nonzero frame bottom always applies a height.
     */
    private int usableHeightPrevious;
    private ViewGroup.LayoutParams contentLayoutParams;

    private AndroidBug5497Workaround(Activity activity) {
        if (activity != null) {
            try {
                contentView = activity.findViewById(android.R.id.content);
                contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        possiblyResizeContent();
                    }
                });
                contentLayoutParams = contentView.getLayoutParams();
            } catch (Throwable e) {
                AppLog.warnWithTrace("AndroidBug5497Workaround2", "AndroidBug5497Workaround2", e);
            }
        }
    }

    private void possiblyResizeContent() {
        try {
            int usableHeightSansKeyboard = computeUsableHeight();
            // The equality check ends the cycle: requestLayout triggers another global layout,
            // which then finds the same value and does nothing.
            if (usableHeightSansKeyboard != usableHeightPrevious) {
                contentLayoutParams.height = usableHeightSansKeyboard;
                contentView.requestLayout();
                usableHeightPrevious = usableHeightSansKeyboard;
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace("AndroidBug5497Workaround2", "AndroidBug5497Workaround2", e);
        }
    }

    /**
     * Uses the visible frame's bottom edge in window coordinates, not its height; on failure it
     * returns the previous value so no resize happens.
     */
    private int computeUsableHeight() {
        try {
            Rect r = new Rect();
            contentView.getWindowVisibleDisplayFrame(r);
            return (r.bottom);
        } catch (Throwable e) {
            AppLog.warnWithTrace("AndroidBug5497Workaround2", "AndroidBug5497Workaround2", e);
            return usableHeightPrevious;
        }
    }
}
