/*
 * Shows a LocalPhotoFragmentDialog set up from intent extras, and reports page start and end to
 * StatAgentHelper under a page name that subclasses can override. The fragment gets activity
 * results and key presses first. If setup throws, the error is logged and photoFragment may stay
 * null, which each later use checks.
 */
package com.qihoo.drive;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.analytics.StatAgentHelper;

public class ActivityLocalPhoto extends FinishOnBroadcastActivity {
	
	LocalPhotoFragmentDialog photoFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_fragment);
		CommonUtils.setStatusBarBgTransparent(getWindow(), this, true);
		
		try {
			// A missing channel name becomes "". ARG_NEED_EDIT false turns on fast-share mode, and
			// ARG_NEED_CONNECT_DVR defaults to true.
			String subPageChannelId = getIntent().getStringExtra("ARG_GOTO_SUB_PAGE_CHANNEL_ID");
			String subPageChannelName = getIntent().getStringExtra("ARG_GOTO_SUB_PAGE_CHANNEL_NAME");
			if (TextUtils.isEmpty(subPageChannelName)) {
				subPageChannelName = "";
			}
			boolean needEdit = getIntent().getBooleanExtra("ARG_NEED_EDIT", false);
			boolean needConnectDvr = getIntent().getBooleanExtra("ARG_NEED_CONNECT_DVR", true);
			
			photoFragment = new LocalPhotoFragmentDialog();
			photoFragment.setFromFastShare(!needEdit);
			photoFragment.setTagInfo(subPageChannelId, subPageChannelName);
			photoFragment.setShowConnectButton(needConnectDvr);
			
			getSupportFragmentManager().beginTransaction().replace(R.id.container,photoFragment).commit();
		} catch (Throwable e) {
			AppLog.warnWithTrace("ActivityLocalPhoto", "onCreate", e);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatAgentHelper.onResume(this); // 放在 onPageStart 之前
		StatAgentHelper.onPageStart(this, getPageName());
	}
	
	@Override
	protected void onPause() {
		// Mirrors onResume in reverse order, ending the page before pausing the agent.
		StatAgentHelper.onPageEnd(this, getPageName());
		StatAgentHelper.onPause(this);
		super.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (photoFragment != null) {
			photoFragment.onActivityResult(requestCode, resultCode, data);
		}
		AppLog.info("ActivityLocalPhoto", "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (photoFragment != null) {
			// A key the fragment consumes never reaches default handling such as Back closing the
			// activity.
			if (photoFragment.handleKeyEvent(keyCode, event)) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Page name sent with every stats event; subclasses override it.
	 */
	protected String getPageName() {
		return "page_local_photo_view";
	}

}
