/*
 * Turns the stock SeekBar on its side by swapping width and height when it measures and sizes,
 * rotating the canvas before the stock drawing, and mapping touch height to progress itself.
 */
package com.qihoo.seat.kidwidgetlib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing upright: 0 at the bottom, max at the top.
 */
public class VerticalSeekBar extends SeekBar {

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass lays its track along the width it is given, so passing h as the width
        // makes the track run along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The superclass measured with swapped specs, so its result is swapped back to give the
        // view its upright size.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c) {
        // Rotating by -90 makes the drawing's x axis point up; translating by -height then brings
        // the rotated track back into the view.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar does not consume the touch.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int height = getHeight();
                if (height > 0) {
                    // Clamped so a touch above or below the bar gives max or 0. Example: height
                    // 200, max 100, y 50 gives round(100 * 150 / 200) = 75.
                    float y = Math.max(0, Math.min(height, event.getY()));
                    setProgress(Math.round(getMax() * (height - y) / height));
                    // Re-running the size change makes the superclass place the thumb again for
                    // the new progress.
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                }
                // All three actions are consumed, even when the height is still 0.
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
