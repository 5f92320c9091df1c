/*
 * Clips drawing of a RelativeLayout, children included, to a rounded rectangle with 13.3 dp
 * corners on KitKat and above. The clip path is rebuilt from the current size whenever layout
 * reports a change, and draw applies it around the normal drawing.
 */
package com.qihoo.dr.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DensityUtils;

public class RoundRelativeLayout extends RelativeLayout {
    private Path clipPath;
    private int cornerRadius; //圆角弧度

    public RoundRelativeLayout(Context context) {
        super(context);
        initView();
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        clipPath = new Path();
        clipPath.setFillType(Path.FillType.EVEN_ODD);
        cornerRadius = (int)DensityUtils.dp2px(getContext(), 13.3f);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The path is rebuilt only when the bounds change; updateClipPath is public for callers
        // that need a rebuild outside layout.
        if (changed) {
            updateClipPath();
        }
    }

    public void updateClipPath() {
        clipPath.reset();
        // The rectangle spans local coordinates 0..width by 0..height, which matches the canvas
        // origin used in draw.
        clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()),
                cornerRadius, cornerRadius, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        // Below KitKat, or with no radius, the view draws unclipped. A clip that throws also falls
        // back to an unclipped draw.
        if (cornerRadius > 0 && CommonUtils.isAboveKitKat()) {
            try {
                // Saving and then restoring to this count keeps the clip from affecting whatever
                // is drawn on this canvas afterwards.
                final int checkPoint = canvas.save();
                canvas.clipPath(clipPath);
                super.draw(canvas);
                canvas.restoreToCount(checkPoint);
            } catch (Throwable e) {
                AppLog.warnWithTrace("RoundRelativeLayout", "draw", e);
                super.draw(canvas);
            }
        } else {
            super.draw(canvas);
        }
    }

}
