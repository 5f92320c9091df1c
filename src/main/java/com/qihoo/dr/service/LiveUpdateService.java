/*
 * Checks for, downloads and installs updates for both the app and the connected camera's firmware,
 * showing every step through one reusable LiveUpdateDialog. A check starts in internalCheckUpdate,
 * which picks what to query from the current network type and starts Update objects. Their results
 * come back through OnFinish, which either offers a new app in the dialog or, on WiFi, downloads
 * firmware in the background unless the cached or built-in package already covers it. DownloadTask
 * callbacks verify each downloaded file's MD5 before installing the APK or recording the firmware
 * package. A shared FirmwareUpdateConfig holds the cached package info and the camera's current
 * version and model, persisted as JSON in shared preferences; the background local check and the
 * firmware callbacks lock on it, and the hasNewFirmware state set by checkLocalNewFirmware decides
 * which package InstallFirmware sends to the camera.
 */
package com.qihoo.dr.service;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.Jalvotro.smartphone.util.Log;
import com.qihoo.dr.CameraServiceMgr;
import com.qihoo.drive.DrApplication;
import com.qihoo.dr.LiveUpdateDialog;
import com.qihoo.dr.LiveUpdateDialog.LiveUpdateViewType;
import com.qihoo.dr.LiveUpdateDialog.OnLiveUpdateDialogListener;
import com.qihoo.dr.R;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.update.FirmwareInstaller;
import com.qihoo.dr.update.BuiltInFirmwarePackage;
import com.qihoo.dr.update.FirmwarePackage;
import com.qihoo.dr.util.DownloadTask;
import com.qihoo.dr.util.FirmwareUpdate;
import com.qihoo.dr.util.FirmwareUpdate.OnFirmwareUpdateListener;
import com.qihoo.dr.util.JSONSharedPreferences;
import com.qihoo.dr.util.MD5;
import com.qihoo.dr.util.MD5.OnMD5Listener;
import com.qihoo.dr.util.Network;
import com.qihoo.dr.util.Update;
import com.qihoo.dr.util.Update.UpdateResult;
import com.qihoo.dr.util.Update.Update_Type;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves both the app and the firmware flows; the callbacks compare the incoming
 * Update type or DownloadTask identity against the fields below to tell which flow a result
 * belongs to.
 */
