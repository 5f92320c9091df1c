/*
 * Holds one static Context that callers set directly and read back.
 */
package com.qihoo.dr.community.v2.util;

import android.content.Context;

public class AppContext {
	public static Context context;

	public static Context getContext() {
		return context;
	}
}
