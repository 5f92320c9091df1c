/*
 * Pager for the banner that passes the adapter its loop setting and, when looping, opens on a page
 * near the middle of the looped range. It reports the current page as a real index and drops all
 * touches while scrolling is locked.
 */
package com.qihoo.dr.community.convenientbanner.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.qihoo.dr.community.convenientbanner.adapter.PageAdapter;

/**
 * The banner's pager: starts in the middle of the looped pages and can be locked against
 * swiping.
 */
public class LoopViewPager extends ViewPager {
    private PageAdapter<?> pageAdapter;
    private boolean canScroll = true;

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PageAdapter<?> adapter, boolean canLoop) {
        this.pageAdapter = adapter;
        // Set before the adapter is attached and before isLooping is checked below.
        adapter.setCanLoop(canLoop);
        super.setAdapter(adapter);
        if (adapter.isLooping()) {
            // Starts on a multiple of the real count near the middle. For example, 3 real pages
            // and 300 in all give 3 * (300 / 3 / 2) = 150, leaving room to swipe either way.
            setCurrentItem(adapter.getRealCount() * (adapter.getCount() / adapter.getRealCount() / 2), false);
        }
    }

    /** The number of real pages. */
    public int getPageCount() {
        return pageAdapter == null ? 0 : pageAdapter.getRealCount();
    }

    public int getRealItem() {
        return pageAdapter == null ? 0 : pageAdapter.toRealPosition(getCurrentItem());
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With scrolling locked, touches are neither handled nor intercepted.
        return canScroll && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canScroll && super.onInterceptTouchEvent(ev);
    }
}
