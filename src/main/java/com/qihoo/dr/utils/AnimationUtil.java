package com.qihoo.dr.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {
    /**
     * Moves horizontally from fromXDelta to toXDelta, in pixels, with no vertical movement; fill-after
     * keeps the view drawn at the end position.
     */
    public static Animation createTranslateAnimation(float fromXDelta, float toXDelta, long duration) {
        TranslateAnimation animation = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(duration);
        return animation;
    }
}
