/*
 * Custom view that draws a filled rounded rectangle with an optional stroked border. Its colors,
 * border width and corner radius come from XML attributes or setters. draw() rebuilds the bounds
 * and paints, and onSizeChanged calls it with each new size. The setters only store values, so
 * callers must call draw() afterwards for a change to show.
 */
package com.qihoo.dr;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class Round extends BView {
	// Layout Attributes
	private int layout_height = 0;
	private int layout_width = 0;
	private float paddingTop = 0;
	private float paddingBottom = 0;
	private float paddingLeft = 0;
	private float paddingRight = 0;
	// Attributes
	private int circleColor = 0xFFFF0000;
	private int borderColor = 0xFF000000;
	private float borderWidth = 0f;
	/**
	 * Corner radius, used for both x and y. It starts as px(10) and can be overridden by the
	 * styleable attribute or by setRadius.
	 */
	private float radius;
	// Other
	private RectF circleBounds = new RectF();
	private RectF borderBounds = new RectF();
	private Paint circlePaint = new Paint();
	private Paint borderPaint = new Paint();

	public Round(Context context) {
		super(context);
		init();
	}

	public Round(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		parseAttributes(context.obtainStyledAttributes(attrs, R.styleable.Round));
	}

	private void init() {
		radius = px(10);
	}

	/**
	 * Reads attributes by fixed index within R.styleable.Round, keeping the current values as
	 * fallbacks. recycle hands the TypedArray back, so it must not be used afterwards.
	 */
	private void parseAttributes(TypedArray a) {
		circleColor = a.getColor(2, circleColor);
		borderColor = a.getColor(0, borderColor);
		borderWidth = a.getDimension(1, borderWidth);
		radius = a.getDimension(3, radius);
		a.recycle();
	}

	private void setupBounds() {
		// The fill is inset by the full border width, while the border path is inset by half the
		// width plus one pixel, because a stroke is centered on its path. Example: width 100, no
		// padding, border 4: the fill spans 4 to 96 and the border path 3 to 97, so the stroke
		// covers 1 to 99 and stays inside the view.
		paddingTop = getPaddingTop();
		paddingBottom = getPaddingBottom();
		paddingLeft = getPaddingLeft();
		paddingRight = getPaddingRight();
		// -----------------------
		circleBounds = new RectF(paddingLeft + borderWidth, // Left
				paddingTop + borderWidth, // Top
				layout_width - paddingRight - borderWidth, // Right
				layout_height - paddingBottom - borderWidth);// Bottom
		// -----------------------
		float dt = borderWidth / 2.0f;
		borderBounds = new RectF(paddingLeft + dt + 1, // Left
				paddingTop + dt + 1, // Top
				layout_width - paddingRight - dt - 1, // Right
				layout_height - paddingBottom - dt - 1);// Bottom
	}

	private void setupPaints() {
		// Circle paint
		circlePaint.setColor(circleColor);
		circlePaint.setAntiAlias(true);
		circlePaint.setStyle(Paint.Style.FILL);
		// Border paint
		borderPaint.setColor(borderColor);
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
	}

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
		// The border is drawn before the fill, so the fill, which starts inside the stroke, paints
		// over the stroke's inner edge. No border is drawn when borderWidth is zero.
		canvas.save();
		// Border
		if (borderWidth > 0)
			canvas.drawRoundRect(borderBounds, radius, radius, borderPaint);
		// Circles
		canvas.drawRoundRect(circleBounds, radius, radius, circlePaint);
		canvas.restore();
	}

	/**
	 * Setters store the value only; call draw() to rebuild the paints and bounds and repaint.
	 */
	public void setCircleColor(int color) {
		this.circleColor = color;
	}

	public void setBorderColor(int color) {
		this.borderColor = color;
	}

	public void setBorderWidth(float w) {
		this.borderWidth = w;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	/**
	 * Rebuilds the bounds from the last size seen in onSizeChanged, reapplies the paints and
	 * schedules a redraw with invalidate. Before the first size change, the bounds use a width and
	 * height of zero.
	 */
	public void draw() {
		setupBounds();
		setupPaints();
		invalidate();
	}
}
