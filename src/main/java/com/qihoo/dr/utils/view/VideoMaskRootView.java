/*
 * A RelativeLayout with the three standard constructors and no behavior of its own. Its draw
 * override only delegates to the superclass, so it renders exactly like a plain RelativeLayout.
 */
package com.qihoo.dr.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class VideoMaskRootView extends RelativeLayout {

    public VideoMaskRootView(Context context) {
        super(context);
    }

    public VideoMaskRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoMaskRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }
}
