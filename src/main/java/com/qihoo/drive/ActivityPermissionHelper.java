/*
 * Wraps an activity's permission handling: results for request code 17 go to the held
 * PermissionHelper together with the callback map, a stored runnable can be run once on request,
 * and the helper can be torn down.
 */
package com.qihoo.drive;

import android.app.Activity;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.DeviceUtils2;
import com.qihoo.dr.utils.PermissionHelper;

import java.util.Map;

public class ActivityPermissionHelper {
	private PermissionHelper permissionHelper;
	private Map<String, PermissionHelper.PermissionCallback> permissionCallbacks;
	private Activity activity;
	private Runnable pendingAction;

	public ActivityPermissionHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Runs the stored action only while the activity is alive, then clears it either way, so each
	 * action fires at most once.
	 */
	public void runPendingAction() {
		if (pendingAction != null) {
			if (DeviceUtils2.isActivityAlive(activity)) {
				pendingAction.run();
			}
			pendingAction = null;
		}
	}

	public void releasePermissionHandler() {
		if (permissionHelper != null) {
			permissionHelper.destroy();
		}
	}

	public void onRequestPermissionsResult(int requestCode,
								String permissions[], int[] grantResults) {
		AppLog.warn("ActivityPermissionWrapper", "onRequestPermissionsResult requestCode = " + requestCode);
		// Any other request code is ignored after the log line.
		switch (requestCode) {
		case 17: {
			if (permissionHelper != null) {
				permissionHelper.handleRequestPermissionsResult(permissionCallbacks,
						permissions, grantResults);
			}
		}
			break;

		default:
			break;
		}
	}
}
