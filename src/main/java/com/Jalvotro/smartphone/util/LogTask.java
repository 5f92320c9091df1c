/*
 * Dumps the most recent system log in the background, saves it through the crash handler, and then
 * closes the activity. doInBackground runs the logcat process and reads all of its output.
 * onPostExecute then finishes the activity, whether or not the save worked. onCancelled stops the
 * logcat process instead.
 */
package com.Jalvotro.smartphone.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.qihoo.dr.crash.CrashHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class LogTask extends AsyncTask<Void, Void, Void>
{
	Activity activity;
	ProgressDialog progress;
	Process process;
	String logText;
	
	LogTask(Activity _activity, ProgressDialog _progress)
	{
		activity = _activity;
		progress = _progress;
	}
	LogTask(Activity _activity)
	{
		activity = _activity;
		Log.d("crash", "LogTask Constructor activity:" + activity);
	}
	@Override
	protected Void doInBackground(Void... params)
	{
		BufferedReader reader = null;
		try
		{
			Log.e("crash", "LogTask doInBackground begin");
			
			// The -d flag makes logcat print the buffer and exit, so the read loop below ends. The
			// -t 500 flag keeps only the last 500 lines.
			process = Runtime.getRuntime().exec(
					new String[] { "logcat", "-d", "-t", "500", "-v", "threadtime" });
			String strLog = "", line = "";
			InputStream is = process.getInputStream();
			reader = new BufferedReader(new InputStreamReader(is));
			while ((line = reader.readLine()) != null)
			{
				Log.v("crash", "LogTask doInBackground line:" + line);
				// Lines are appended with a newline after each.
				strLog += line + "\n";
			}
			// If there is no output, nothing is saved, but the activity is still finished
			// afterwards.
			if (!strLog.isEmpty())
				CrashHandler.getInstance().saveCrashToFile(strLog);
			Log.e("crash", "LogTask doInBackground end");
		}
		catch (IOException e)
		{
		 	e.printStackTrace();
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			// This runs even after an IOException, so the child process is always released.
			if (process != null)
				process.destroy();
		}
		return null;
	}
	@Override
	protected void onCancelled()
	{
		Log.e("crash", "LogTask onCancelled");
		process.destroy();
	}
	@Override
	protected void onPostExecute(Void result)
	{
		Log.e("crash", "LogTask onPostExecute");
		activity.finish();
		Log.e("crash", "LogTask onPostExecute over");
	}
	
}
