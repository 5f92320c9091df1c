package com.qihoo.dr.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text is painted with a linear gradient from the start colour to the end colour;
 * angle 0 runs left to right, 90 top to bottom. Colours are "#rgb" or "#rrggbb" texts.
 */
public class GradientTextView extends TextView {
    private int angle;
    private Integer startColor;
    private Integer endColor;

    public GradientTextView(Context context) {
        super(context);
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAngle(int angle) {
        this.angle = angle;
        invalidate();
    }

    public void setStartColor(String color) {
        startColor = parse(color);
        invalidate();
    }

    public void setEndColor(String color) {
        endColor = parse(color);
        invalidate();
    }

    /** Color.parseColor does not take the short "#rgb" form, so it is widened first. */
    private static int parse(String color) {
        if (color.length() == 4 && color.charAt(0) == '#') {
            StringBuilder sb = new StringBuilder("#");
            for (int i = 1; i < 4; i++) {
                sb.append(color.charAt(i)).append(color.charAt(i));
            }
            color = sb.toString();
        }
        return Color.parseColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (startColor != null && endColor != null) {
            double rad = Math.toRadians(angle);
            float w = getWidth();
            float h = getHeight();
            getPaint().setShader(new LinearGradient(0, 0, (float) (Math.cos(rad) * w), (float) (Math.sin(rad) * h),
                    startColor, endColor, Shader.TileMode.CLAMP));
        }
        super.onDraw(canvas);
    }
}
