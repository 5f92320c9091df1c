package com.qihoo.dr.utils.ui.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.qihoo.dr.utils.AppLog;

/**
 * A ViewPager of zoomable photos. A pinch that ends with one finger lifted can hand the pager a
 * pointer index it no longer knows; that touch is dropped instead of crashing the pager.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            AppLog.warnWithTrace("HackyViewPager", "onInterceptTouchEvent", e);
            return false;
        }
    }
}
