/*
 * Draws a custom circular View: an optional stroked border ring, a filled circle inside it, and an
 * optional bitmap icon centered in the view. Colors, border width and icon come from the Circle
 * styleable attributes, and touch events switch both fills to optional pressed colors.
 * onSizeChanged and the public draw() recompute the bounds and paints, and onDraw only reads them,
 * so changing a color or the border width takes effect after draw() runs again.
 */
package com.qihoo.dr;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class Circle extends View {

    private int layout_height = 0;
    private int layout_width = 0;
    private float paddingTop = 0.0f;
    private float paddingLeft = 0.0f;

    private int circleColor = Color.WHITE; // circle color
    private int borderColor = Color.BLACK; // circle border color

    private int circleSelectColor = 0; // circle pressed color
    private int borderSelectColor = 0; // circle border pressed color

    private float borderWidth = 0.0f; // circle border size

    private Drawable icon = null;

    private float circleRadius = 0.0f; // radius in the pixel
    private RectF borderBounds = new RectF();

    private Paint circlePaint = new Paint(); // fill paint for the circle
    private Paint borderPaint = new Paint(); // stroke paint for the border

    private boolean isActionDown = false;

    public Circle(Context context) {
        super(context);
    }

    public Circle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Six values are read by index, so these indices must follow the attribute order of the
        // Circle styleable.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Circle);

        circleColor = array.getColor(2, circleColor);
        borderColor = array.getColor(0, borderColor);

        circleSelectColor = array.getColor(4, circleSelectColor);
        borderSelectColor = array.getColor(5, borderSelectColor);

        borderWidth = array.getDimension(1, borderWidth);
        icon = array.getDrawable(3);

        array.recycle();
    }

    // 计算边框位置
    private void setupBounds() {
        // The circle fits the shorter side and is centered along the longer one. Example: 200×100
        // view, no padding, border 10: side 100, paddingLeft 50, viewRect runs from 60 to 140, so
        // the radius is 40. Halving the margin uses integer division, so an odd margin loses half
        // a pixel.
        int sideLength = Math.min(layout_width, layout_height);

        int height_margin = layout_height - sideLength;
        int width_margin = layout_width - sideLength;

        paddingTop = getPaddingTop() + height_margin / 2;
        float paddingBottom = getPaddingBottom() + height_margin / 2;
        paddingLeft = getPaddingLeft() + width_margin / 2;
        float paddingRight = getPaddingRight() + width_margin / 2;

        RectF viewRect = new RectF(paddingLeft + borderWidth, paddingTop + borderWidth,
                layout_width - paddingRight - borderWidth,
                layout_height - paddingBottom - borderWidth);

        circleRadius = viewRect.width() / 2.0f;
        float borderRadius = borderWidth / 2.0f;
        // A stroke is centered on its path, so this oval is inset by half the border width plus 1
        // px. In the example it runs from 56 to 144 horizontally.
        borderBounds = new RectF(paddingLeft + borderRadius + 1,
                paddingTop + borderRadius + 1,
                layout_width - paddingRight - borderRadius - 1,
                layout_height - paddingBottom - borderRadius - 1);
    }

    private void setupPaints() {
        circlePaint.setColor(circleColor);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);

        borderPaint.setColor(borderColor);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
    }

    /**
     * Size is known only here, so bounds computed before the first layout use zero width and
     * height.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        layout_width = w;
        layout_height = h;

        draw();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        // A pressed color of 0 means "none" and the normal color stays. As a result, fully
        // transparent (0) cannot be used as a pressed color.
        if (circleSelectColor != 0) {
            if (isActionDown) {
                circlePaint.setColor(circleSelectColor);
            }
            else {
                circlePaint.setColor(circleColor);
            }
        }

        if (borderSelectColor != 0) {
            if (isActionDown) {
                borderPaint.setColor(borderSelectColor);
            }
            else {
                borderPaint.setColor(borderColor);
            }
        }

        if (borderWidth > 0) {
            canvas.drawArc(borderBounds, 0, 360, false, borderPaint);
        }

        // The center is the padded origin plus border width plus radius. In the 200×100 example
        // that is (100, 50).
        canvas.drawCircle(paddingLeft + borderWidth + circleRadius,
                paddingTop + borderWidth + circleRadius, circleRadius, circlePaint);

        // The icon must be a BitmapDrawable. It is drawn at its own size, centered on the whole
        // view, and padding is ignored.
        if (icon != null) {
            Bitmap bitmap = ((BitmapDrawable)icon).getBitmap();
            int left = (layout_width - bitmap.getWidth()) / 2;
            int top = (layout_height - bitmap.getHeight()) / 2;
            canvas.drawBitmap(bitmap, left, top, null);
        }

        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The pressed flag is set on DOWN and cleared on UP or CANCEL, then a redraw is requested so
     * the pressed colors show.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isActionDown = true;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isActionDown = false;
                break;
            default:
                break;
        }

        this.invalidate();

        boolean handled = super.onTouchEvent(event);
        // When the View does not consume the event, no UP will follow. The flag is cleared here so
        // the pressed color cannot stick. Because invalidate only schedules the redraw, that
        // redraw already sees the cleared flag.
        if (!handled) {
            isActionDown = false;
        }
        return handled;
    }

    // just called in the UI Thread. eg: onCreate() in the Activity
    public void setCircleColor(int color) {
        // Calls draw() so the new fill color is copied into the paint at once.
        circleColor = color;

        draw();
    }

    // just called in the UI Thread. eg: onCreate() in the Activity
    public void setBorderColor(int color) {
        // Does not call draw(), so the border paint keeps the old color until draw() or a size
        // change runs setupPaints.
        borderColor = color;
    }

    public void setBorderWidth(float width) {
        // The ring bounds and stroke width use this value only after the next draw() or size
        // change.
        borderWidth = width;
    }

    // just called in the UI Thread. eg: onCreate() in the Activity
    public void draw() {
        // Recomputes bounds, then paints, and schedules onDraw. It does not replace
        // View.draw(Canvas), because the parameters differ.
        setupBounds();
        setupPaints();

        this.invalidate();
    }
}
