/*
 * View that shows a bitmap as its background, sized to the full screen width with a height that
 * keeps the bitmap's aspect ratio. setBitmap records the bitmap's intrinsic size and starts a 400
 * ms fade-in. Each measure pass then rewrites the layout params from that size and stores the
 * result in scaledWidth and scaledHeight for subclasses.
 */
package com.qihoo.dr.utils.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

public class ScaleImageView extends View {
    protected Bitmap bitmap;
    private int screenWidth;
    private int imageWidth;
    private int imageHeight;
    protected int scaledWidth;
    protected int scaledHeight;
    private int animationDuration = 400;

    public ScaleImageView(Context context) {
        super(context);
        initScreenWidth();
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScreenWidth();
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScreenWidth();
    }

    private void initScreenWidth() {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Read once at construction; the width is not refreshed afterwards.
        screenWidth = dm.widthPixels;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateLayoutSize();
    }

    private void updateLayoutSize() {
        int width = screenWidth;
        // For a 1080-pixel screen and an 800×600 image, height is 1080×600/800 = 810. Before any
        // bitmap is set, both image sizes are 0, so 0/0 gives NaN in float arithmetic, and the int
        // cast turns that into 0.
        int height = (int) ((float) screenWidth * (float) imageHeight / (float) imageWidth);
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.width = width;
            lp.height = height;
        } else {
            lp = new ViewGroup.LayoutParams(width, height);
        }
        // setLayoutParams requests a new layout, so the size takes effect on the following pass.
        setLayoutParams(lp);
        scaledWidth = width;
        scaledHeight = height;
    }

    public boolean setBitmap(Bitmap bitmap) {
        // Null or recycled input returns false and keeps the previous bitmap.
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        this.bitmap = bitmap;
        Drawable drawable = new BitmapDrawable(getContext().getResources(), bitmap);
        imageWidth = drawable.getIntrinsicWidth();
        imageHeight = drawable.getIntrinsicHeight();
        setBackgroundDrawable(drawable);
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(animationDuration);
        setAnimation(animation);
        animation.startNow();

        return true;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
