/*
 * A SimpleDraweeView that can lay a color or drawable resource over its image, using the
 * hierarchy's controller overlay layer. The constructors only pass through to SimpleDraweeView.
 * Each setter replaces whatever overlay was set before.
 */
package com.qihoo.dr.utils.fresco;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class OverlayDraweeView extends SimpleDraweeView {
    public OverlayDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public OverlayDraweeView(Context context) {
        super(context);
    }

    public OverlayDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OverlayDraweeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setOverlayColor(int colorId) {
        // colorId is a color resource id resolved through Resources.getColor. An unknown id throws
        // here, because this setter, unlike setOverlayDrawable, does not catch errors.
        getHierarchy().setControllerOverlay(new ColorDrawable(getResources().getColor(colorId)));
    }

    public void setOverlayDrawable(int drawId) {
        try {
            // A failed resource lookup is logged and leaves the current overlay in place.
            getHierarchy().setControllerOverlay(getResources().getDrawable(drawId));
        } catch (Throwable e) {
            Log.e("OverlayDraweeView", "setOverlayDrawable", e);
        }
    }
}
