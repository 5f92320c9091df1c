/*
 * ViewPager whose touch paging can be switched off. IllegalArgumentException from its touch
 * handling is logged and the event is treated as unhandled.
 */
package com.qihoo.dr.utils.ui;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.qihoo.dr.utils.AppLog;

public class CustomViewPager extends ViewPager {
    /**
     * When false, the pager neither intercepts nor consumes touches, so swiping does nothing while
     * setCurrentItem still changes pages from code.
     */
    private boolean SCROLL_ENABLED = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void setScrollEnabled(boolean scroll){
        SCROLL_ENABLED = scroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (SCROLL_ENABLED) {
            try {
                return super.onTouchEvent(event);
            } catch (IllegalArgumentException e) {
                AppLog.warnWithTrace("CustomViewPager", "super.onTouchEvent", e);
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture to the child views of the pages.
        if (SCROLL_ENABLED) {
            try {
                return super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException e) {
                AppLog.warnWithTrace("CustomViewPager", "super.onInterceptTouchEvent", e);
                return false;
            }
        }
        return false;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Returning null stores nothing for this view, so the framework has no saved page position
        // to restore after recreation.
        super.onSaveInstanceState();
        return null;
    }
}