public class LiveUpdateService implements
		Update.OnUpdateCallback, DownloadTask.OnDownloadTaskListener {
	public static final String LOG_TAG = "LiveUpdateService";
	public static final String WAKELOCK_TAG = LOG_TAG + "_WakeLock";

	/**
	 * The broadcast receiver near the end listens for this action so a firmware download can be
	 * stopped when the phone leaves WiFi.
	 */
	public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

	/**
	 * The downloaded APK is written under getCacheDir() with this name, then MD5- and
	 * signature-checked before it is installed.
	 */
	public static final String APP_NAME = "360dr.apk";

	private LiveUpdateDialog mLiveUpdateDialog;
	private OnLiveUpdateServiceListener mOnLiveUpdateServiceListener;
	
	private Update mAppUpdate;
	private Update mDeviceUpdate;
	private DownloadTask taskApp; // App下载，和固件下载分开
	
	public static final String CACHEDIR_NAME = "360DR";
	/**
	 * FIRMWARE_NAME is the cached firmware archive, and FIRMWARE_INFO_NAME is the companion info
	 * file that isOKLocalFirmwarePackage requires and InstallFirmware reads for a local package.
	 */
	public static final String FIRMWARE_NAME = "Firmware.tar.gz";
	public static final String FIRMWARE_INFO_NAME = "FirmwareInfo.txt";
	/**
	 * Kept from the latest check because OnFinish runs later and needs it to decide whether to
	 * show the up-to-date toast.
	 */
	private boolean isAutoCheckUpdate;

	public static final int NO_NEW_FIRMWARE = 0;			// 没有新固件
	public static final int HAS_BUILT_IN_NEW_FIRMWARE = 1;  // 内置有新固件、需重新更新
	public static final int HAS_LOCAL_NEW_FIRMWARE = 2;  	// 本地有新的固件、可直接更新
	/**
	 * Written on the background thread by checkLocalNewFirmware, reset by a device check that
	 * finds nothing new, and read by InstallFirmware to choose between the local and built-in
	 * package.
	 */
	private int hasNewFirmware = NO_NEW_FIRMWARE;
	/**
	 * Makes the app result in OnFinish a one-shot; the cancel paths set it to true so a result
	 * that arrives later is ignored.
	 */
	private boolean isCheckUpdateCompleted = false;
	/**
	 * The dialog and the download tasks use the context passed to the most recent checkUpdate,
	 * checkAppUpdate or doFirmwareUpdate call.
	 */
	private Context mContext;
	
	public static final String FIRMWAREUPDATE_CONFIG_NAME = "FIRMWAREUPDATECONFIG";
	public static final String FIRMWAREUPDATE_CONFIG_KEY = "FIRMWAREUPDATE";
	/**
	 * Built during field initialization, so DrApplication must already exist when the service is
	 * constructed; this object is also the lock shared by the local check, OnFinish and the
	 * firmware MD5 callback.
	 */
	private FirmwareUpdateConfig mConfig = new FirmwareUpdateConfig(DrApplication.getInstance().getBaseContext());
	
	/**
	 * The two record fields have no initializer and are still null here, so each new service
	 * starts with fresh records whose fields are all empty strings.
	 */
	public LiveUpdateService() {
		if (appUpdateInfo == null) {
			appUpdateInfo = new UpdateInfo();
		}
		if (deviceUpdateInfo == null) {
			deviceUpdateInfo = new UpdateInfo();
		}
	}

	public void setOnLiveUpdateServiceListener(
			OnLiveUpdateServiceListener onLiveUpdateServiceListener) {
		mOnLiveUpdateServiceListener = onLiveUpdateServiceListener;
	}
	
	/**
	 * True for both the local and the built-in case; reflects the last checkLocalNewFirmware
	 * result unless a later device check reset it.
	 */
	public boolean hasNewFirmware() {
		return (hasNewFirmware != NO_NEW_FIRMWARE);
	}

	// 检查本地是否有新的固件未更新
	public void checkLocalNewFirmware(final OnCheckLocalNewFirmwareListener onCheckLocalNewFirmwareListener) {
		// Reset before the early return, so without a camera service the state reads as no new
		// firmware and the listener is never called.
		hasNewFirmware = NO_NEW_FIRMWARE;
		final CameraServiceMgr cameraServiceMgr = DrApplication.getInstance().getCameraService();
		if (cameraServiceMgr == null) {
			return;
		}
		// Runs on mAsyncTaskThread, a single-thread executor, so overlapping checks run one after
		// another; onPostExecute hands the result back to the listener.
		AsyncTask<String, Integer, Boolean> checkLocalNewFirmwareTask = new AsyncTask<String, Integer, Boolean>(){
			@Override
			protected Boolean doInBackground(String... params) {
				Boolean bResult = false;
				// The do-while(false) lets a failed load break straight to returning false while
				// the lock is still released normally.
				synchronized (mConfig) {
				do {
					if (!mConfig.load()) {
						break;
					}
					String currentFirmwareVersion = getCameraFwVersion(cameraServiceMgr);
					String model = getCameraModel(cameraServiceMgr);
					// The camera's live version and model go into both deviceUpdateInfo and
					// mConfig; the save() further down persists them, and internalCheckUpdate
					// later reads them to build the server query.
					deviceUpdateInfo.current_firmware_version = currentFirmwareVersion;
					deviceUpdateInfo.model = model;
					
					mConfig.setCurrentFirmwareVersion(currentFirmwareVersion);
					mConfig.setCurrentFirmwareModel(model);
					// A local package counts only if its info file exists, the package reports OK,
					// its version code is strictly newer than the camera's and its model matches;
					// for example package "0021" against camera "0020" compares 21 > 20.
					if (mConfig.isOKLocalFirmwarePackage()
							&& isVersionCodeBig(mConfig.getFirmwarePackage().getVersionCode()
									, mConfig.getCurrentFirmwareVersion())
							&& mConfig.getCurrentFirmwareModel().equals(mConfig
									.getFirmwarePackage().getModel())) {
						// 本地已有升级固件，需要更新固件
						hasNewFirmware = HAS_LOCAL_NEW_FIRMWARE;
						deviceUpdateInfo.version = mConfig.getFirmwarePackage().getVersion();
						deviceUpdateInfo.version_code = mConfig.getFirmwarePackage().getVersionCode();
						deviceUpdateInfo.md5 = mConfig.getFirmwarePackage().getMd5();
						deviceUpdateInfo.package_desc = mConfig.getFirmwarePackage().getPackageDesc();
						deviceUpdateInfo.mtime = mConfig.getFirmwarePackage().getMtime();
						deviceUpdateInfo.size = mConfig.getFirmwarePackage().getSize();
						deviceUpdateInfo.bin_size = mConfig.getFirmwarePackage().getBinSize();
												
						// 判断内置固件包是否比本地固件包更新
						mConfig.loadBuiltInFirmwarePackage();
						// Even when a valid local package exists, a strictly newer built-in
						// package of the same model takes over, and its details replace the local
						// ones below.
						if (isVersionCodeBig(mConfig.getBuiltInFirmwarePackage().getVersionCode(), 
								mConfig.getFirmwarePackage().getVersionCode()) 
								&& mConfig.getBuiltInFirmwarePackage().getModel().equals(mConfig.getCurrentFirmwareModel())) {
							hasNewFirmware = HAS_BUILT_IN_NEW_FIRMWARE;
						}
					} else {
						// With no usable local package, the built-in package is compared directly
						// with the camera's version and model.
						mConfig.loadBuiltInFirmwarePackage();
						if (mConfig.getBuiltInFirmwarePackage().getModel().equals(deviceUpdateInfo.model)
								&& isVersionCodeBig(mConfig.getBuiltInFirmwarePackage().getVersionCode(), 
										mConfig.getCurrentFirmwareVersion())) {
							hasNewFirmware = HAS_BUILT_IN_NEW_FIRMWARE;
						}
					}
					// The displayed record is overwritten with the built-in package so the dialog
					// describes the package InstallFirmware will actually send.
					if (hasNewFirmware == HAS_BUILT_IN_NEW_FIRMWARE) {
						deviceUpdateInfo.version = mConfig.getBuiltInFirmwarePackage().getVersion();
						deviceUpdateInfo.version_code = mConfig.getBuiltInFirmwarePackage().getVersionCode();
						deviceUpdateInfo.md5 = mConfig.getBuiltInFirmwarePackage().getMd5();
						deviceUpdateInfo.package_desc = mConfig.getBuiltInFirmwarePackage().getPackageDesc();
						deviceUpdateInfo.mtime = mConfig.getBuiltInFirmwarePackage().getMtime();
						deviceUpdateInfo.size = mConfig.getBuiltInFirmwarePackage().getSize();
						deviceUpdateInfo.bin_size = mConfig.getBuiltInFirmwarePackage().getBinSize();
					}
					// Saved whether or not an update was found, which persists the camera version
					// and model just read.
					mConfig.save();// 保存最新固件包信息
					if (hasNewFirmware == NO_NEW_FIRMWARE) {
						bResult = false;
					} else {
						bResult = true;
					}
				} while (false);
				}
				
				return bResult;
			}
			
			@Override
			protected void onPostExecute(Boolean bHasNewFirmware) {
				if (onCheckLocalNewFirmwareListener != null) {
					onCheckLocalNewFirmwareListener.OnCheckLocalNewFirmwareCompleted(bHasNewFirmware);
				}
			}
		};
		checkLocalNewFirmwareTask.executeOnExecutor(mAsyncTaskThread);
	}

	// 判断是否为更新版本
	boolean isVersionCodeBig(String verNew, String verOld) {
		boolean isBig = false;
		do {
			if (verNew == null || verOld == null) {
				break;
			}
			// 比较方法：将"."去掉，然后转换为数字比较大小   如：verNew 2.1.2.3   verOld：1.1.1.1
			verNew = verNew.replace(".", "");
			verOld = verOld.replace(".", "");
			try {
				int nVerNew = Integer.parseInt(verNew);
				int nverOld = Integer.parseInt(verOld);
				isBig = (nVerNew > nverOld);
			} catch (NumberFormatException nfe) {
				Log.e(LOG_TAG, "isVersionCodeBig()" + nfe.getMessage());
				nfe.printStackTrace();
				break;
			}
		} while (false);
		return isBig;
	}
	
	/**
	 * Checks both the app and the firmware; when automatic, no check dialog is opened and the
	 * no-network and up-to-date toasts are skipped.
	 */
	public void checkUpdate(Context context, boolean bAutoCheckUpdate) {
		if (bAutoCheckUpdate) {
			Log.d(LOG_TAG, "checkUpdate bAutoCheckUpdate=true");
		} else {
			Log.d(LOG_TAG, "checkUpdate bAutoCheckUpdate=false");
		}
		
		internalCheckUpdate(context, bAutoCheckUpdate, 
				CHECKUPDATE_TYPE.CHECKUPDATE_TYPE_ALL);
	}

	/**
	 * Always a manual, app-only check, so the check dialog is shown.
	 */
	public void checkAppUpdate(Context context) {
		internalCheckUpdate(context, false, 
				CHECKUPDATE_TYPE.CHECKUPDATE_TYPE_APP);
	}

	// 检查更新的范围
	public enum CHECKUPDATE_TYPE {
		CHECKUPDATE_TYPE_ALL,
		CHECKUPDATE_TYPE_APP,
		CHECKUPDATE_TYPE_FIRMWARE,
	}
	
	private Network.NetworkType mCurrentNetworkType;
	
	// CheckUpdate的内部细节实施
	private void internalCheckUpdate(Context context, boolean bAutoCheckUpdate, 
			CHECKUPDATE_TYPE type) {
		// Clearing the flag re-arms the one-shot app result handled in OnFinish.
		isAutoCheckUpdate = bAutoCheckUpdate;
		isCheckUpdateCompleted = false;
		mContext = context;
		
		// 处理网络
		mCurrentNetworkType = Network.getCurrentNetworkType(mContext);
		Log.d(LOG_TAG, mCurrentNetworkType.toString());
		// WiFi allows both checks, mobile networks allow only the app check, and any other type
		// counts as no network.
		switch (mCurrentNetworkType) {
		case NetworkType_WiFi:{// 网络正常、过滤掉不需要的部分
			// 检查App版本
			if (type == CHECKUPDATE_TYPE.CHECKUPDATE_TYPE_ALL || type == CHECKUPDATE_TYPE.CHECKUPDATE_TYPE_APP) {
				// A previous app check is cancelled and replaced so mAppUpdate always refers to
				// the latest request.
				if (mAppUpdate != null) {
					mAppUpdate.cancel();
					mAppUpdate = null;
				}
				mAppUpdate = new Update(this);
				mAppUpdate.setUpdateType(Update_Type.Update_Type_App);
				mAppUpdate.start();
				if (!bAutoCheckUpdate)
					showView(LiveUpdateViewType.LiveUpdateViewType_CheckUpdate, true);
			}
			
			// 检查固件版本
			if (type == CHECKUPDATE_TYPE.CHECKUPDATE_TYPE_ALL
					|| type == CHECKUPDATE_TYPE.CHECKUPDATE_TYPE_FIRMWARE) {
				
				// load() reads shared preferences only on its first call; after that the current
				// version and model are the in-memory values last set by checkLocalNewFirmware.
				mConfig.load();
				String current_firmware_version = mConfig.getCurrentFirmwareVersion();
				String current_firmware_version_code = "";
				String current_firmware_model = mConfig.getCurrentFirmwareModel();
				Log.d(LOG_TAG, String.format("internalCheckUpdate current_firmware_version:" + current_firmware_version
						+ "  current_firmware_version_code:" + current_firmware_version_code
						+ "  current_firmware_model:" + current_firmware_model));
				
				// Without a recorded camera version or model, the break leaves the whole switch,
				// so no firmware query is sent.
				if (mConfig.getCurrentFirmwareVersion().isEmpty() 
						|| mConfig.getCurrentFirmwareModel().isEmpty()) {
					break;
				}	
				
				current_firmware_version = mConfig.FotmatFwVersion(current_firmware_version);
				current_firmware_version_code = current_firmware_version.replace(".", "");
				Log.d(LOG_TAG, String.format("internalCheckUpdate current_firmware_version:%1$s version_code:%2$s model:%3$s"
						, current_firmware_version
						, mConfig.getFirmwarePackage().getVersionCode()
						, mConfig.getFirmwarePackage().getModel()));
				if (mDeviceUpdate != null) {
					mDeviceUpdate.cancel();
					mDeviceUpdate = null;
				}
				mDeviceUpdate = new Update(this);
				mDeviceUpdate.setUpdateType(Update_Type.Update_Type_Device);
				mDeviceUpdate.setVersion(current_firmware_version);
				mDeviceUpdate.setVersionCode(current_firmware_version_code);
				mDeviceUpdate.setModel(current_firmware_model);
				mDeviceUpdate.start();
				// When both checks run, this second call reuses the same dialog and switches its
				// record to the firmware one.
				if (!bAutoCheckUpdate)
					showView(LiveUpdateViewType.LiveUpdateViewType_CheckUpdate, false);
			}
		}
			break;

		case NetworkType_2G:
		case NetworkType_3G:
		case NetworkType_4G:
		case NetworkType_Unknown_Mobile:{
			// 仅可以检查App版本
			if (type == CHECKUPDATE_TYPE.CHECKUPDATE_TYPE_ALL || type == CHECKUPDATE_TYPE.CHECKUPDATE_TYPE_APP) {
				if (mAppUpdate != null) {
					mAppUpdate.cancel();
					mAppUpdate = null;
				}
				mAppUpdate = new Update(this);
				mAppUpdate.setUpdateType(Update_Type.Update_Type_App);
				mAppUpdate.start();
				if (!bAutoCheckUpdate)
					showView(LiveUpdateViewType.LiveUpdateViewType_CheckUpdate, true);
			}
		}
			break;
	
		// With no network, an existing dialog is dismissed; otherwise OnViewDismiss is called
		// directly so the outside listener is still notified.
		default:
			if (!bAutoCheckUpdate) {
				DrApplication.showToast(R.string.ID_LiveUpdate_No_Network);
			}
			if (mLiveUpdateDialog != null) {
				mLiveUpdateDialog.dismiss();
			} else {
				OnViewDismiss();
			}
			break;
		}
	}

	/**
	 * Acts only while a check is still pending: it stops an app download with its listener
	 * detached so no more callbacks arrive, and marks the check complete so a late app result is
	 * dropped.
	 */
	public void cancelCheckUpdate() {
		if (!isCheckUpdateCompleted) {
			if (taskApp != null) {
				taskApp.setOnDownloadTaskListener(null);
				taskApp.cancel();
				taskApp = null;
			}
			OnViewDismiss();
			isCheckUpdateCompleted = true;
		}
	}

	// 固件更新操作
	public void doFirmwareUpdate(Context context) {
		// Opens the firmware offer view; pressing OK runs InstallFirmware, which depends on
		// hasNewFirmware, so checkLocalNewFirmware is expected to have finished first.
		mContext = context;
		Log.d(LOG_TAG, "doFirmwareUpdate");
		showView(LiveUpdateViewType.LiveUpdateViewType_Has_New, false);
	}

	/**
	 * Unlike the other close paths, this also clears the dialog reference itself.
	 */
	public void dismissView() {
		Log.i(LOG_TAG, "dismissView");
		if (mLiveUpdateDialog != null) {
			mLiveUpdateDialog.dismiss();
			mLiveUpdateDialog = null;
			Log.i(LOG_TAG, "mLiveUpdateDialog dismiss()");
		}
	}

	@SuppressWarnings("unused")
	@Override
	public void OnFinish(UpdateResult result) {
		if (result.updateTye == Update_Type.Update_Type_App) {
			// Cleared first so that dismissing the check view afterwards no longer cancels a
			// finished request.
			mAppUpdate = null;
			// app版本检查结果
			if (!isCheckUpdateCompleted) {// 只通知一次结果
				isCheckUpdateCompleted = true;
				// Every result other than Has_New is treated as already up to date.
				switch (result.result) {
				case Update_Result_Has_New:
					appUpdateInfo.url = result.downloadUrl;
					appUpdateInfo.version = result.new_version;
					appUpdateInfo.md5 = result.md5;
					appUpdateInfo.package_desc = result.package_desc;
					appUpdateInfo.mtime = result.mtime;
					appUpdateInfo.size = result.size;
					Log.d(LOG_TAG, "\u53d1\u73b0\u65b0\u7248app \u663e\u793a\u4e0b\u8f7d\u754c\u9762");
					// Pressing OK in this view starts DownLoadApp.
					showView(LiveUpdateViewType.LiveUpdateViewType_Has_New, true);
					break;
	
				default:
					if (!isAutoCheckUpdate) {
						// 显示已是最新版本
						try {
							DrApplication.showToast(R.string.setting_version);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (mLiveUpdateDialog != null) {
						mLiveUpdateDialog.dismiss();
					} else {
						OnViewDismiss();
					}
					break;
				}
			}
		} else if (result.updateTye == Update_Type.Update_Type_Device) {
			mDeviceUpdate = null;
			// Held while the server result is compared with the cached package, so the local check
			// and the download callback see consistent config.
			synchronized (mConfig) {
			switch (result.result) {
			case Update_Result_Has_New:
				deviceUpdateInfo.url = result.downloadUrl;
				deviceUpdateInfo.version = result.new_version;
				deviceUpdateInfo.version_code = result.version_code;
				deviceUpdateInfo.md5 = result.md5;
				deviceUpdateInfo.package_desc = result.package_desc;
				deviceUpdateInfo.mtime = result.mtime;
				deviceUpdateInfo.size = result.size;
				deviceUpdateInfo.bin_size = result.bin_size;
				deviceUpdateInfo.model = result.model;
				
				// Firmware is downloaded only over WiFi; on a mobile network the server details
				// are recorded in deviceUpdateInfo but nothing is fetched.
				if (Network.isWiFi(mContext)) {
					String md5 = deviceUpdateInfo.md5;
					String version_code = deviceUpdateInfo.version_code;
					// A null server MD5 is compared as an empty string, so equals cannot fail on
					// null.
					if (null == md5) {
						md5 = "";
					}
					// The cached package is reused only when MD5, version code, model and the
					// package files all match the server's answer.
					boolean bMD5OK = mConfig.getFirmwarePackage().getMd5().equals(md5);
					boolean bVersionCodeOK = mConfig.getFirmwarePackage().getVersionCode()
							.equals(deviceUpdateInfo.version_code);
					boolean bModelOK = mConfig.getFirmwarePackage().getModel()
							.equals(deviceUpdateInfo.model);
					boolean bFirmwarePackageOK = mConfig.isOKLocalFirmwarePackage();
					Log.d(LOG_TAG, String.format("bMD5OK:%s bVersionCodeOK:%s bModelOK:%s bFirmwarePackageOK:%s"
							, bMD5OK, bVersionCodeOK, bModelOK, bFirmwarePackageOK));
					if (bMD5OK && bVersionCodeOK && bModelOK && bFirmwarePackageOK) {
						Log.d(LOG_TAG, "\u672c\u5730\u56fa\u4ef6\u5305\u548c\u670d\u52a1\u5668\u56fa\u4ef6\u5305\u4e00\u81f4\uff0c\u4e0d\u9700\u91cd\u65b0\u4e0b\u8f7d");
					} else if (mConfig.getBuiltInFirmwarePackage().getModel().equals(deviceUpdateInfo.model)
							&& (!isVersionCodeBig(deviceUpdateInfo.version_code, mConfig.getBuiltInFirmwarePackage().getVersionCode()))) {
						Log.d(LOG_TAG, "\u5185\u7f6e\u56fa\u4ef6\u5305\u7248\u672c\u9ad8\u4e8e\u673a\u53f0\u56fa\u4ef6\u7248\u672c\uff0c\u4e0d\u9700\u91cd\u65b0\u4e0b\u8f7d");
					} else {
						// The download runs in the background with no dialog; only the log reports
						// its progress.
						DownLoadFirmware();	
					}
				}

				break;
			default:
				Log.d(LOG_TAG, "OnFinish hasNewFirmware=false");
				// A failed or empty device check clears any state left by checkLocalNewFirmware.
				hasNewFirmware = NO_NEW_FIRMWARE;
				break;
			}
			}
		}
	}

	/**
	 * Called from the dialog's OK button; the wake lock taken here is released on failure, on
	 * completion, or when the dialog is dismissed during the download.
	 */
	private void DownLoadApp() {
		showView(LiveUpdateViewType.LiveUpdateViewType_DownLoading, true);

		// 下载APK 重置WakeLock
		setWakeLock(true);

		taskApp = new DownloadTask(mContext);
		taskApp.setOnDownloadTaskListener(this);
		taskApp.setURL(appUpdateInfo.url);
		taskApp.setMD5(appUpdateInfo.md5);
		taskApp.setFilePath(this.getCacheDir() + "/" + APP_NAME);
		taskApp.Start();
	}
	
	/**
	 * The info file and the saved package fields are blanked before the archive is overwritten, so
	 * the cached package cannot be taken as matching while it is being replaced; only a verified
	 * download fills them in again.
	 */
	public void DownLoadFirmware() {
		// 将本地固件config清除,重新设置
		mConfig.saveFirmwareInfoFile(FirmwareUpdate.FormatFirmwareInfo("", "", "", ""));
		mConfig.getFirmwarePackage().setPackageInfo("", "", "", "", "", "", "", "");
		mConfig.save();

		// 注册手机网络更改监听
		registerDateTransReceiver();

		// The receiver registered just before this is unregistered on failure, on completion, or
		// by the receiver itself when WiFi is lost.
		taskDevice = new DownloadTask(mContext);
		taskDevice.setOnDownloadTaskListener(this);
		taskDevice.setURL(deviceUpdateInfo.url);
		taskDevice.setMD5(deviceUpdateInfo.md5);
		taskDevice.setFilePath(this.getCacheDir() + "/" + FIRMWARE_NAME);
		taskDevice.Start();
	}
	
	@Override
	public void OnDownLoadProgress(DownloadTask task, int progress) {
		// 给界面进度条赋值
		if (task == taskApp) {
			// Only the app download drives the dialog's progress bar; firmware progress goes only
			// to the log.
			setProgress(progress);
		} else if (task == taskDevice) {
			Log.d(LOG_TAG, "taskDevice OnDownLoadProgress\uff1a" + String.valueOf(progress));
		}
	}

	@Override
	public void OnDownLoadFailed(DownloadTask task) {
		// A failed app download only releases the wake lock and forgets the task; the dialog is
		// left as it is.
		if (task == taskApp) {
			setWakeLock(false);
			taskApp = null;
		} else if (task == taskDevice) {
			unregisterDateTransReceiver();	// 卸销网络监听
			taskDevice = null;
		}
	}

	@Override
	public void OnDownLoadCompleted(final DownloadTask task) {
		if (task == taskApp) {
			setWakeLock(false);
			MD5 md5 = new MD5();
			// The MD5 check runs asynchronously; the APK is installed and the app exits only if
			// the hash equals the server's and the archive has the same package name and
			// signatures as the installed app.
			md5.getFileMd5Ansyc(task.getFilePath(), new OnMD5Listener() {
				@Override
				public void OnCompleted(String md5) {
					if (appUpdateInfo.md5.equals(md5)
							&& isSignedAsInstalledApp(task.getFilePath())) {
						if (mLiveUpdateDialog != null) {
							mLiveUpdateDialog.dismiss();
						} else {
							OnViewDismiss();
						}
						FirmwareInstaller apkInstaller = new FirmwareInstaller(mContext);
						apkInstaller.installApk(task.getFilePath());
						DrApplication.getInstance().exitApp();
					} else {
						showView(LiveUpdateViewType.LiveUpdateViewType_UpdateFail, true);
					}
				}
			});
			// Cleared right away rather than in the callback, which works from the captured task
			// instead of the field.
			taskApp = null;	
		} else if (task == taskDevice) {
			unregisterDateTransReceiver();	// 卸销网络监听
			MD5 md5 = new MD5();
			md5.getFileMd5Ansyc(task.getFilePath(), new OnMD5Listener() {
				
				@Override
				public void OnCompleted(String md5) {
					// Writes the info file first and then the config, so both
					// isOKLocalFirmwarePackage and the comparisons in OnFinish recognise this
					// package on the next check.
					synchronized (mConfig) {
					if ( deviceUpdateInfo != null
							&& deviceUpdateInfo.md5.equals(md5)) {
						mConfig.saveFirmwareInfoFile(FirmwareUpdate.FormatFirmwareInfo(deviceUpdateInfo.version_code
								, "ALL", deviceUpdateInfo.size
								, deviceUpdateInfo.bin_size));
						
						mConfig.getFirmwarePackage().setPackageInfo(deviceUpdateInfo.md5
								, deviceUpdateInfo.version, deviceUpdateInfo.version_code
								, deviceUpdateInfo.model, deviceUpdateInfo.size
								, deviceUpdateInfo.bin_size, deviceUpdateInfo.mtime
								, deviceUpdateInfo.package_desc);
						mConfig.save();// 保存最新固件包信息
						
						Log.d(LOG_TAG, "\u56fa\u4ef6\u4e0b\u8f7d\u6210\u529f");
					} else {
						Log.d(LOG_TAG, "\u56fa\u4ef6\u4e0b\u8f7d\u5931\u8d25");
					}
					}
				}
			});
			taskDevice = null;
		}
	}

	// 校验下载的APK与当前安装的App包名、签名一致
	private boolean isSignedAsInstalledApp(String apkPath) {
		// Any exception, an unreadable archive, or an archive without signatures counts as not
		// matching; Arrays.equals compares each signature in order.
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			return mContext.getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Chooses the info bytes and archive stream from hasNewFirmware, starts the transfer to the
	 * camera, then switches the dialog to the progress view and holds the wake lock until the
	 * success or failure callback releases it.
	 */
	private void InstallFirmware() {
		Log.d(LOG_TAG, "InstallFirmware");
		FirmwareUpdate firmwareUpdate = new FirmwareUpdate();

		// 判断是内置、还是本地缓存的固件包
		if (hasNewFirmware == HAS_LOCAL_NEW_FIRMWARE) {
			// The local case reads the info file from the cache directory and the archive through
			// the cached FirmwarePackage.
			firmwareUpdate.setInfoFile(getfwInfoBytes(getCacheDir() + "/" + FIRMWARE_INFO_NAME));
			firmwareUpdate.setContextFile(mConfig.getFirmwarePackage().getFileInputStream());
		} else if (hasNewFirmware == HAS_BUILT_IN_NEW_FIRMWARE) {
			firmwareUpdate.setInfoFile(mConfig.getBuiltInFirmwarePackage().getInfoFileBytes());
			firmwareUpdate.setContextFile(mConfig.getBuiltInFirmwarePackage().getFileInputStream());
		}

		// 设置固件升级完成监听
		firmwareUpdate.setOnFirmwareUpdateListener(new OnFirmwareUpdateListener() {

			@Override
			public void OnUpdateSuccess(FirmwareUpdate update) {
				showView(LiveUpdateViewType.LiveUpdateViewType_UpdateSuccess, false);
				setWakeLock(false);
				Log.i(LOG_TAG, "FirmwareUpdateSuccess");
			}

			@Override
			public void OnProgressUpdate(FirmwareUpdate update, int nProgress) {
				LiveUpdateService.this.setProgress(nProgress);
			}

			@Override
			public void OnUpdateFail(FirmwareUpdate update) {
				showView(LiveUpdateViewType.LiveUpdateViewType_UpdateFail, false);
				setWakeLock(false);
				Log.i(LOG_TAG, "FirmwareUpdateFail");
			}

		});
		// 开启固件升级程序
		firmwareUpdate.startUpdate(DrApplication.getInstance().getCameraService());
		showView(LiveUpdateViewType.LiveUpdateViewType_Firemware_Progress,
				false);

		// 更新固件 重置WakeLock
		setWakeLock(true);
	}

	/**
	 * Reads the whole file into an array sized to its length in one read call; any exception
	 * returns null.
	 */
	private byte[] getfwInfoBytes(String fileName) {
		byte[] bs = null;
		try {
			File f = new File(fileName);
			bs = new byte[(int) f.length()];
			BufferedInputStream buf = new BufferedInputStream(
					new FileInputStream(f));
			buf.read(bs, 0, bs.length);
			buf.close();
		} catch (Exception e) {
			e.printStackTrace();
			bs = null;
		}
		return bs;
	}

	public interface OnCheckLocalNewFirmwareListener {
		public void OnCheckLocalNewFirmwareCompleted(boolean hasNewFirmware);
	}

	/**
	 * Receives a single notification when the update UI closes; see OnViewDismiss.
	 */
	public interface OnLiveUpdateServiceListener {
		public void OnViewDismiss();
	}

	// 获取机台固件版本
	public String getCameraFwVersion(CameraServiceMgr cameraServiceMgr) {
		if (cameraServiceMgr == null) {
			return "";
		}
		Camera camera = cameraServiceMgr.getCamera();
		if (camera == null) {
			return "";
		}
		String fwVersion = camera.getFwVersion();
		if (fwVersion == null) {
			fwVersion = "";
		}
		return fwVersion;
	}
	
	// 获取机台型号
	public String getCameraModel(CameraServiceMgr cameraServiceMgr) {
		if (cameraServiceMgr == null) {
			return "";
		}
		Camera camera = cameraServiceMgr.getCamera();
		if (camera == null) {
			return "";
		}
		String model = camera.getModel();
		if (model == null) {
			model = "";
		}
		return model;
	}
	
	/*****************************************************************************/
	
	ExecutorService mAsyncTaskThread = Executors
			.newSingleThreadExecutor(); // 放置异步运行的工作的，只允许有一个线程异步运行

	/**
	 * Set by DownLoadFirmware and cleared on failure, on completion, or when the receiver cancels
	 * it after WiFi is lost.
	 */
	private DownloadTask taskDevice; // 仅固件下载，和App下载分开
	
	/**
	 * appUpdateInfo is filled from the server's app result, while deviceUpdateInfo is filled by
	 * the local check or the device result; showView hands one of them to the dialog.
	 */
	private UpdateInfo appUpdateInfo;
	private UpdateInfo deviceUpdateInfo;
	
	/**
	 * A plain record of update details kept as strings; the no-argument constructor sets every
	 * field to an empty string.
	 */
	public class UpdateInfo {
		public String url;
		public String version;
		public String version_code;
		public String current_firmware_version;
		public String model;
		public String md5;
		public String product_id;
		public String software_id;
		public String mtime;
		public String size;
		public String bin_size;
		public String package_desc;

		public UpdateInfo() {
			url = "";
			version = "";
			version_code = "";
			current_firmware_version = "";
			model = "";
			md5 = "";
			product_id = "";
			software_id = "";
			mtime = "";
			size = "";
			bin_size = "";
			package_desc = "";
		}

		/**
		 * Copies each field reference from the given record.
		 */
		public UpdateInfo(UpdateInfo info) {
			this.url = info.url;
			this.version = info.version;
			this.version_code = info.version_code;
			this.current_firmware_version = info.current_firmware_version;
			this.model = info.model;
			this.md5 = info.md5;
			this.product_id = info.product_id;
			this.software_id = info.software_id;
			this.mtime = info.mtime;
			this.size = info.size;
			this.bin_size = info.bin_size;
			this.package_desc = info.package_desc;
		}
		
		@Override
		public String toString() {
			String str = "version:";
			if (null != this.version) {
				str += this.version;
			}
			
			str += " package_desc:";
			if (null != this.package_desc) {
				str += this.package_desc;
			}
			return str;
		}
	}

	/*****************************************************************************/

	private void showView(LiveUpdateViewType liveUpdateViewType, boolean isAppUpdate) {
		if (mLiveUpdateDialog == null) {
			mLiveUpdateDialog = new LiveUpdateDialog(mContext);
		}
		mLiveUpdateDialog.setAppUpate(isAppUpdate);
		mLiveUpdateDialog.setUpdateInfo(isAppUpdate?appUpdateInfo:deviceUpdateInfo);
		
		mLiveUpdateDialog.setOnLiveUpdateListener(new OnLiveUpdateDialogListener() {
			
			@Override
			public void OnOK(LiveUpdateDialog dialog) {
				// OK means download in app mode and install in firmware mode.
				if (dialog.isAppUpate()) {
					DownLoadApp();
				} else {
					InstallFirmware();
				}
			}
			
			@Override
			public void OnDismiss(Dialog dialog) {
				// Cancels work only in app mode or on the check view: a running app download is
				// stopped and the wake lock released, or a pending app check is cancelled and
				// marked complete; the outside listener is notified in every case.
				LiveUpdateDialog liveUpdateDialog = (LiveUpdateDialog)dialog;
				if (liveUpdateDialog != null &&  (liveUpdateDialog.isAppUpate()
						|| liveUpdateDialog.getCurrentView() == LiveUpdateViewType.LiveUpdateViewType_CheckUpdate)) {
					if (liveUpdateDialog.getCurrentView() == LiveUpdateViewType.LiveUpdateViewType_DownLoading) {
						if (taskApp != null) {
							Log.d(LOG_TAG, "\u53d6\u6d88app\u4e0b\u8f7d");
							taskApp.setOnDownloadTaskListener(null);
							taskApp.cancel();
							taskApp = null;
							setWakeLock(false);
						}
					} else if (liveUpdateDialog.getCurrentView() == LiveUpdateViewType.LiveUpdateViewType_CheckUpdate) {
						if (mAppUpdate != null) {
							Log.d(LOG_TAG, "\u53d6\u6d88app checkupdate");
							mAppUpdate.cancel();
							mAppUpdate = null;
							isCheckUpdateCompleted = true;
						}
					}
				}
				OnViewDismiss();
			}
		});
		mLiveUpdateDialog.swtichToView(liveUpdateViewType);
		mLiveUpdateDialog.show();
	}

	private void setProgress(int progress) {
		if (mLiveUpdateDialog != null) {
			mLiveUpdateDialog.setProgress(progress);
		}
	}

	/**
	 * The listener is dropped after one notification, so callers must register again with
	 * setOnLiveUpdateServiceListener before the next flow.
	 */
	private void OnViewDismiss() {
		mLiveUpdateDialog = null;
		if (mOnLiveUpdateServiceListener != null) {
			mOnLiveUpdateServiceListener.OnViewDismiss();
		}
		mOnLiveUpdateServiceListener = null;
	}

	/**
	 * Subfolder CACHEDIR_NAME inside the application's cache directory; it holds the APK, the
	 * firmware archive and the info file.
	 */
	public String getCacheDir() {
		return DrApplication.getInstance().getCacheDir().getAbsolutePath()
				+ "/" + CACHEDIR_NAME;
	}

	/***************************************************************************/
	// 网络监听
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 监听网络类型变化
			if (CONNECTIVITY_CHANGE_ACTION.equals(action)) {
				// Only the firmware download is stopped when WiFi is lost; its listener is
				// detached first so no failure callback follows, and the receiver unregisters
				// itself.
				if (!Network.isWiFi(context) && (taskDevice != null)) {
					taskDevice.setOnDownloadTaskListener(null);
					taskDevice.cancel();
					taskDevice = null;
					unregisterDateTransReceiver();	// 卸销网络监听
					Log.i(LOG_TAG, "\u975eWiFi\u7f51\u7edc\uff0c\u53d6\u6d88\u56fa\u4ef6\u4e0b\u8f7d");
				}
			}
		}
	};

	/**
	 * Registered on the application's base context rather than the dialog's context.
	 */
	private void registerDateTransReceiver() {
		Context context = DrApplication.getInstance().getBaseContext();
		
		if (mBroadcastReceiver != null) {
			final IntentFilter filter = new IntentFilter();
			filter.addAction(CONNECTIVITY_CHANGE_ACTION);
			filter.setPriority(1000);
			context.registerReceiver(mBroadcastReceiver, filter);
		}
	}

	/**
	 * Must pair with registerDateTransReceiver; Context.unregisterReceiver throws
	 * IllegalArgumentException for a receiver that is not registered.
	 */
	private void unregisterDateTransReceiver() {
		Context context = DrApplication.getInstance().getBaseContext();
		if (mBroadcastReceiver != null) {
			context.unregisterReceiver(mBroadcastReceiver);
		}
	}

	/**
	 * 
	 * @param bWakeLock
	 *            true则申请WakeLock否则释放WakeLock
	 */
	private void setWakeLock(boolean bWakeLock) {
		// Each acquire creates a new lock and replaces the stored reference; with these flags the
		// screen stays bright while it is held and stays on for a while after release.
		if (bWakeLock) { // 申请WakeLock
			PowerManager pManager = (PowerManager) DrApplication.getInstance()
					.getBaseContext()
					.getSystemService(Context.POWER_SERVICE);
			if (pManager != null) {
				mWakeLock = pManager.newWakeLock(
						(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
								| PowerManager.ON_AFTER_RELEASE), WAKELOCK_TAG);
				if (mWakeLock != null) {
					mWakeLock.acquire();
				}
			}
		} else { // 释放WakeLock
			if (mWakeLock != null) {
				mWakeLock.release();
				mWakeLock = null;
			}
		}
	}

	private PowerManager.WakeLock mWakeLock;

	/**
	 * Falls back to "0000", the same four-character form that FotmatFwVersion accepts.
	 */
	public String getFwVerFromLocal() {
		mConfig.load();
		String fwVer = mConfig.getCurrentFirmwareVersion();
		if (fwVer == null || fwVer.isEmpty()) {
			fwVer = "0000";
		}
		
		return fwVer;
	}
	
	
	// json相关的处理
    
    private String getString(JSONObject jsonObject, String key) {
    	// Returns an empty string for a null object or empty key; optString also yields an empty
    	// string for a missing key.
    	String strRetVal = "";
    	do {
    		if (jsonObject == null) {
    			break;
    		}
    		if (key == null || key.isEmpty()) {
    			break;
    		}
    		
    		strRetVal = jsonObject.optString(key);
    		
    	} while(false);
    	return strRetVal;
    }
    
    
    // 固件信息配置
    public class FirmwareUpdateConfig {
		/**
		 * Both package objects are built around the same cached archive path; the built-in one
		 * takes its details from resources through loadFromRes.
		 */
		private FirmwarePackage	mFirmwarePackage;
		private BuiltInFirmwarePackage	mBuiltInFirmwarePackage;
		
		/**
		 * Set before reading, so a failed or empty read is not retried and later load() calls keep
		 * whatever is in memory.
		 */
		private boolean	mbLoaded;
		private Context mContext;
		private String mCurrentFirmwareVersion;// 机台固件版本
		private String mCurrentFirmwareModel;// 机台固件型号
		
		public FirmwareUpdateConfig(Context context) {
			mContext = context;
			if (mFirmwarePackage == null) {
				mFirmwarePackage = new FirmwarePackage(context, getCacheDir() + "/" + FIRMWARE_NAME);
			}
			if (mBuiltInFirmwarePackage == null) {
				mBuiltInFirmwarePackage = new BuiltInFirmwarePackage(context, getCacheDir() + "/" + FIRMWARE_NAME);
			}
		}
		
		public FirmwarePackage getFirmwarePackage() {
			return mFirmwarePackage;
		}
		
		public BuiltInFirmwarePackage getBuiltInFirmwarePackage() {
			return mBuiltInFirmwarePackage;
		}
		
		// 删除App缓存目录下固件包
		public void deleteFirmwarePackage() {
			String mFilePath = getCacheDir() + "/" + FIRMWARE_NAME;
			File f = new File(mFilePath);
			if (f != null && f.exists()) {
				f.delete();
			}
		}
		
		// 读取配置信息
		public boolean load() {
			// Returns true whenever a context exists, including when nothing was stored yet.
			boolean result = false;
			do {
				if (mContext == null) {
					break;
				}
				result = true;
				if (mbLoaded) {
					// 已经加载过
					break;
				}
				mbLoaded = true; // 不论是否加载成功，是否读取到
				// 尝试从本地包中读取
				getConfigFromSharedPreference(mContext);
			} while (false);
			return result;
		}
		
		// 从内置资源里面读取固件包的信息
		public boolean loadBuiltInFirmwarePackage() {
			boolean result = false;
			do {
				if (mContext == null) {
					break;
				}
				result = mBuiltInFirmwarePackage.loadFromRes();
			} while (false);
			return result;
		}
		
		// 保存配置信息
		public boolean save() {
			// Persists the JSON text built by toString through
			// saveFirmwareUpdateConfigToSharedPreference.
			boolean result = false;
			
			do {
				if (mContext == null) {
					break;
				}
				
				result = true;
				saveFirmwareUpdateConfigToSharedPreference(mContext);
			} while (false);
			
			return result;
		}
		
		// 获取mCurrentFirmwareVersion
		public String getCurrentFirmwareVersion() {
			// Null is reported as an empty string so callers can call isEmpty and equals directly.
			return (null == mCurrentFirmwareVersion?"":mCurrentFirmwareVersion);
		}
		
		// 设置mCurrentFirmwareVersion
		public void setCurrentFirmwareVersion(String currentFirmwareVersion) {
			if (null == currentFirmwareVersion) {
				mCurrentFirmwareVersion = "";
			}
			mCurrentFirmwareVersion = currentFirmwareVersion;
		}
		
		// 获取mCurrentFirmwareModel
		public String getCurrentFirmwareModel() {
			return (null == mCurrentFirmwareModel?"":mCurrentFirmwareModel);
		}
		
		// 设置mCurrentFirmwareModel
		public void setCurrentFirmwareModel(String currentFirmwareModel) {
			if (null == currentFirmwareModel) {
				mCurrentFirmwareModel = "";
			}
			mCurrentFirmwareModel = currentFirmwareModel;
		}
		
		// 判断本地固件包是否有效
		public boolean isOKLocalFirmwarePackage() {
			// Valid means the info file exists in the cache directory and the cached package's own
			// isOK check passes.
			boolean ret = false;
			
			do {
				ret = false;

				// 判断固件信息文件是否存在
				File infoFile = new File(getCacheDir(),
						FIRMWARE_INFO_NAME);
				if (infoFile == null || !infoFile.exists()) {
					break;
				}
				
				if (!mConfig.getFirmwarePackage().isOK()) {
					break;
				}
				
				ret = true;
			} while (false);
			
			return ret;
		}
		
		// 保存固件包信息到文件
		public boolean saveFirmwareInfoFile(String fwInfo) {
			boolean result = false;
			do {
				// A null or empty text writes nothing.
				if (fwInfo == null || fwInfo.isEmpty()) {
					break;
				}
				try {
					Log.d(LOG_TAG, "saveInfoFile" + fwInfo);
					File folder = new File(getCacheDir());
					if (!folder.exists()) {
						boolean success = folder.mkdirs();
						Log.d("mkdirs", "ret=" + success);
					}

					if (!folder.exists()) {
						folder.mkdirs();
					}

					File file = new File(folder, FIRMWARE_INFO_NAME);
					if (file.exists()) {
						file.delete();
					}
					file.createNewFile();
					// The file is deleted and recreated first, so the seek lands at 0 and the text
					// replaces the old contents; "rwd" mode writes content changes synchronously
					// to storage.
					RandomAccessFile raf = new RandomAccessFile(file, "rwd");
					raf.seek(file.length());
					raf.write(fwInfo.getBytes());
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} while (false);
			
			return result;
		}
		
		
		/**
		 * Keys missing from the stored JSON become empty strings through getString; if nothing is
		 * stored, the current values stay unchanged.
		 */
		private boolean getConfigFromSharedPreference(Context context) {
			boolean bRetVal = false;
			try {
				JSONObject jObject = JSONSharedPreferences.loadJSONObject(context,
						FIRMWAREUPDATE_CONFIG_NAME, FIRMWAREUPDATE_CONFIG_KEY);
				do {
					if (jObject == null) {
						break;
					}
					if (mFirmwarePackage == null) {
						mFirmwarePackage = new FirmwarePackage(context, getCacheDir() + "/" + FIRMWARE_NAME);
					}
					
					String version = getString(jObject, "version");
					String version_code = getString(jObject, "version_code");
					String model = getString(jObject, "model");
					String md5 = getString(jObject, "md5");
					String package_desc = getString(jObject, "package_desc");
					String mtime = getString(jObject, "mtime");
					String size = getString(jObject, "size");
					String bin_size = getString(jObject, "bin_size");
					// The camera version and model saved by a previous run are restored here along
					// with the package details.
					mCurrentFirmwareVersion = getString(jObject, "current_firmware_version");
					mCurrentFirmwareModel = getString(jObject, "current_firmware_model");
					if (mFirmwarePackage != null) {
						mFirmwarePackage.setPackageInfo(md5, version, version_code, model,
								size, bin_size, mtime, package_desc);
					}
					
					bRetVal = true;
				} while(false);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return bRetVal;
		}
		
		/**
		 * Parses the text from toString back into a JSONObject before storing it, so malformed
		 * text raises JSONException and the method returns false.
		 */
		private boolean saveFirmwareUpdateConfigToSharedPreference(Context context) {
			boolean bRetVal = false;

			try {
				JSONObject jArrayIn = new JSONObject(toString());
				JSONSharedPreferences.saveJSONObject(context, FIRMWAREUPDATE_CONFIG_NAME,
						FIRMWAREUPDATE_CONFIG_KEY, jArrayIn);

				bRetVal = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return bRetVal;
		}
		
		/**
		 * Produces pairs such as 'current_firmware_version':"0020"; the single-quoted keys are
		 * accepted by the org.json parser used in save().
		 */
		private String FormatCurrentFirmwareInfo() {
			return FormatValue("current_firmware_version", mCurrentFirmwareVersion)
					+ ","
					+ FormatValue("current_firmware_model", mCurrentFirmwareModel);
		}

		private String FormatValue(String key, String value) {
			// JSONObject.quote adds the quotes and escapes the value, and null becomes an empty
			// string.
			return String.format("'%1$s':%2$s", key==null?"":key, JSONObject.quote(value==null?"":value));
		}
	    
		@Override
		public String toString() {

			String strJson = "{";
			
			if (mFirmwarePackage != null) {
				strJson += mFirmwarePackage.toString();
				strJson += ",";
			}
			
			strJson += FormatCurrentFirmwareInfo();

			strJson += "}";

			return strJson;
		}
		
		// 格式化固件版本号，0020的样式
		public String FotmatFwVersion(String ver) {
			String strRetVal = "0.0.0.0";
			do {
				if (ver == null || ver.length() != 4){
					break;
				}
				
				String strTemp = "";
				for (int i = 0; i < ver.length(); i++) {
					strTemp += ver.charAt(i);
					strTemp += ".";
				}
				
				int nIndex = strTemp.lastIndexOf('.');
				if (-1 != nIndex) {
					strRetVal = strTemp.substring(0, nIndex);
				}
			} while(false);
			
			return strRetVal;
		}
    }
}
