package com.google.zxing.client.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the vendor-modified ZXing viewfinder (served by no registry): the square frame the
 * user aims at a QR code, kept clear of the title bar above and a margin below.
 */
public class ViewfinderView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mode = 1;
    private int titleBarHeight;
    private int marginBottom;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.WHITE);
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setTitleBarHeight(int titleBarHeight) {
        this.titleBarHeight = titleBarHeight;
        invalidate();
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int top = titleBarHeight;
        int height = getHeight() - top - marginBottom;
        int side = Math.min(getWidth(), height) * 2 / 3;
        int left = (getWidth() - side) / 2;
        int frameTop = top + (height - side) / 2;
        canvas.drawRect(left, frameTop, left + side, frameTop + side, paint);
    }
}
