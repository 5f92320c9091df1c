/*
 * Draws a filled circle with an optional ring border, centred in the largest square that fits the
 * view. Layout and paints are worked out in recalculate, which runs on every size change and after
 * setCircleColor. Touch down and up or cancel toggle a pressed flag that swaps in the pressed
 * colors when they are non-zero.
 */
package com.qihoo.drive;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class CircleView extends View {
    private int height = 0, width = 0;

    private float offsetY = 0, offsetX = 0;

    private int circleColor = Color.WHITE;

    private int borderColor = Color.BLACK;
    private int pressedCircleColor = 0;
    private int pressedBorderColor = 0;
    
    private float borderWidth = 0;

    private float radius = 0;
    private RectF borderRect = new RectF();
    private Paint circlePaint = new Paint();
    private Paint borderPaint = new Paint();
    private boolean pressed = false;

    public CircleView(Context context) {
        super(context);
    }

    /**
     * For a 200x100 view with no padding and borderWidth 4: size 100, xpad 100, left = right = 50,
     * the circle box runs from 54 to 146, so radius is 46 and the centre drawn is 50+46+4 = 100,
     * 0+46+4 = 50. An odd xpad loses half a pixel through integer division.
     */
    private void calculateLayout() {
        // get inner, usable rectangle
        int size = Math.min(width, height);
        int xpad = (width - size), ypad = (height - size);
        float left, top, right, bottom;
        left = getPaddingLeft() + xpad / 2;
        right = (getPaddingRight() + xpad / 2);
        top = (getPaddingTop() + ypad / 2);
        bottom = (getPaddingBottom() + ypad / 2);
        RectF circle = new RectF(left + borderWidth, top + borderWidth,
                (width - right - borderWidth), (height - bottom - borderWidth));
        radius = circle.width() / 2;
        offsetX = left;
        offsetY = top;
        // The ring rect is inset by half the stroke plus 1 pixel, so the stroke stays inside the
        // view.
        borderRect = new RectF(left + borderWidth / 2 + 1, top + borderWidth / 2
                + 1, width - right - borderWidth / 2 - 1, height - bottom - borderWidth / 2 - 1);

    }

    private void setupPaint() {
        circlePaint.setColor(circleColor);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        borderPaint.setColor(borderColor);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        width = w;
        height = h;

        recalculate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A pressed color of 0 turns press switching off, and the paint set by setupPaint is used
        // as it is.
        if (0 != pressedCircleColor) {
            if (pressed) {
                circlePaint.setColor(pressedCircleColor);
            } else {
                circlePaint.setColor(circleColor);
            }
        }

        if (0 != pressedBorderColor) {
            if (pressed){
                borderPaint.setColor(pressedBorderColor);
            } else {
                borderPaint.setColor(borderColor);
            }
        }

        // With a zero border width the circle alone is drawn.
        if (borderWidth > 0) {
            canvas.drawArc(borderRect, 0, 360, false, borderPaint);
        }
        canvas.drawCircle(offsetX + radius + borderWidth, offsetY + radius + borderWidth, radius, circlePaint);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                break;
        }
        invalidate();
        return super.onTouchEvent(event);
    }

    public void setCircleColor(int colorCircle) {
        this.circleColor = colorCircle;
        recalculate();
    }

    public void setBorderColor(int borderColor) {
        // Takes effect after recalculate, or at the next draw when a pressed border color is set.
        this.borderColor = borderColor;
    }

    public int getBorderColor() {
        return  this.borderColor;
    }

    public void setBorderWidth(float borderWidth) {
        // Used by the layout and stroke only after recalculate runs.
        this.borderWidth = borderWidth;
    }

    public void recalculate() {
        calculateLayout();
        setupPaint();
        invalidate();
    }
}
