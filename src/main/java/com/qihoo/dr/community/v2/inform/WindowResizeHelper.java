/*
 * Shrinks the activity's content view to the visible window area when a large part of the window
 * is covered, and restores full height otherwise. attach creates a helper that listens to global
 * layout passes on the first child of android.R.id.content. Each pass compares the visible display
 * frame height with the root view height and resizes the child's layout params when that height
 * changed.
 */
package com.qihoo.dr.community.v2.inform;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * resize the window so that we can see the input box when keyboard is opened
 */
public class WindowResizeHelper {

    private View contentView;
    private FrameLayout.LayoutParams contentParams;
    private int lastVisibleHeight;

    public static void attach(Activity activity) {
        new WindowResizeHelper(activity);
    }

    private WindowResizeHelper(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        // The listener holds a reference to this helper, which keeps it alive, so attach needs to
        // return nothing.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustContentHeight();
            }
        });
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private void adjustContentHeight() {
        int visibleHeight = getVisibleHeight();
        // The check skips passes where the visible height is unchanged, which also keeps the
        // requestLayout below from triggering endless resizes.
        if (visibleHeight != lastVisibleHeight) {
            int rootHeight = contentView.getRootView().getHeight();
            int heightDifference = rootHeight - visibleHeight;
            // A gap over a quarter of the root counts as the keyboard; e.g. root 1920 and visible
            // 1000 give a gap of 920, which is over 480, so height becomes 1000.
            if (heightDifference > (rootHeight / 4)) {
                // keyboard probably just became visible
                contentParams.height = rootHeight - heightDifference;
            } else {
                // keyboard probably just became hidden
                contentParams.height = rootHeight;
            }
            contentView.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }

    private int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // Height of the visible frame, which excludes the area covered by system bars or the
        // keyboard.
        return r.bottom - r.top;
    }
}
