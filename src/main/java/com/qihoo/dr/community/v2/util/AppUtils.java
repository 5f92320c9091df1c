/*
 * Static helpers that share one application Context, set through setAppContext. The resource,
 * string and dp helpers all depend on it, so they assume setAppContext has already run. A static
 * initializer builds a set of shared date formats once, when the class loads. parseUri turns text
 * into a Uri and returns null instead of failing.
 */
package com.qihoo.dr.community.v2.util;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.dr.appcommon.log.Logger2;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class AppUtils {

	/**
	 * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which still fits in int arithmetic before widening
	 * to long.
	 */
	public static long weekMillis = 7 * 24 * 60 * 60 * 1000;
	public static SimpleDateFormat dateTimeFormat;
	public static SimpleDateFormat shortDateTimeFormat;
	public static SimpleDateFormat dateFormat;
	public static SimpleDateFormat compactDateFormat;
	public static SimpleDateFormat compactDateTimeFormat;
	public static SimpleDateFormat underscoreDateTimeFormat;
	public static SimpleDateFormat millisDateTimeFormat;
	public static SimpleDateFormat fileNameDateTimeFormat;

	static {
		// Runs once at class load, so every format field is non-null before any caller can read
		// it.
		initDateFormats();
	}

	private static Context appContext;

	/**
	 * Returns null both for a null or empty address and when parsing throws; the error is logged
	 * rather than passed on.
	 */
	public static Uri parseUri(String iconAddress){
		Uri iconUri = null;
		if(!TextUtils.isEmpty(iconAddress)){
			try{
				iconUri = Uri.parse(iconAddress);
			}catch(Throwable e){
				Logger2.logError("getIconUri fail.", e);
			}
		} 
		return iconUri;
	}

	/**
	 * Only some patterns pass Locale.getDefault(); the others use the single-argument constructor.
	 * Calling this again replaces all eight shared instances.
	 */
	public static void initDateFormats(){
		dateTimeFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		underscoreDateTimeFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SS");
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		compactDateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.getDefault());
		shortDateTimeFormat = new SimpleDateFormat("MM-dd HH:mm",
				Locale.getDefault());
		compactDateFormat = new SimpleDateFormat("yyyyMMdd");
		millisDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",
				Locale.getDefault());
		fileNameDateTimeFormat = new SimpleDateFormat(
				"yyyy-MM-dd_HH-mm-ss", Locale.getDefault());
	}

	public static void setAppContext(Context context) {
		appContext = context;
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static Resources getResources() {
		return appContext.getResources();
	}

	public static String getString(int resId) {
		return appContext.getString(resId);
	}

	public static String getFormattedString(int resId, Object ... values){
		return appContext.getString(resId,values);
	}

	/**
	 * Scale is densityDpi / 160, so 480 dpi gives 3.0 and 10 dp becomes 30 px. The int cast
	 * truncates, so 10.5 dp at 1.5 gives 15.75, which becomes 15.
	 */
	public static int dpToPxWithContext(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().densityDpi / 160f;
		int px = (int) (dp * scale);
		return px;
	}

	/**
	 * Uses the stored appContext, so it fails if setAppContext has not been called.
	 */
	public static int dpToPx(float dp) {
		return dpToPxWithContext(appContext, dp);
	}
}
