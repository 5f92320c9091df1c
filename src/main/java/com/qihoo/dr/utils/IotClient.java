/*
 * Wraps IotHttpClient requests for one screen, sending each with the stored session key and
 * passing results to a single RequestCallback. When a request fails, its handler first stores a
 * retryAction that repeats the same call, then routes the error through handleFailWithRetry. Error
 * 9 opens a relogin dialog. relogin shows a loading dialog, registers loginReceiver and starts a
 * login; if the login broadcast yields a non-empty session id, the stored retryAction runs again.
 * An empty id shows a network error dialog, and closing it finishes the Activity unless that
 * Activity is ActivityMain.
 */
package com.qihoo.dr.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.dr.utils.pojo.JavaBean.ERailList;
import com.qihoo.dr.utils.ui.TextLoadingDialog;

public class IotClient {
	/**
	 * Used for every request, dialog and receiver registration; finishIfNotMain finishes it only
	 * when it is an Activity.
	 */
	private Context context;
	private String userName;
    private String sessionKey;
    private String deviceId;
    /**
     * Passed to IotHttpClient.handleCommonError as its last argument whenever common handling
     * runs.
     */
    private boolean showErrorTips;
    public void setShowErrorTips(boolean showErrorTips) {
		this.showErrorTips = showErrorTips;
	}

	/**
	 * Receives every result and error; a later setCallback also takes replies still in flight, and
	 * null means nothing is reported.
	 */
	private IotHttpClient.RequestCallback callback;
	
