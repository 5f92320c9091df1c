/*
 * Turns IoT error codes into user-facing dialogs and a re-login flow for one activity. Codes 9 and
 * 10 open a login-again dialog whose button calls reLogin, which shows a loading dialog, registers
 * loginReceiver and asks IotHttpClient to log in. When the login broadcast arrives, the receiver
 * closes the loading dialog and unregisters itself. It then hands a session to the callback, or
 * shows a network error dialog whose closing also notifies the callback. The login and network
 * dialogs sit in static IotClient fields shared with other code, and dismissAll closes all three
 * dialogs and unregisters the receiver.
 */
package com.qihoo.drive;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.DialogUtils;
import com.qihoo.dr.utils.IotClient;
import com.qihoo.dr.utils.IotHttpClient;
import com.qihoo.dr.utils.SettingCommon;
import com.qihoo.dr.utils.ui.TextLoadingDialog;

public class IotErrorHandler {
	
	private Activity activity;
	private ErrorHandlerCallback callback;
	/**
	 * Created by reLogin; cleared by loginReceiver or dismissAll, whichever runs first.
	 */
	private TextLoadingDialog loadingDialog;
	
	public interface ErrorHandlerCallback {
		void onErrorDismissed();
		void onSessionReceived(String session);
	}
	
	public void setCallback(ErrorHandlerCallback callback) {
		this.callback = callback;
	}

	public IotErrorHandler(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Returns true for codes this class claims. Codes 9 and 10 also open the re-login dialog, and
	 * 21 is claimed with no action here. Any other code returns false and shows nothing.
	 */
	public boolean handleErrorCode(int errCode) {
		AppLog.warn("IotErrorHandler", "handleErrorCode errCode = " + errCode);
		if (errCode == 9 || errCode == 10) {
			showMutexLoginDialog(false);
			return true;
		} else if (errCode == 21) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Picks the message text. Codes 9 and 10 ask the user to log in again, and 21 on an unbound
	 * device reports the unbinding. Anything else falls back to the no-network text, including 21
	 * while bound; for example (21, true) gives no_network.
	 */
	public static String getErrorMessage(Context context, int errCode, boolean bound) {
		if (errCode == 9 || errCode == 10) {
			return context.getString(AppResources.string.need_relogin_tips);
		} else if (errCode == 21 && !bound) {
			return context.getString(AppResources.string.iot_error_device_has_unbinded);
		}
		
		return context.getString(AppResources.string.share_photo_message_no_network);
	}
	
	/**
	 * If a login dialog is already showing, this call cancels it and returns without showing a new
	 * one, so two calls in a row leave no dialog. The flag only picks the text: true gives
	 * mutex_login_tips and false gives need_relogin_tips.
	 */
	public void showMutexLoginDialog(boolean mutexLogin) {
		try {
			if (IotClient.mutexLoginDialog != null && IotClient.mutexLoginDialog.isShowing()) {
				IotClient.mutexLoginDialog.cancel();
				return;
			}
		} catch (Throwable e) {
			// Any failure while checking or cancelling the old dialog is only logged, and a new
			// dialog is still built below.
			AppLog.warnWithTrace("IotErrorHandler", "doShowMutexLoginDlg", e);
		}
		
		int messageResId = AppResources.string.mutex_login_tips;
		if (!mutexLogin) {
			messageResId = AppResources.string.need_relogin_tips;
		}
		IotClient.mutexLoginDialog = DialogUtils.buttonTextDialog(activity,
				AppResources.layout.dialog_notify, messageResId, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						reLogin();
					}
		}, null, AppResources.string.ID_I_Know);
		// Both dismiss and cancel clear the static field, so the isShowing check above never sees
		// a closed dialog as current.
		IotClient.mutexLoginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				IotClient.mutexLoginDialog = null;
			}
		});
		IotClient.mutexLoginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				IotClient.mutexLoginDialog = null;
			}
		});
		IotClient.mutexLoginDialog.show();
	}
	
	/**
	 * Does nothing when there is no account manager. Otherwise it registers loginReceiver before
	 * starting the request, and the result comes back as a broadcast to that receiver.
	 */
	private void reLogin() {
		com.qihoo.drive.DrAccount.AccountManager dm = com.qihoo.drive.DrAccount.AccountManager.getInstance();
		AppLog.warn("IotErrorHandler", "login dm = " + dm);
		if (dm != null) {
			loadingDialog = TextLoadingDialog.createWithResId(activity, AppResources.string.ID_Loading);
			loadingDialog.show();
			BroadcastUtils.registerLoginReceiver(activity, loginReceiver);
			IotHttpClient.loginAndBindRecord(activity, dm.getUserName(), dm.getPassword(), dm.getToken());
		}
	}
	
	/**
	 * Returns early if one is already showing, so repeated failures give a single dialog. Both the
	 * cancel and dismiss paths clear the field and notify the callback.
	 */
	private void showNetworkErrorDialog() {
		if (IotClient.networkErrorDialog != null && IotClient.networkErrorDialog.isShowing()) {
			return;
		}
		
		int messageResId = AppResources.string.network_error_dlg_tips;
		IotClient.networkErrorDialog = DialogUtils.buttonTextDialog(activity,
				AppResources.layout.dialog_notify, messageResId, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
		}, null, AppResources.string.ID_I_Know);
		IotClient.networkErrorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// A cancel has already cleared the field and notified the callback.
				if (IotClient.networkErrorDialog == null) {
					return;
				}
				IotClient.networkErrorDialog = null;
				if (callback != null) {
					callback.onErrorDismissed();
				}
			}
		});
		IotClient.networkErrorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				IotClient.networkErrorDialog = null;
				if (callback != null) {
					callback.onErrorDismissed();
				}
			}
		});
		IotClient.networkErrorDialog.show();
	}


	/**
	 * Unregisters itself on every delivery, so each reLogin gets one result. The session is taken
	 * from the ARG_DATA extra, or else from the saved IOT_LOGING_SESSION setting. A non-empty
	 * session goes to the callback, and an empty one shows the network error dialog. A null intent
	 * only closes the loading dialog.
	 */
	BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			AppLog.warn("IotErrorHandler", "mLianwangmokuaiLoginReceiver onReceive");
			
			if(loadingDialog != null){
				loadingDialog.dismiss();
				loadingDialog = null;
			}
				
			BroadcastUtils.unregisterReceiver(context, this);
			
			if (intent != null) {
				String usid = intent.getStringExtra("ARG_DATA");
				if (TextUtils.isEmpty(usid)) {
					usid = SettingCommon.getConfigString(context, "IOT_LOGING_SESSION", "");
				}

				AppLog.warn("IotErrorHandler", "mLianwangmokuaiLoginReceiver onReceive hasUsid = " + !TextUtils.isEmpty(usid));
				
				if (!TextUtils.isEmpty(usid)) {
					if (callback != null) {
						callback.onSessionReceived(usid);
					}
				} else {
					showNetworkErrorDialog();
				}
			}
		}
	};
	
	/**
	 * Dismissing the shared dialogs runs their dismiss listeners, which clear the static fields.
	 * For the network dialog this also calls onErrorDismissed.
	 */
	public void dismissAll() {
		if (IotClient.mutexLoginDialog != null) {
			IotClient.mutexLoginDialog.dismiss();
		}
		if (IotClient.networkErrorDialog != null) {
			IotClient.networkErrorDialog.dismiss();
		}
		
		if(loadingDialog != null){
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		
		BroadcastUtils.unregisterReceiver(activity, loginReceiver);
	}
}
