/*
 * Welcome screen that asks the app's LiveUpdateService to check for updates and moves on to
 * ActivityMain once the service reports that its view was dismissed. One Handler, created in
 * onCreate, posts both a cancel of the check after 5000 ms and the 500 ms delayed switch to the
 * main screen. Pressing back exits the whole app through DrApplication.
 */
package com.qihoo.dr;

import com.qihoo.drive.DrApplication;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;

import com.qihoo.dr.service.LiveUpdateService;

public class ActivityWelcom extends Activity
{

	private static final int mWelcomPageStayTime = 500;
	private static final int CHECKUPDATE_TIMEOUT = 5000;

	PopupWindow popupWindow;

	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcom);
		handler = new Handler();

		checkUpdate();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	private void checkUpdate()
	{
		final LiveUpdateService liveUpdateService = DrApplication.getApp().getLiveUpdateService();
		liveUpdateService.setOnLiveUpdateServiceListener(new LiveUpdateService.OnLiveUpdateServiceListener()
		{
			@Override
			public void OnViewDismiss()
			{
				// Removes the listener before navigating, so a later dismiss from the shared
				// service does not launch ActivityMain again.
				liveUpdateService.setOnLiveUpdateServiceListener(null);
				showMainActivity();
			}
		});
		liveUpdateService.checkUpdate(ActivityWelcom.this, true);
		// give up on the update check after a timeout
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// Posted unconditionally and never removed, so it runs after 5000 ms even if the
				// check has already finished.
				liveUpdateService.cancelCheckUpdate();
			}
		}, CHECKUPDATE_TIMEOUT);
	}
	
	private void showMainActivity()
	{
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				Intent intent = new Intent();
				intent.setClass(ActivityWelcom.this, ActivityMain.class);
				startActivity(intent);
				// Finishing keeps the welcome screen off the back stack.
				finish();
			}
		}, mWelcomPageStayTime);
	}

	private void showPopupWindow()
	{
		// Inflated only once; later calls reuse the same full-screen window.
		if (popupWindow == null)
		{
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.progress_popup_window, null);
			popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		popupWindow.showAtLocation(findViewById(R.id.main_layout),  Gravity.CENTER_VERTICAL, 0, 0);
		popupWindow.update();
	}

	private void closePopupWindow()
	{
		if (popupWindow != null)
		{
			popupWindow.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			DrApplication.getApp().exitApp();
			// Returning true consumes the key, so the default back handling does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
