/*
 * A swipe-to-refresh layout that does not intercept a gesture whose down event lies below
 * targetHeight.
 */
package com.qihoo.seat.kidwidgetlib.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class LocalResponseSlidingSwipeRefreshLayout extends SwipeRefreshLayout{

    private float startX;
    private float startY;
    private float targetHeight;

    public LocalResponseSlidingSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context,attrs);
    }
    public LocalResponseSlidingSwipeRefreshLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        startX=ev.getX();
        startY=ev.getY();
        // Only ACTION_DOWN is filtered. With targetHeight 200, a down at y=350 returns false and
        // the children keep the gesture, while y=120 goes to the base class. The default of 0
        // turns away every down below the top edge until setTargetHeight is called.
        if (ev.getAction()==MotionEvent.ACTION_DOWN) {
            if(startY>targetHeight) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setTargetHeight(float targetHeight){
        this.targetHeight=targetHeight;
    }

}
