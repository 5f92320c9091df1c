/*
 * Paints a rounded rectangle or a circle with a drop shadow. build() passes the Builder's settings
 * into the drawable, setBounds shrinks and shifts the drawing rect, and draw paints the shadow
 * shape and then the fill over the same rect. The Builder has no setter for shape or gradientType,
 * so every built drawable is a rounded rectangle, with a left-to-right gradient when more than one
 * color is given. applyShadowBackground installs it as a view background on a software layer.
 */
package com.qihoo.dr.utils.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.view.View;

import com.qihoo.dr.utils.AppLog;

public class ShadowDrawable extends Drawable {
    private Paint fillPaint;
    private Paint shadowPaint;
    private int cornerRadius;
    private int shadowRadius;
    private int padding;
    private int offsetX;
    private int offsetY;
    /**
     * One entry gives a plain fill and two or more give a gradient. The array must not be empty,
     * because that reaches LinearGradient, which needs at least two colors. With null, fillPaint
     * keeps its default color.
     */
    private int[] colors;
    private RectF bounds;
    /**
     * 2 is a diagonal gradient from the rect's top-left to its bottom-right; any other value is
     * horizontal.
     */
    private int gradientType = 1;
    /**
     * 1 draws a rounded rectangle; any other value draws a circle.
     */
    private int shape;

    private ShadowDrawable(int shape, int[] colors, int cornerRadius, int shadowColor, int shadowRadius, int padding, int offsetX, int offsetY, int gradientType) {
        this.shape = shape;
        this.colors = colors;
        this.cornerRadius = cornerRadius;
        this.shadowRadius = shadowRadius;
        this.padding = padding;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.gradientType = gradientType;
        this.shadowPaint = new Paint();
        // The paint is transparent, so only its shadow layer shows.
        this.shadowPaint.setColor(Color.TRANSPARENT);
        this.shadowPaint.setAntiAlias(true);
        this.shadowPaint.setShadowLayer(this.shadowRadius, offsetX, offsetY, shadowColor);
        this.shadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        this.fillPaint = new Paint();
        this.fillPaint.setAntiAlias(true);
    }

    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Inset by padding and moved against the shadow offset. Example: bounds 0,0,200,100 with
        // padding 18 and offsetY 6 give a rect of 18,12,182,76. The shadow then moves down 6 to
        // span 18 to 82, which leaves 18 px above and below.
        this.bounds = new RectF(left + this.padding - this.offsetX, top + this.padding - this.offsetY, right - this.padding - this.offsetX, bottom - this.padding - this.offsetY);
    }

    public void draw(Canvas canvas) {
        // A new LinearGradient is built from the current rect on every draw.
        if(this.colors != null) {
            if(this.colors.length == 1) {
                this.fillPaint.setColor(this.colors[0]);
            } else if(this.gradientType == 2) {
                this.fillPaint.setShader(new LinearGradient(this.bounds.left, this.bounds.top, this.bounds.right, this.bounds.bottom, this.colors, null, Shader.TileMode.CLAMP));
            } else {
                // Both y values are equal, so the gradient runs purely left to right and the
                // chosen y has no visible effect.
                this.fillPaint.setShader(new LinearGradient(this.bounds.left, this.bounds.height() / 2.0F, this.bounds.right, this.bounds.height() / 2.0F, this.colors, null, Shader.TileMode.CLAMP));
            }
        }

        if(this.shape == 1) {
            // Shadow first, then the fill on top of the same shape.
            canvas.drawRoundRect(this.bounds, this.cornerRadius, this.cornerRadius, this.shadowPaint);
            canvas.drawRoundRect(this.bounds, this.cornerRadius, this.cornerRadius, this.fillPaint);
        } else {
            // The radius is half the shorter side, so a wide rect gets a centered circle with
            // empty space at its sides.
            canvas.drawCircle(this.bounds.centerX(), this.bounds.centerY(), Math.min(this.bounds.width(), this.bounds.height()) / 2.0F, this.shadowPaint);
            canvas.drawCircle(this.bounds.centerX(), this.bounds.centerY(), Math.min(this.bounds.width(), this.bounds.height()) / 2.0F, this.fillPaint);
        }

    }

    /**
     * Alpha and color filter reach only the shadow paint; the fill is unaffected.
     */
    public void setAlpha(int alpha) {
        this.shadowPaint.setAlpha(alpha);
    }

    public void setColorFilter(ColorFilter colorFilter) {
        this.shadowPaint.setColorFilter(colorFilter);
    }

    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static void applyShadowBackground(View searchBar, Drawable shadowBackground) {
        // Older Android versions do not render setShadowLayer on shapes with hardware acceleration.
        searchBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(searchBar, shadowBackground);
    }

    public static class Builder {
        private int offsetX;
        private int offsetY;
        private int gradientType;
        private int shape;
        private int[] colors;
        private int cornerRadius;
        private int shadowColor;
        private int shadowRadius;
        private int padding;

        /**
         * Defaults are a rounded rectangle of radius 12, a shadow radius equal to the padding of
         * 18, no offset, and a single color 0, which as ARGB is fully transparent.
         */
        public Builder() {
            this.gradientType = 1;
            this.shape = 1;
            this.cornerRadius = 12;
            this.shadowColor = Color.parseColor("#4d000000");
            this.shadowRadius = 18;
            this.padding = 18;
            this.offsetX = 0;
            this.offsetY = 0;
            this.colors = new int[]{0};
        }

        public ShadowDrawable.Builder setCornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public ShadowDrawable.Builder setShadowColor(int shadowColor) {
            this.shadowColor = shadowColor;
            return this;
        }

        public ShadowDrawable.Builder setShadowRadius(int shadowRadius) {
            this.shadowRadius = shadowRadius;
            return this;
        }

        public ShadowDrawable.Builder setPadding(int padding) {
            this.padding = padding;
            return this;
        }

        public ShadowDrawable.Builder setOffsetX(int offsetX) {
            this.offsetX = offsetX;
            return this;
        }

        public ShadowDrawable.Builder setOffsetY(int offsetY) {
            AppLog.warn("ShadowDrawable","setOffsetY OffsetY = "+offsetY);
            this.offsetY = offsetY;
            return this;
        }

        /**
         * The array is kept by reference, not copied, so later edits to it show up on the next
         * draw.
         */
        public ShadowDrawable.Builder setColors(int[] colors) {
            this.colors = colors;
            return this;
        }

        public ShadowDrawable build() {
            return new ShadowDrawable(this.shape, this.colors, this.cornerRadius, this.shadowColor, this.shadowRadius, this.padding, this.offsetX, this.offsetY, this.gradientType);
        }
    }
}
