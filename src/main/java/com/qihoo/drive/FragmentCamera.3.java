package com.qihoo.drive;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.pojo.CameraModel;
import com.qihoo.dr.pojo.MyCameraList;
import com.qihoo.dr.pojo.TodoTask;
import com.qihoo.dr.player.QHVCPlayerLiveView;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.AppStatusUtils;
import com.qihoo.dr.utils.DeviceUtils2;
import com.qihoo.dr.utils.LocationHelper;
import com.qihoo.dr.utils.StatusBarUtils;
import com.qihoo.dr.utils.WifiHelper2;
import com.qihoo.dr.utils.ui.ConfigurationChangeListener;
import com.qihoo.dr.utils.ui.FullScreenDialogFragment;
import com.qihoo.dr.utils.ui.LazyFragment;
import com.qihoo.seat.childseatlib.manager.SeatBleControlManager;
import java.lang.ref.WeakReference;

public class FragmentCamera extends LazyFragment implements View.OnClickListener, DownloadHelper.DownloadListener,
		CameraConnectCallback, LocationHelper.LocationCallback {

	private CameraDialog mCameraDialog;
	private View mCameraContentView;
	private FragmentCameraUnConnect mUnConnectFragment;
	private View mConnectingView;
	private View mCameraMainView;
	private View mBottomMaskView;
	private View mTitleBarView;
	private TodoTask mTodoTask;
	private String mCameraSettingSsid;
	private QHVCPlayerLiveView mLivePlayerView;
	private WifiHelper2 mWifiHelper;
	Dialog mEmergencyDialog;
	private WifiConnectHelper mWifiConnHelper;
	private CameraHelper mCameraHelper;
	private CheckBox mOptionCheckBox;
	private ConfigurationChangeListener mConfigurationChangeListener;
	private Runnable mHandleCloseMobileDataRunnable;
	private boolean mNeedUpdateCamera;
	private FragmentCameraJ701 mFragmentCameraJ701;
	private View mCameraBottomView;
	private View mBottomLayout;
	private Camera mCurrentCamera;
	private CheckBox mCheckBox;
	FullScreenDialogFragment mConnectionDialog;
	private Dialog mModifyPwdDialog;
	private RestartCameraTask mRestartCameraTask;
	private Runnable mCloseWifiRunnable;
	private Runnable mDoOnPauseRunnable;
	private OrientationEventListener mOrientationListener;
	private LocationPermissionDialog mLocationPermissionDialog;
	private boolean isCameraPaused;
	private String mCurrentCarMac;
	private boolean isKidSeatShowing;
	private LocationHelper mLocationHelper;
	private CameraManager mCameraManager;
	private TakePhotoTask mTakePhotoTask;
	private boolean isReconnect = false;
	private BaseCarDvrActivity mActivity = null;
	private Context mAppContext = null;
	private boolean isCameraConnecting = false;
	private boolean mIsGoFragmentCommunity = false;
	private CameraPageID mCurrentCameraPageID = CameraPageID.CameraPage_ID_Unconnect;
	private boolean isDialogFromLoading = false;
	private boolean isInTimeout = false;
	private AsyncTask<Void, IntTriple, IntTriple> mFinderTask = null;
	private boolean isFirstRun = true;
	private boolean mIsLogined = false;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean isBanmaChejiModel = false;
	BroadcastReceiver mBanmaChejiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppLog.warn("FragmentCamera", "mBanmaChejiReceiver onReceive");
			// The flag is set before the dialog is shown.
			isBanmaChejiModel = true;
			showBanmaChejiDialog();
		}
	};
	private boolean isInitialized = false;
	private boolean isFirstConnect = false;
	private Dialog timeoutDialog = null;
	private Dialog bindDialog = null;
	private Dialog mPwdDialog = null;
	private Dialog errorDialog = null;
	private ConfirmDialog mConfirmDialog = null;

	enum CameraPageID {
		CameraPage_ID_Unconnect,
		CameraPage_ID_Connecting,
		CameraPage_ID_Connected,
		CameraPage_ID_Connected_fake
	}

	/**
	 * Plain holder of three ints, used as progress and result type of mFinderTask.
	 */
	static class IntTriple {
		private int _1;
		private int _2;
		private int _3;

		public int getFirst() {
			return _1;
		}

		public void setFirst(int first) {
			_1 = first;
		}

		public int getSecond() {
			return _2;
		}

		public void setSecond(int second) {
			_2 = second;
		}

		public int getThird() {
			return _3;
		}

		public void setThird(int third) {
			_3 = third;
		}
	}

	/**
	 * It holds the fragment weakly so pending messages do not keep it alive. A cleared reference
	 * ends in the catch and is only logged.
	 */
	private static class TimerHander extends Handler {
		private final WeakReference<FragmentCamera> mWeakRef;

		public TimerHander(FragmentCamera cls) {
			mWeakRef = new WeakReference<>(cls);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				mWeakRef.get().hideLoadingMessage(msg);
			} catch (Exception e) {
				AppLog.warnWithTrace("FragmentCamera", "TimerHander msg=" + msg.what, e);
			}
		}
	}

	enum ConnectState {
		UNKNOWN,
		CONNECT_CAMERA_ING,
		CONNECT_CAMERA_FAIL,
		CONNECT_CAMERA_VIDEO,
		HIDEN
	}

	interface StringCallback {
		void onResult(String value);
	}

	private void setStatusTextColor(boolean dark) {
		try {
			StatusBarUtils.setStatusTextColor(dark, getActivityOK().getWindow());
		} catch (Throwable e) {
			AppLog.warnWithTrace("FragmentCamera", "setStatusTextColor", e);
		}
	}

	private void showConnectedView() {
		try {
			mUnConnectFragment.setVisibility(View.GONE);
			mConnectingView.setVisibility(View.GONE);
			mCameraMainView.setVisibility(View.VISIBLE);
			mLivePlayerView.setVisibility(View.VISIBLE);
			setBottomTabVisible(false);
		} catch (Throwable e) {
			AppLog.warnWithTrace("FragmentCamera", "showConnectedView", e);
		}
	}

	private void dismissCameraConnectedPage() {
		// Order: stop tasks and location, close dialogs, drop the connect callback, then switch
		// page. Auto connect is re-enabled only while the app is in the foreground.
		AppLog.warn("FragmentCamera", "3344dismissCameraConnectedPage");
		cancelConnectTasks();
		LocationHelper locationHelper = mLocationHelper;
		if (locationHelper != null) {
			locationHelper.stopLocation();
		}
		closeAllSubDialogs();
		DrApplication.getInstance().removeCameraConnectCallback(this);
		DrApplication.getInstance().updateAutoConnect(!AppStatusUtils.isInBackground());
		switchCameraPage(CameraPageID.CameraPage_ID_Unconnect);
	}

	private void setBottomTabVisible(boolean visible) {
		View view = mActivity.findViewById(R.id.id_tab_bottom);
		if (view != null) {
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	private boolean isDialogShowing(DialogFragment fragment) {
		if (fragment == null) {
			return false;
		}
		return fragment.isVisible();
	}

	private boolean isDialogShowing(Dialog dialog) {
		if (dialog == null) {
			return false;
		}
		return dialog.isShowing();
	}

	private boolean isAnyDialogShowing() {
		if (isDialogShowing(mConnectionDialog)) {
			return true;
		}
		if (isDialogShowing(mCameraDialog)) {
			return true;
		}
		return false;
	}

	/**
	 * The view for no connected camera is shown when there is no current camera or its SN has no
	 * stored model.
	 */
	private void connectCurrentCamera() {
		if (mCurrentCamera != null) {
			CameraModel model = MyCameraList.getInstance(getContext()).findCameraModelBySn(mCurrentCamera.getSn());
			if (model != null) {
				connectToCamera(new CameraAP(model));
				return;
			}
		}
		showNoConnectedCameraView();
	}

	private void postRestartWifiTimeout() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// This runs 1 s after resuming on the connecting page.
				DrApplication.getInstance().getCameraManager().restartWifiTimeout();
			}
		}, 1000L);
	}

	@Override
	public void onResume() {
		super.onResume();
		AppLog.warn("FragmentCamera", "3344onResume mCurrentCameraPageID = " + mCurrentCameraPageID);
		// This undoes the true set in onStop, so closeAllSubDialogs may dismiss mConnectionDialog
		// again.
		isCameraConnecting = false;

		// a pause that is still pending is cancelled instead of being carried out
		if (mDoOnPauseRunnable != null) {
			mHandler.removeCallbacks(mDoOnPauseRunnable);
			mDoOnPauseRunnable = null;
			return;
		}

		// On the connected page with a logged-in camera, playback restarts only if no dialog
		// covers it. When not logged in, dialogs are closed and the current camera is connected
		// again, unless the user went to the community page.
		if (CameraPageID.CameraPage_ID_Connected == mCurrentCameraPageID) {
			if (mCameraManager.isLogined()) {
				if (mIsGoFragmentCommunity) {
					mIsGoFragmentCommunity = false;
					AppLog.warn("FragmentCamera", "3344onResume isLogined isGoFragmentCommunity");
					dismissCameraConnectedPage();
				} else {
					DrApplication.getInstance().addCameraConnectCallback((CameraConnectCallback) this);
					if (!isAnyDialogShowing()) {
						restartPlay();
					}
					AppLog.warn("FragmentCamera", "3344onResume isLogined");
				}
			} else {
				closeAllSubDialogs();
				if (mIsGoFragmentCommunity) {
					mIsGoFragmentCommunity = false;
					AppLog.warn("FragmentCamera", "3344onResume isGoFragmentCommunity");
					dismissCameraConnectedPage();
				} else {
					connectCurrentCamera();
				}
			}
		} else if (CameraPageID.CameraPage_ID_Connecting == mCurrentCameraPageID) {
			postRestartWifiTimeout();
		}

		adjustDialogPositions();
		AppLog.warn("FragmentCamera", "onResume mHandleCloseMobileDataRunnable = " + mHandleCloseMobileDataRunnable);

		// mCloseWifiRunnable takes precedence, and the mobile-data runnable is considered only
		// when it is null. Either runnable is cleared after one resume, whether it ran or not.
		if (mCloseWifiRunnable != null) {
			if (DeviceUtils2.isWifiConnected(mAppContext)) {
				mCloseWifiRunnable.run();
			}
			mCloseWifiRunnable = null;
		} else if (mHandleCloseMobileDataRunnable != null) {
			if (!DeviceUtils2.isMobileDataEnabled(getActivityOK())) {
				mHandleCloseMobileDataRunnable.run();
			}
			mHandleCloseMobileDataRunnable = null;
		}
		mIsGoFragmentCommunity = false;
		handleTodoTask();

		FragmentCameraJ701 fragmentCameraJ701 = mFragmentCameraJ701;
		if (fragmentCameraJ701 != null) {
			fragmentCameraJ701.resumeMap();
		}
		destroyKidSeat();
		SeatBleControlManager.getInstance(getActivityOK()).setActivity(getActivityOK());
	}

	/**
	 * For what 62, obj holds a CameraAP. For what 63, obj holds an SSID string, or null to request
	 * the camera list. The task is cleared afterwards even when what matches neither case.
	 */
	private void handleTodoTask() {
		if (mTodoTask != null) {
			AppLog.warn("FragmentCamera", "handleTodoTask mTodoTask.what = " + mTodoTask.what);
			switch (mTodoTask.what) {
				case 62:
					CameraAP ap = (CameraAP) mTodoTask.obj;

					if (ap != null) {
						connectToCamera(ap);
					}
					break;
				case 63:
					if (mTodoTask.obj != null) {
						CameraAP cap = new CameraAP();
						cap.setSSID((String) mTodoTask.obj);
						cap.setType(ApInfo.ApType.U2_AP);
						cap.setState(ApInfo.ApState.AVAILABLE);
						cap.setEncrypted(true);
						showInputPasswordDialog(cap);
					} else {
						requestCameraList();
					}
					break;
				default:
					break;
			}
			setTodoTask(null);
		}
	}

	@Override
	public void onPause() {
		AppLog.warn("FragmentCamera", "onPause()");
		// the pause work is delayed so that a quick resume can cancel it
		mDoOnPauseRunnable = new Runnable() {
			@Override
			public void run() {
				AppLog.warn("FragmentCamera", "mDoOnPauseRunnable run()");
				try {
					// The runnable clears its own field first, so a later onResume never sees a
					// pause that has already run and does not return early.
					mDoOnPauseRunnable = null;
					// A detached fragment or finishing activity skips the pause work entirely.
					if (isDetached() || getActivityOK().isFinishing()) {
						AppLog.warn("FragmentCamera", "mDoOnPauseRunnable run() (FragmentCamera.this.isDetached() || getActivityOK().isFinishing())");
						return;
					}
					doOnPause2();
				} catch (Throwable e) {
					AppLog.warnWithTrace("FragmentCamera", "onPause mDoOnPauseRunnable", e);
				}
			}
		};
		mHandler.postDelayed(mDoOnPauseRunnable, 200L);

		RestartCameraTask restartCameraTask = mRestartCameraTask;
		if (restartCameraTask != null) {
			restartCameraTask.cancelTask();
		}
		FragmentCameraJ701 fragmentCameraJ701 = mFragmentCameraJ701;
		if (fragmentCameraJ701 != null) {
			fragmentCameraJ701.pauseMap();
		}
		super.onPause();
	}

	private void doOnPause2() {
		AppLog.warn("FragmentCamera", "doOnPause()");
		try {
			// Only an ongoing connect is cancelled. The screen is locked to portrait and
			// keep-screen-on is cleared while paused.
			if (CameraPageID.CameraPage_ID_Connecting == mCurrentCameraPageID) {
				DrApplication.getInstance().getCameraManager().cancelConnect();
			}

			getActivityOK().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			stopPlay();
			stopMediaSession();
			dismissDisconnectDialog();
			hideTakePhotoLoading();
			pauseLivePlayer();
			hideRecordTime();
			updateRecordControls(true);

			if (mActivity != null) {
				mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		} catch (Throwable e) {
			AppLog.warnWithTrace("FragmentCamera", "doOnPause ", e);
		}
	}

	@Override
	public void onStop() {
		AppLog.warn("FragmentCamera", "onStop()");
		// While stopped, closeAllSubDialogs keeps mConnectionDialog open, because this flag is
		// true until the next onResume.
		isCameraConnecting = true;
		super.onStop();
	}

	private void cancelConnectTasks() {
		TakePhotoTask takePhotoTask = mTakePhotoTask;
		if (takePhotoTask != null) {
			// cancel(true) may interrupt a running photo task. The field is cleared so that a new
			// task can be started.
			takePhotoTask.cancel(true);
			mTakePhotoTask = null;
		}
		hideTakePhotoLoading();
		updateSettingDialog(false);
		stopPlay();
	}

	private void dismissConfirmDialog() {
		ConfirmDialog confirmDialog = mConfirmDialog;
		if (confirmDialog != null) {
			confirmDialog.dismiss();
			mConfirmDialog = null;
		}
	}

	private void closeAllSubDialogs() {
		try {
			cancelPendingTask();
			dismissConfirmDialog();
			// Each field is nulled after dismissal, so calling this method again does nothing.
			if (mPwdDialog != null) {
				mPwdDialog.dismiss();
				mPwdDialog = null;
			}
			if (errorDialog != null) {
				errorDialog.dismiss();
				errorDialog = null;
			}
			if (mModifyPwdDialog != null) {
				mModifyPwdDialog.dismiss();
				mModifyPwdDialog = null;
			}
			// mConnectionDialog survives while isCameraConnecting is true, which is between onStop
			// and the next onResume.
			if (!isCameraConnecting && mConnectionDialog != null) {
				mConnectionDialog.dismiss();
				mConnectionDialog = null;
			}
			if (mEmergencyDialog != null) {
				mEmergencyDialog.dismiss();
				mEmergencyDialog = null;
			}
			if (mCameraDialog != null) {
				mCameraDialog.dismiss();
				mCameraDialog = null;
			}
		} catch (Throwable e) {
			AppLog.warnWithTrace("FragmentCamera", "closeAllSubDialogs", e);
		}
		// These dismissals sit outside the try. They still run when an earlier dismissal throws
		// and skips the rest of the try block.
		if (timeoutDialog != null) {
			timeoutDialog.dismiss();
			timeoutDialog = null;
		}
		if (bindDialog != null) {
			bindDialog.dismiss();
			bindDialog = null;
		}
		if (mLocationPermissionDialog != null) {
			mLocationPermissionDialog.cancel();
			mLocationPermissionDialog = null;
		}
		dismissLoadingDialog();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AppLog.warn("FragmentCamera", "onConfigurationChanged newConfig.orientation = " + newConfig.orientation);
		// Landscape that is not allowed is pushed back to portrait; see canRotateScreen for the
		// conditions.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (canRotateScreen()) {
				setFullScreen(true);
			} else {
				if (mActivity != null) {
					mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		} else {
			setFullScreen(false);
		}
		adjustDialogPositions();
		if (mConfigurationChangeListener != null) {
			mConfigurationChangeListener.applyConfiguration(newConfig);
		}
	}

	private void registerOrientationListener(final boolean isConnected) {
		if (mActivity == null) {
			return;
		}

		int rotationMode = Settings.System.getInt(mActivity.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION,
				0);
		// With system auto-rotate off, no listener is registered and the requested orientation
		// stays as it is.
		if (rotationMode == 0) {
			return;
		}

		// once the device reaches the awaited orientation, the requested orientation is released again
		mOrientationListener = new OrientationEventListener(mActivity) {
			@Override
			public void onOrientationChanged(int rotation) {
				// Bands 45–135 and 225–315 count as landscape. For example 90 or 270 is landscape,
				// while 10, 180 or 350 is portrait. ORIENTATION_UNKNOWN (-1, device lying flat)
				// also falls to portrait.
				boolean orientation = (45 <= rotation && rotation < 135) ||
						(225 <= rotation && rotation < 315);
				int screenOrient = orientation ?
						Configuration.ORIENTATION_LANDSCAPE :
						Configuration.ORIENTATION_PORTRAIT;
				// The listener fires once. When connected (isInitialized) it waits for landscape,
				// otherwise (isFirstConnect) it waits for portrait. Both flags are cleared and the
				// listener is dropped before orientation is handed back.
				if (mActivity != null &&
						(isInitialized && screenOrient == Configuration.ORIENTATION_LANDSCAPE
								|| isFirstConnect && screenOrient == Configuration.ORIENTATION_PORTRAIT)) {
					isInitialized = false;
					isFirstConnect = false;
					mOrientationListener.disable();
					mOrientationListener = null;
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
						}
					}, 300L);
				}
			}
		};
		// These flags are set after the listener is created and before it is enabled, so the first
		// callback already sees the awaited orientation.
		if (isConnected) {
			isInitialized = true;
		} else {
			isFirstConnect = true;
		}
		mOrientationListener.enable();
	}

	/**
	 * Rotation is allowed only on the connected page, outside auto-power-window start, and while
	 * neither mConnectionDialog nor mCameraDialog is visible.
	 */
	public boolean canRotateScreen() {
		if (DrApplication.getInstance().isAutoPowerWindowStart()) {
			return false;
		}

		if (mCurrentCameraPageID != CameraPageID.CameraPage_ID_Connected) {
			return false;
		}

		return !isAnyDialogShowing();
	}

	/**
	 * Order of fallbacks: mActivity, then mAppContext cast to Activity, then getActivity(). A null
	 * mAppContext casts without error and is returned as null. getActivity() is reached only when
	 * the cast throws.
	 */
	private Activity getActivityOK() {
		Activity activity = mActivity;
		if (activity != null) {
			return activity;
		}

		try {
			return (Activity) mAppContext;
		} catch (Throwable e) {
			AppLog.warnWithTrace("FragmentCamera", "getActivityOK", e);
		}
		return getActivity();
	}

	@Override
	public void onAttach(Activity activity) {
		AppLog.warn("FragmentCamera", "onAttach activity = " + activity);
		super.onAttach(activity);
		// mAppContext is always set. mActivity stays null unless the host is a BaseCarDvrActivity.
		mAppContext = activity;
		try {
			mActivity = (BaseCarDvrActivity) activity;
		} catch (ClassCastException e) {
			// the host is not a BaseCarDvrActivity
		}
		mCameraManager = DrApplication.getInstance().getCameraManager();
	}

	@Override
	public void onDetach() {
		AppLog.warn("FragmentCamera", "onDetach()");
		stopPlay();
		super.onDetach();
	}

	private void showHintView() {
		if (mCameraBottomView != null) {
			mCameraBottomView.setVisibility(View.VISIBLE);
		}

		// mCameraBottomView may be null, but mBottomLayout must already be set.
		mBottomLayout.setVisibility(View.VISIBLE);
	}

	private boolean isRtspMaskSupported() {
		Camera currCamera = DrApplication.getInstance().getCameraManager().getCurrentCamera();
		return currCamera != null && currCamera.isSupportRtspVideoMask();
	}

	private boolean isMaskChecked() {
		CheckBox checkBox = mCheckBox;
		return checkBox != null && checkBox.isChecked();
	}

	/**
	 * The mask is enabled only if the current camera supports it and the checkbox exists and is
	 * checked.
	 */
	private boolean isRtspMaskEnabled() {
		return isRtspMaskSupported() && isMaskChecked();
	}

	private void hideHintView() {
		if (mCameraBottomView != null) {
			mCameraBottomView.setVisibility(View.GONE);
		}

		mBottomLayout.setVisibility(View.GONE);
	}
}
