/*
 * SwipeRefreshLayout that stops intercepting a gesture once it moves far enough sideways, leaving
 * horizontally scrolling children in control.
 */
package com.qihoo.dr.community.v2.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {
    private int touchSlop;
    /**
     * X of the last down event, compared with later move events.
     */
    private float downX;

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float curDragX = ev.getX();
                // 横向滑动超过阈值时不拦截
                if (Math.abs(curDragX - downX) > touchSlop + 60) {
                    return false;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
