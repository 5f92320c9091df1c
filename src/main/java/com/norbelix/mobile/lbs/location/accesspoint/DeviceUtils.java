/*
 * Derives device identifiers. getVerifyId hashes the IMEI, Android id and serial number into one
 * MD5 hex string, and getImei and getSerialNumber each fall back to a fixed value when their
 * source is unavailable.
 */
package com.norbelix.mobile.lbs.location.accesspoint;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.security.MessageDigest;

public class DeviceUtils
{
	/**
	 * Returns an empty string for a null context or when any step throws.
	 */
	public static String getVerifyId(Context context)
	{
		if (context == null)
			return "";

		try
		{
			StringBuilder strId = new StringBuilder();
			String strImei = getImei(context);
			strId.append(strImei);
			String strAndroidId = Settings.System.getString(
					context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			// StringBuilder appends a null Android id as the text "null", so the hash input still
			// has a fixed form.
			strId.append(strAndroidId);
			String strSerial = getSerialNumber();
			strId.append(strSerial);
			String strOriId = strId.toString();

			return md5(strOriId);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Returns a fixed placeholder instead of null when there is no context, no telephony service
	 * or an empty id. It does the same when an exception is thrown, such as for a missing
	 * permission.
	 */
	public static final String getImei(Context context)
	{
		if (context != null)
		{
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null)
			{
				try
				{
					if (!TextUtils.isEmpty(tm.getDeviceId()))
						return tm.getDeviceId();
				}
				catch (Exception e)
				{

					Log.e("DeviceUtils", e.getMessage());
				}
			}
		}
		return "360_DEFAULT_IMEI";
	}

	private static String getSerialNumber()
	{
		String serial = null;
		try
		{
			// SystemProperties is not in the public SDK, so its static get(key, default) is
			// reached by reflection. The receiver passed to invoke is ignored for a static method,
			// and the "" default plus the null check below make the result an empty string on any
			// failure.
			Class clz = Class.forName("android.os.SystemProperties");
			if (clz != null)
			{
				Method method = clz.getMethod("get", new Class[]
				{ String.class, String.class });
				if (method != null)
				{
					serial = (String) method.invoke(clz, new Object[]
					{ "ro.serialno", "" });
				}
			}
		}
		catch (Exception e)
		{
			Log.e("DeviceUtils", e.getMessage());
		}
		if (serial == null)
			serial = "";
		return serial;
	}

	/**
	 * Hashes the default-charset bytes of key and returns 32 lowercase hex digits, or null if
	 * hashing fails.
	 */
	public static String md5(String key)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(key.getBytes());
			byte[] b = md.digest();
			int i;
			StringBuffer buf = new StringBuffer("");
			for (int n = 0; n < b.length; n++)
			{
				i = b[n];
				// Bytes are signed, so -1 becomes 255 ("ff"), and values below 16 get a leading
				// zero (5 becomes "05"), which keeps two digits per byte.
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			return buf.toString();
		}
		catch (Exception e)
		{
		}

		return null;
	}
}
