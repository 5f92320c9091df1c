/*
 * Draws a filled rounded rectangle inside the view's padding, optionally outlined by a stroked
 * rounded rectangle with the same corner radius. The setters only store colors and border width in
 * fields. computeRects turns those fields into the two rectangles, setupPaints turns them into
 * paints, and initScreenMetrics runs both and then redraws. onSizeChanged calls initScreenMetrics
 * on every resize, so after using a setter the caller must call initScreenMetrics, or wait for a
 * resize, before the new values appear.
 */
package com.qihoo.drive;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class CircleBorderView extends ScreenView {

    private int viewHeight = 0;
    private int viewWidth = 0;

    private float paddingTop = 0;
    private float paddingBottom = 0;
    private float paddingLeft = 0;
    private float paddingRight = 0;

    private int circleColor = Color.RED;
    private int borderColor = Color.BLACK;
    private float borderWidth = 0;

    private float radius;

    private RectF circleRect = new RectF();
    private RectF borderRect = new RectF();

    private Paint fillPaint = new Paint();
    private Paint strokePaint = new Paint();

    public CircleBorderView(Context context) {
        super(context);
        initRadius();
    }

    private void initRadius() {
        // Default corner radius of 10dp, converted to pixels by the inherited dpToPx.
        radius = dpToPx(10);
    }

    /**
     * The fill is inset by the full border width from the padding so the stroke can sit around it;
     * for example, with width 100, no padding and border 4, the fill runs from 4 to 96.
     */
    private void computeRects() {
        paddingTop = getPaddingTop();
        paddingBottom = getPaddingBottom();
        paddingLeft = getPaddingLeft();
        paddingRight = getPaddingRight();

        // 填充区域
        circleRect = new RectF(paddingLeft + borderWidth,
                paddingTop + borderWidth,
                viewWidth - paddingRight - borderWidth,
                viewHeight - paddingBottom - borderWidth);

        // A stroke is centered on its path, so insetting by half the width keeps it inside the
        // padding, and the extra 1px pulls it in further; with border 4 the path lies at 0+2+1=3,
        // the stroke spans 1 to 5, and it overlaps the fill that starts at 4.
        float halfBorderWidth = borderWidth / 2.0f;
        float borderWidthOffset = 1.0f;
        borderRect = new RectF(paddingLeft + halfBorderWidth + borderWidthOffset,
                paddingTop + halfBorderWidth + borderWidthOffset,
                viewWidth - paddingRight - halfBorderWidth - borderWidthOffset,
                viewHeight - paddingBottom - halfBorderWidth - borderWidthOffset);
    }

    private void setupPaints() {
        fillPaint.setColor(circleColor);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint.setColor(borderColor);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(borderWidth);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stored before initScreenMetrics runs because computeRects reads these values to place
        // the right and bottom edges.
        viewWidth = w;
        viewHeight = h;

        initScreenMetrics();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 描边区域
        if (borderWidth > 0) {
            // Skipped for a zero border, since a stroke width of 0 would otherwise draw a
            // one-pixel hairline.
            canvas.drawRoundRect(borderRect, radius, radius, strokePaint);
        }

        // The fill is drawn after the stroke, so where the two overlap the fill covers the inner
        // edge of the border.
        canvas.drawRoundRect(circleRect, radius, radius, fillPaint);
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }

    /**
     * Only stored; the stroke width and both rectangle insets change on the next initScreenMetrics
     * call.
     */
    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
    }

    /**
     * Sets radius.
     *
     * @param radius the radius
     */
    public void setRadius(int radius) {
        // onDraw reads this value directly, so it applies at the next draw without recomputing the
        // rectangles, but this setter does not request a redraw itself.
        this.radius = radius;
    }

    /**
     * 计算各个绘制区域坐标&初始化画笔.
     */
    public void initScreenMetrics() {
        computeRects();
        setupPaints();
        invalidate();
    }
}