	public IotClient(Context context, String userName) {
		super();
		this.context = context;
		this.userName = userName;
	}
	
	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setCallback(IotHttpClient.RequestCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * The two dialogs are static, so they are dismissed here even if another IotClient opened
	 * them. Only sendWithCallback checks the destroyed flag, so replies to other requests still
	 * reach the callback.
	 */
	public void release() {
		if(mutexLoginDialog != null){
			mutexLoginDialog.dismiss();
		}
		if(networkErrorDialog != null){
			networkErrorDialog.dismiss();
		}
		if(loadingDialog != null){
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		BroadcastUtils.unregisterLoginReceiver(context, loginReceiver);
		retryAction = null;
		destroyed = true;
	}
	
	public void deleteDrvingTrack(final String sn, final String trackId) {
    	// Each request method has this shape. Success goes straight to the callback. On failure, a
    	// Runnable that repeats the call with the same arguments is stored first, so a later
    	// relogin can replay it, and then the error is reported.
    	IotHttpClient.deleteDrvingTrack(context, sessionKey, sn, trackId, new IotHttpClient.RequestCallback(){

			@Override
			public void onSuccess(Object... results) {
				if(callback != null){
					callback.onSuccess(results);
				}
			}
			@Override
			public void onFail(int errorCode, String errorMessage) {
				retryAction =  new Runnable() {
					@Override
					public void run() {
						deleteDrvingTrack(sn, trackId);
					}
				};
				// handleFail runs the common error handling before telling the callback.
				handleFail(errorCode, errorMessage);
			}
    	});
    }
	
	/** Shares a driving track. */
	public void shareDrvingTrack(final String sn, final String trackId) {
    	IotHttpClient.shareDrvingTrack(context, sessionKey, sn, trackId, new IotHttpClient.RequestCallback(){

			@Override
			public void onSuccess(Object... results) {
				if(callback != null){
					callback.onSuccess(results);
				}
			}
			@Override
			public void onFail(int errorCode, String errorMessage) {
				retryAction =  new Runnable() {
					@Override
					public void run() {
						shareDrvingTrack(sn, trackId);
					}
				};
				handleFail(errorCode, errorMessage);
			}
    	});
    }

	/** Loads a driving track; the callback gets its parsed DrvingTrackList.Data. */
	public void getDrvingTrackDetail(final String sn, final String trackId) {
		IotHttpClient.getDrvingTrackDetail(context, sessionKey, sn, trackId, new IotHttpClient.RequestCallback(){

			@Override
			public void onSuccess(Object... results) {
				if(callback != null){
					callback.onSuccess(results);
				}
			}
			@Override
			public void onFail(int errorCode, String errorMessage) {
				retryAction =  new Runnable() {
					@Override
					public void run() {
						getDrvingTrackDetail(sn, trackId);
					}
				};
				handleFail(errorCode, errorMessage);
			}
    	});
	}
	

	public void changePassword(final String oldPwd, final String newPwd) {
		IotHttpClient.changePassword(context, sessionKey, oldPwd, newPwd, new IotHttpClient.RequestCallback(){

			@Override
			public void onSuccess(Object... results) {
				if(callback != null){
					callback.onSuccess(results);
				}
			}
			@Override
			public void onFail(int errorCode, String errorMessage) {
				retryAction =  new Runnable() {
					@Override
					public void run() {
						changePassword(oldPwd, newPwd);
					}
				};
				handleFail(errorCode, errorMessage);
			}
    	});
	}

	/** Reads the track-recording switch. */
	public void getDrvingTrackSwitcher(final String sn) {
		// IotHttpClient.getDrvingTrackSwitcher takes sn before sessionKey, and
		// setDrvingTrackSwitcher below takes data and sn first; keep these argument orders when
		// editing.
		IotHttpClient.getDrvingTrackSwitcher(context, sn, sessionKey, new IotHttpClient.RequestCallback(){

			@Override
			public void onSuccess(Object... results) {
				if(callback != null){
					callback.onSuccess(results);
				}
			}
			@Override
			public void onFail(int errorCode, String errorMessage) {
				retryAction =  new Runnable() {
					@Override
					public void run() {
						getDrvingTrackSwitcher(sn);
					}
				};
				handleFail(errorCode, errorMessage);
			}
    	});
	}
	
	/** Sets the track-recording switch to data ("1" on, "2" off). */
	public void setDrvingTrackSwitcher(final String sn, final String data) {
		IotHttpClient.setDrvingTrackSwitcher(context, data, sn, sessionKey, new IotHttpClient.RequestCallback(){

			@Override
			public void onSuccess(Object... results) {
				if(callback != null){
					callback.onSuccess(results);
				}
			}
			@Override
			public void onFail(int errorCode, String errorMessage) {
				retryAction =  new Runnable() {
					@Override
					public void run() {
						setDrvingTrackSwitcher(sn, data);
					}
				};
				handleFail(errorCode, errorMessage);
			}
    	});
	}
	
	public void getDeviceInfo(final String devid, final String deviceIptcInfo) {
		IotHttpClient.getDeviceInfo(context, sessionKey, devid, deviceIptcInfo, new IotHttpClient.RequestCallback(){

			@Override
			public void onSuccess(Object... results) {
				if(callback != null){
					callback.onSuccess(results);
				}
			}
			@Override
			public void onFail(int errorCode, String errorMessage) {
				retryAction =  new Runnable() {
					@Override
					public void run() {
						getDeviceInfo(devid, deviceIptcInfo);
					}
				};
				handleFail(errorCode, errorMessage);
			}
    	});
	}

	public void removeDevice(final String devid) {
		IotHttpClient.removeDevice(context, sessionKey, devid, new IotHttpClient.RequestCallback() {

			@Override
			public void onSuccess(Object... results) {
				if (callback != null) {
					callback.onSuccess(results);
				}
			}

			@Override
			public void onFail(int errorCode, String errorMessage) {
				retryAction = new Runnable() {
					@Override
					public void run() {
						removeDevice(devid);
					}
				};
				// false skips IotHttpClient.handleCommonError, so apart from error 9 only the
				// callback learns of the failure.
				handleFailWithRetry(errorCode, errorMessage, false);
			}
		});
	}
	
	/** Loads the e-rail fences of a camera. */
	public void getERailList(final String sn){
		IotHttpClient.getERailList(context, sessionKey, sn, new IotHttpClient.RequestCallback() {
			
			@Override
			public void onSuccess(Object... results) {
				if(callback != null){
					callback.onSuccess(results);
				}
			}
			
			@Override
			public void onFail(int errorCode, String errorMessage) {
				retryAction = new Runnable() {
					
					@Override
					public void run() {
						getERailList(sn);
					}
				};
				// As in removeDevice, the common handler is skipped.
				handleFailWithRetry(errorCode, errorMessage, false);
			}
		});
	}

	public void fetchCarPosition(final String sn) {
		IotHttpClient.getCurrentPosition(context, sessionKey, sn, new IotHttpClient.RequestCallback() {

			@Override
			public void onSuccess(Object... results) {
				if (callback != null) {
					callback.onSuccess(results);
				}
			}

			@Override
			public void onFail(int errorCode, String errorMessage) {
				retryAction = new Runnable() {

					@Override
					public void run() {
						fetchCarPosition(sn);
					}
				};
				handleFailWithRetry(errorCode, errorMessage, true);
			}
		});
	}

	public void updateLocation(final String sn, final String imei) {
		IotHttpClient.updateLocation(context, sessionKey, sn, imei, new IotHttpClient.RequestCallback() {

			@Override
			public void onSuccess(Object... results) {
				if (callback != null) {
					callback.onSuccess(results);
				}
			}

			@Override
			public void onFail(int errorCode, String errorMessage) {
				retryAction = new Runnable() {

					@Override
					public void run() {
						updateLocation(sn, imei);
					}
				};
				handleFailWithRetry(errorCode, errorMessage, true);
			}
		});
	}

	public void sendRailData(final ERailList.Data data) {
		IotHttpClient.saveERail(context, data, sessionKey, new IotHttpClient.RequestCallback() {

			@Override
			public void onSuccess(Object... results) {
				if (callback != null) {
					callback.onSuccess(results);
				}
			}

			@Override
			public void onFail(int errorCode, String errorMessage) {
				retryAction = new Runnable() {
					@Override
					public void run() {
						sendRailData(data);
					}
				};
				handleFailWithRetry(errorCode, errorMessage, true);
			}
		});
	}

	public void sendAlertConfig(final ERailList.AlertConfig config, final String imei) {
		// Here imei comes before config, and userName is also sent.
		IotHttpClient.saveERailAlertSettings(context, imei, config, sessionKey, userName, new IotHttpClient.RequestCallback()
		{

			@Override
			public void onSuccess(Object... results) {
				if (callback != null) {
					callback.onSuccess(results);
				}
			}

			@Override
			public void onFail(int errorCode, String errorMessage) {
				retryAction = new Runnable() {
					@Override
					public void run() {
						sendAlertConfig(config, imei);
					}
				};
				handleFailWithRetry(errorCode, errorMessage, true);
			}
		});
	}

	public void handleFail(int errorCode, String errorMessage){
		handleFailWithRetry(errorCode, errorMessage, true);
	}

	/**
	 * Error 9 never reaches the callback directly: it shows the relogin dialog, and the callback
	 * hears of it only if the user cancels that dialog. Other codes go through the shared handler
	 * first, when asked, and then to the callback.
	 */
	public void handleFailWithRetry(int errorCode, String errorMessage, boolean handleCommonError){
		// 9: the session was invalidated by a login elsewhere
		if(errorCode == 9){
			// false selects need_relogin_tips instead of mutex_login_tips.
			showMutexLoginDialog(false);
		} else {
			if(handleCommonError){
				IotHttpClient.handleCommonError(context, errorCode, errorMessage, true, showErrorTips);
			}
			if(callback != null){
				callback.onFail(errorCode, errorMessage);
			}
		}
	}
	
	public void showMutexLoginDialog(boolean showMutexLoginTips) {
		// While another relogin prompt is up, this client only registers its receiver, so its own
		// retryAction also runs when that login completes.
		if(mutexLoginDialog != null && mutexLoginDialog.isShowing()){
			BroadcastUtils.registerLoginReceiver(context, loginReceiver);
			return;
		}
		int dialog_tips = AppResources.StringRes.mutex_login_tips;
		if(!showMutexLoginTips){
			dialog_tips = AppResources.StringRes.need_relogin_tips;
		}
		mutexLoginDialog = DialogUtils.buttonTextDialog(context, AppResources.LayoutRes.dialog_notify, dialog_tips, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Dismissing first lets onDismiss clear the static reference before relogin
				// starts.
				relogin();
			}
		}, null, AppResources.StringRes.ID_I_Know);
		mutexLoginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				mutexLoginDialog = null;
			}
		});
		// Cancelling, for example with back, abandons the relogin: the receiver is unregistered
		// and the callback gets error 9 with a null message.
		mutexLoginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				BroadcastUtils.unregisterLoginReceiver(context, loginReceiver);
				mutexLoginDialog = null;
				if(callback != null){
					callback.onFail(9, null);
				}
			}
		});
		// A failure from show is logged, leaving mutexLoginDialog set but not showing, so the next
		// call builds a new one.
		try {
			mutexLoginDialog.show();
		} catch (Throwable e) {
			AppLog.warnWithTrace("IotClient", "doShowMutexLoginDlg", e);
		}
	}

	/**
	 * Registered by relogin and by a repeated showMutexLoginDialog; unregistered on its first
	 * broadcast, on cancel of the relogin dialog, or in release.
	 */
	BroadcastReceiver loginReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			AppLog.warn("IotClient", "mLianwangmokuaiLoginReceiver onReceive");
			if(loadingDialog != null){
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			BroadcastUtils.unregisterLoginReceiver(context, loginReceiver);
			if(intent != null){
				// The session id comes from the ARG_DATA extra, or from the stored
				// IOT_LOGING_SESSION setting when the extra is empty; a null intent only closes
				// the loading dialog.
				String usid = intent.getStringExtra("ARG_DATA");
				if(TextUtils.isEmpty(usid)){
					usid = SettingCommon.getConfigString(context, "IOT_LOGING_SESSION", "");
				}
				AppLog.warn("IotClient", "mLianwangmokuaiLoginReceiver onReceive usid = " + usid);
				if(!TextUtils.isEmpty(usid)){
					if(retryAction != null){
						retryAction.run();
					}
				} else {
					showNetworkErrorDialog();
				}
			}
		}
	};
	/**
	 * Each failure overwrites this, so only the most recent failed request is replayed after
	 * relogin.
	 */
	private Runnable retryAction;
	/**
	 * Static, so all IotClient instances share one relogin prompt and one network error prompt;
	 * each is set back to null when dismissed or cancelled.
	 */
	public static Dialog mutexLoginDialog;
	public static Dialog networkErrorDialog;
	private TextLoadingDialog loadingDialog;
	public void setRetryAction(Runnable action){
		retryAction = action;
	}
	/**
	 * Does nothing while a network error dialog from any client is showing.
	 */
	private void showNetworkErrorDialog() {
		if(networkErrorDialog != null && networkErrorDialog.isShowing()){
			return;
		}
		networkErrorDialog = DialogUtils.buttonTextDialog(context, AppResources.LayoutRes.dialog_notify, AppResources.StringRes.network_error_dlg_tips , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, null, AppResources.StringRes.ID_I_Know);
		// Dismiss and cancel both clear the shared reference and leave the screen through
		// finishIfNotMain.
		networkErrorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				networkErrorDialog = null;
				finishIfNotMain();
			}
		});
		networkErrorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				networkErrorDialog = null;
				finishIfNotMain();
			}
		});
		networkErrorDialog.show();
	}

	private void finishIfNotMain() {
		if(context != null){
			if(context instanceof Activity){
				// The exact class name is compared, so a subclass of ActivityMain would still be
				// finished.
				if(!context.getClass().getName().equals("com.qihoo.dr.ActivityMain")){
					((Activity)context).finish();
				}
			}
		}
	}

	public void relogin() {
		// The loading dialog opens first, then the receiver is registered, and only then does the
		// login start, so the result broadcast can't arrive before anyone listens.
		loadingDialog = TextLoadingDialog.createWithResId(context, AppResources.StringRes.ID_Loading);
		loadingDialog.show();
		BroadcastUtils.registerLoginReceiver(context, loginReceiver);
		IotHttpClient.loginAndBindRecordIfNeeded(context, userName, sessionKey, deviceId, true);
	}

	private int retryCount;

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

    public void bindRecord(final BindRecordInfoUtils.BindRecordInfo record) {
        IotHttpClient.bindRecord(context, userName, sessionKey, deviceId, record, new IotHttpClient.RequestCallback(){

            @Override
            public void onSuccess(Object... results) {
                if(callback != null){
                    callback.onSuccess(results);
                }
            }
            @Override
            public void onFail(int errorCode, String errorMessage) {
                retryAction =  new Runnable() {
                    @Override
                    public void run() {
                        bindRecord(record);
                    }
                };
                handleFailWithRetry(errorCode, errorMessage, true);
            }
        });
    }

	/**
	 * Generic request by type and bean. Replies after release are dropped, and showErrorTip
	 * decides whether the common error handler runs on failure.
	 */
	public void sendWithCallback(final String type, final Object bean, final boolean showErrorTip)
	{
		IotHttpClient.startRequestCommon(context, type, bean, sessionKey, new IotHttpClient.RequestCallback() {
			@Override
			public void onSuccess(Object... results) {
				if (destroyed)
					return;

				if (callback != null) {
					callback.onSuccess(results);
				}
			}

			@Override
			public void onFail(int errorCode, String errorMessage) {
				if (destroyed)
					return;

				retryAction = new Runnable() {
					@Override
					public void run() {
						sendWithCallback(type, bean, showErrorTip);
					}
				};
				handleFailWithRetry(errorCode, errorMessage, showErrorTip);
			}
		});
	}

	private boolean destroyed;

}
