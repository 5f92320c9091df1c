/*
 * View that caches display density and size in static fields on its first construction, and
 * converts dp to pixels.
 */
package com.qihoo.drive;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

public class ScreenView extends View {
	public static float density;
	public static int screenWidth;
	public static int screenHeight;

	public ScreenView(Context context) {
		super(context);
		initScreenMetrics();
	}

	private void initScreenMetrics() {
		if (density == 0) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			density = metrics.density;
			screenWidth = metrics.widthPixels;
			screenHeight = metrics.heightPixels;
		}
	}

	public int dpToPx(int dpValue) {
		// Rounds to the nearest pixel: 15 dp at density 1.5 is 22.5, plus 0.5 cast gives 23.
		return (int) (dpValue * density + 0.5F);
	}
}
