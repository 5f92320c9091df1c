package com.qihoo.dr.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {
    /**
     * Moves horizontally from an to final_index, in pixels, with no vertical movement; fill-after
     * keeps the view drawn at the end position.
     */
    public static Animation createTranslateAnimation(float an, float final_index, long duration) {
        TranslateAnimation animation = new TranslateAnimation(an, final_index, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(duration);
        return animation;
    }
}
