/*
 * In VERTICAL mode, each touch event is remapped before ViewPager handles it. Its x and y are
 * swapped and scaled between width and height, so a vertical drag reaches ViewPager as a
 * horizontal one. In HORIZONTAL mode, events pass through unchanged.
 */
package com.qihoo.dr.appcommon.widget.carsflow;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that pages sideways (HORIZONTAL, the default) or up and down (VERTICAL: touch
 * moves are turned by swapping their x and y).
 */
public class OrientedViewPager extends ViewPager {

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    private Orientation orientation = Orientation.HORIZONTAL;

    public OrientedViewPager(Context context) {
        super(context);
    }

    public OrientedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    private MotionEvent turned(MotionEvent ev) {
        float w = getWidth();
        float h = getHeight();
        // The event is changed in place. For example, in a 400×800 view a touch at (100, 400)
        // becomes (400/800·400, 100/400·800) = (200, 200).
        ev.setLocation((ev.getY() / h) * w, (ev.getX() / w) * h);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (orientation == Orientation.HORIZONTAL) {
            return super.onInterceptTouchEvent(ev);
        }
        boolean intercepted = super.onInterceptTouchEvent(turned(ev));
        // Turning twice gives back the first point, (x, y) → (y/h·w, x/w·h) → (x, y). This
        // restores the real coordinates for whoever receives the event after interception.
        turned(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (orientation == Orientation.HORIZONTAL) {
            return super.onTouchEvent(ev);
        }
        return super.onTouchEvent(turned(ev));
    }
}
