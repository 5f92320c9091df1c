/*
 * Opens the ETC screen for a logged-in user. When no mobile number is bound, it first asks for one
 * and registers a receiver under the calling activity's simple class name; that receiver starts
 * the screen once its broadcast arrives and then unregisters itself.
 */
package com.qihoo.dr.community.helper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.utils.BroadcastUtils;

public class EtcLauncher {

	public static void startEtcIfBound(Activity activity) {
		AccountManager am = AccountManager.getInstance();
		if (am != null && am.isLogin()) {
			if (!am.isMobileBound()) {
				String invokeClz = activity.getClass().getSimpleName();
				am.requestBindMobile(activity, AppResources.CommunityStringRes.bind_mobile_phone_etc, invokeClz);
				// Registered after the bind request and under the same class name passed to
				// requestBindMobile, so the launch can resume later; the return skips the
				// immediate start.
				BroadcastUtils.registerReceiver(activity, invokeClz, etcReceiver);
				return;
			}
			
			Intent it = new Intent("com.qihoo.dr.action.activityETC");
			activity.startActivity(it);
		}
	}

	private static final BroadcastReceiver etcReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent it = new Intent("com.qihoo.dr.action.activityETC");
			// The local broadcast comes with the application's context, which has no task.
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);
			BroadcastUtils.unregisterReceiver(context, EtcLauncher.etcReceiver);
		}
	};
}
