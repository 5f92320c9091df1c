/*
 * Logging helpers plus an elapsed-time clock. d writes only when isDebug is set, while i, w and e
 * always go to logcat. Every level also calls print, which returns at once unless isDebug is set,
 * so timestamped lines are appended to a file on external storage only in debug mode.
 */
package com.norbelix.mobile.lbs.location.accesspoint;

import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Util
{
	public static final String tag = "qhlocation";
	/**
	 * Public and mutable, so changing it switches the checks in d and print, and callers also test
	 * it before building messages.
	 */
	public static boolean isDebug = false;
	public static long MILLI_TO_NANO = 1000000L;

	public static long elapsedRealtimeNanos()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			return SystemClock.elapsedRealtimeNanos();
		}
		else
		{
			// Before API 17 only millisecond precision is available, so 1500 ms becomes 1500000000
			// ns.
			return SystemClock.elapsedRealtime() * MILLI_TO_NANO;
		}
	}

	public static void d(String text)
	{
		if (isDebug)
		{
			Log.d("qhlocation", text);
			print("d", "qhlocation", text);
		}
	}

	public static void i(String text)
	{
		Log.i("qhlocation", text);
		print("i", "qhlocation", text);
	}

	public static void w(String text)
	{
		Log.w("qhlocation", text);
		print("w", "qhlocation", text);
	}

	public static void e(String text)
	{
		Log.e("qhlocation", text);
		print("e", "qhlocation", text);
	}

	private static PrintStream printStream;
	private static String logDirectory = Environment.getExternalStorageDirectory() + "/360location";
	public static final SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd HH:mm:ss.SSS");
	private static Date logDate = new Date();
	private static StringBuilder logBuffer = new StringBuilder();

	/**
	 * Synchronized because the stream, date and buffer are shared static state reused on every
	 * call.
	 */
	private static synchronized void print(String level, String tag, String content)
	{
		if (!Util.isDebug)
			return;

		try
		{
			logDate.setTime(System.currentTimeMillis());
			String dataString = formatter.format(logDate);
			// The file is opened on the first logged line and named after that line's timestamp,
			// and later lines append to it until a failure.
			if (printStream == null)
			{
				File file = new File(logDirectory);
				// mkdir creates only the last directory level.
				if (file.exists() == false)
					file.mkdir();

				printStream = new PrintStream(new FileOutputStream(new File(logDirectory, dataString + ".txt"), true));
			}

			logBuffer.setLength(0);
			logBuffer.append(dataString).append(" ").append(level).append("[").append(tag).append("]").append(content);
			String info = logBuffer.toString();

			printStream.println(info);
			printStream.flush();
		}
		catch (Exception e)
		{
			// Any failure closes and drops the stream, so the next call opens a new file named by
			// its own timestamp.
			try
			{
				e.printStackTrace();
				if (printStream != null)
				{
					printStream.close();
					printStream = null;
				}
			}
			catch (Exception ex)
			{
			}
		}
	}
}
