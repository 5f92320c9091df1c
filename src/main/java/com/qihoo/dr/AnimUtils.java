/*
 * Builds a horizontal-only translate animation that keeps its final position and runs for the
 * given milliseconds.
 */
package com.qihoo.dr;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimUtils
{
	public static Animation getXTranslate(float fromXDelta, float toXDelta, long duration)
	{
		Animation animation = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(duration);
		return animation;
	}
}
