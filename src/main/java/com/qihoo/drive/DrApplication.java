/*
 * Application object for the camera app. It holds the single camera session, passes camera
 * connection events to registered callbacks, and tears the camera link down when the screen turns
 * off, when the app leaves the foreground or when a download ends. onCreate sets up shared
 * configuration, logging, image loading, SDKs and broadcast receivers; most of these steps run
 * only in the main process, and onCreate returns early in a process whose name contains ":mini".
 * The session reports connection results as Handler messages, which go through the notify methods
 * under callbackLock. The instance is also a static singleton exposed through getInstance, and
 * many context methods delegate to baseApplication when that field is set.
 */
package com.qihoo.drive;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.facebook.common.soloader.SoLoaderShim;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.core.ProducerSequenceFactory;
import com.facebook.imagepipeline.producers.Producer;
import com.zenvoria.videoeditor.config.GPVideoEditorEditConfig;
import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.DrAccount.WebViewFragment;
import com.qihoo.dr.LocalDrvingTrack.LdtdStorage;
import com.qihoo.dr.adapter.VideoOnlinePagerAdapter;
import com.qihoo.dr.appcommon.Config;
import com.qihoo.dr.appcommon.log.Logger2;
import com.qihoo.dr.appdao.AppDao;
import com.qihoo.dr.appmodel.ServiceUtils;
import com.qihoo.dr.community.Constants2;
import com.qihoo.dr.community.FragmentRecommend;
import com.qihoo.dr.community.LikedIdCache;
import com.qihoo.dr.community.helper.TagsUtils;
import com.qihoo.dr.community.v2.CommunityContext;
import com.qihoo.dr.community.v2.base.ObjectStore;
import com.qihoo.dr.community.v2.util.AppContext;
import com.qihoo.dr.community.v2.util.AppUtils;
import com.qihoo.dr.config.AppConfig;
import com.qihoo.dr.editor.EditorHelper;
import com.qihoo.dr.env.CarBrandNames;
import com.qihoo.dr.env.SettingsPrefs;
import com.qihoo.dr.plugin.PluginSwitch;
import com.qihoo.dr.push.provider.MsgContract;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.pojo.Constants;
import com.qihoo.dr.pojo.GPSInfo;
import com.qihoo.dr.pojo.LocalPhoto;
import com.qihoo.dr.pojo.MyCameraList;
import com.qihoo.dr.update.FirmwareDownloader;
import com.qihoo.dr.update.FirmwareUpdateListener;
import com.qihoo.dr.update.FwCheckUpdateInfo;
import com.qihoo.dr.update.UpdateMgr;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.AppProvider;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.BroadcastUtils2;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DeviceUtils2;
import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.utils.HttpsClientUtils;
import com.qihoo.dr.utils.IotHttpClient;
import com.qihoo.dr.utils.NetworkUtils;
import com.qihoo.dr.utils.SettingCommon;
import com.qihoo.dr.utils.ShareAppConfig;
import com.qihoo.dr.utils.StringUtil;
import com.qihoo.dr.utils.ToastHelper;
import com.qihoo.dr.utils.UrlParamsUtil;
import com.qihoo.dr.utils.analytics.StatAgentHelper;
import com.qihoo.dr.utils.fresco.FrescoConfig;
import com.qihoo.dr.utils.fresco.VideoThumbnailProducer;
import com.qihoo.dr.utils.player.PlayerConstants;
import com.qihoo.livecloud.sdk.DebugUtils;
import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.seat.application.KitSmartApplication;
import com.qihoo.seat.childseatlib.manager.KidSeatConfigManager;
import com.qihoo.videocloud.QHVCPlayer;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

/**
 * app application，处理网络状态改变，摄像头连接等事件
 */
public class DrApplication extends MultiDexApplication {
	private static final String TAG = "DrApplication";
	/**
	 * Single HTTP client for the whole process. The constructor applies the SSL socket factory to
	 * it, initFresco builds its fetcher on it, and the community constants take a clone of it.
	 */
	private static final OkHttpClient httpClient = new OkHttpClient();
	/**
	 * Cached by getVersionName after the first successful package lookup; it stays null while
	 * lookups fail.
	 */
	private static String versionName;
	/**
	 * Set in the constructor, so getInstance returns this object even before onCreate runs.
	 */
	private static DrApplication instance;
	/**
	 * Toast helper shared by saveCacheValue and saveCacheCode, created on first use;
	 * releaseCacheHelper cancels it and clears the field.
	 */
	private static ToastHelper toastHelper;

	static {
		// Loads the webp native library once per process, when the class loads. If the library
		// cannot be linked, the error is only logged and startup continues.
		try {
			SoLoaderShim.loadLibrary("webp");
		} catch (UnsatisfiedLinkError e) {
			AppLog.warnWithTrace(TAG, "webp", e);
		}
	}

	private boolean initialized;
	private Handler handler = null;
	/**
	 * Registered camera listeners, guarded by callbackLock. addCameraConnectCallback keeps entries
	 * unique by equals, and the notify methods walk the list in insertion order.
	 */
	private List<CameraCallback> connectCallbacks = new ArrayList();
	private final Object callbackLock = new Object();
	/**
	 * Created lazily by getCameraSession; every camera check and connect call goes through that
	 * getter rather than this field.
	 */
	private BanmaClient cameraSession;
	/**
	 * Non-null only while a refresher exists: startLiveSession creates and starts it, and
	 * stopLiveSession or releaseLiveSession set it back to null.
	 */
	private CameraStatusRefresher liveSession = null;
	/**
	 * Built lazily by getUpdateMgr. It is separate from the manager that downloadCallback keeps
	 * for itself.
	 */
	private UpdateMgr updateMgr;
	private ScreenStateReceiver screenReceiver = null;
	public String displayLocationMode = "release_No_display_location";
	public String currentSn;
	private BroadcastReceiver connectivityReceiver;
	/**
	 * Created on the first qualifying connectivity change and reused for every later ad check.
	 */
	private AdHelper networkRecovery;

	/**
	 * True while a download from the camera runs. Screen-off and activity-stop handling leave the
	 * camera connected while it is set, and onWifiDisconnected clears it.
	 */
	private boolean downloadingFromCamera;
	private boolean reconnectEnabled = true;
	public Activity currentActivity;
	public SmallAdHelper smallAdHelper;

	/**
	 * setLocalPhotos stores the caller's list itself, so later changes by the caller show through
	 * getLocalPhotos.
	 */
	private ArrayList<LocalPhoto> localPhotos;
	/**
	 * Backs putObject and takeObject of configProvider, so callers can pass objects around under a
	 * string key.
	 */
	private ObjectStore jsonCodec = new ObjectStore();
	/**
	 * Provider handed to shared modules through AppConfig2.provider and Constants2.storage. It
	 * routes their queries to this application, UpdateMgr, KidSeatConfigManager and DeviceUtils2.
	 */
	public AppProvider configProvider = new AppProvider() {
		@Override
		public void setCurrentSn(String sn) {
			currentSn = sn;
		}

		@Override
		public String getCurrentSn() {
			return currentSn;
		}

		@Override
		public FwCheckUpdateInfo getFwUpdateInfo() {
			return UpdateMgr.getFwCheckInfoFromOld();
		}

		@Override
		public FwCheckUpdateInfo getEdogUpdateInfo() {
			return UpdateMgr.getEdogCheckInfoFromOld();
		}

		@Override
		public String putObject(Object data) {
			return jsonCodec.put(data);
		}

		@Override
		public Object takeObject(String key) {
			return jsonCodec.take(key);
		}

		@Override
		public String getSeatVersion() {
			return KidSeatConfigManager.getInstance(getInstance()).getVersion();
		}

		@Override
		public void setSeatSn(String sn) {
			KidSeatConfigManager.getInstance(getInstance()).setCurrentSn(sn);
		}

		@Override
		public Application getApplication() {
			return getInstance();
		}

		@Override
		public String getDeviceId() {
			return DeviceUtils2.getDeviceId(getInstance());
		}

		@Override
		public String getM2DvrIfNeed() {
			Camera camera = null;
			try {
				camera = getCameraSession().getCamera();
			} catch (Throwable e) {
				AppLog.warnWithTrace(TAG, "getM2DvrIfNeed", e);
			}
			// Returns the phone's device id when there is no camera or the camera reports
			// isNeedM2. It returns null only for a known camera that does not need it. A failure
			// while reading the camera is logged and treated as no camera, so that case also
			// returns the id.
			if (camera == null || camera.isNeedM2()) {
				return getDeviceId();
			}
			return null;
		}
	};
	/**
	 * Firmware callback handed to AppConfig2.downloader. It keeps its own UpdateMgr, and each
	 * checkFwNewVersionOta replaces it with a new manager that has the latest listener set.
	 */
	public FirmwareDownloader downloadCallback = new FirmwareDownloader() {
		private UpdateMgr updateMgr;

		@Override
		public void checkFwNewVersionOta(String key, FirmwareUpdateListener listener) {
			updateMgr = new UpdateMgr();
			updateMgr.setContext(getInstance());
			updateMgr.setFwCheckCallback(listener);
			updateMgr.checkFwNewVersionOta(key);
		}

		@Override
		public void saveFwInfoAsync(String key, int version, Runnable run) {
			// Reuses the manager from the last checkFwNewVersionOta. If there is none, a manager
			// without a callback is created.
			if (updateMgr == null) {
				updateMgr = new UpdateMgr();
				updateMgr.setContext(getInstance());
			}
			updateMgr.saveFwInfoAsync(key, version, run);
		}
	};

	/**
	 * 是否重连开启。否则，不会重连。
	 *
	 */
	public boolean isReconnectEnabled() {
		return reconnectEnabled;
	}

	/**
	 * 可以设置为false, 表示重连暂停。
	 *
	 */
	public void setReconnectEnabled(boolean reconnectEnabled) {
		this.reconnectEnabled = reconnectEnabled;
	}

	/**
	 * Disconnects the camera and its Wi-Fi when the screen turns off, unless a camera download is
	 * running. Screen-on is received but changes nothing.
	 */
	private class ScreenStateReceiver extends BroadcastReceiver {

		private IntentFilter screenFilter = null;

		public ScreenStateReceiver(Context context) {
		}

		/**
		 * Adds SCREEN_ON and SCREEN_OFF to the filter and registers through this application's
		 * registerReceiver. These broadcasts are only delivered to receivers registered in code,
		 * so onCreate does this in the main process.
		 */
		public boolean registerScreenReceiver() {
			if (null == this.screenFilter) {
				this.screenFilter = new IntentFilter();
			}

			this.screenFilter.addAction("android.intent.action.SCREEN_ON");
			this.screenFilter.addAction("android.intent.action.SCREEN_OFF");

			registerReceiver(this, this.screenFilter);
			return true;
		}

		public boolean unregisterScreenReceiver() {
			unregisterReceiver(this);
			return true;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String actionString = intent.getAction();
			if (Intent.ACTION_SCREEN_OFF.equals(actionString)) {
				AppLog.info(TAG, "onReceive ACTION_SCREEN_OFF");

				if (!isDownloadingFromCamera()) {
					disconnectCamera(true);
				}

			} else if (Intent.ACTION_SCREEN_ON.equals(actionString)) {

			}
		}
	}

	/**
	 * Runs before onCreate. It publishes the singleton, turns the plugin switch off so the
	 * connectivity handler and the online-features check take their non-plugin branch, and
	 * configures SSL on the shared client.
	 */
	public DrApplication() {
		instance = this;

		PluginSwitch.setEnabled(false);

		HttpsClientUtils.applySslSocketFactory(httpClient);
	}

	/**
	 * Creates the helper on the first request and reuses it for later ones.
	 */
	public void requestSmallAd() {
		if (this.smallAdHelper == null) {
			this.smallAdHelper = new SmallAdHelper();
		}

		this.smallAdHelper.requestSmallAd(this);
	}

	/**
	 * 注册连接网络状态改变广播
	 */
	private void registerConnectivityReceiver() {
		// The receiver object is built once and reused, but each call registers it again with a
		// new CONNECTIVITY_ACTION filter.
		if (connectivityReceiver == null) {
			connectivityReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(final Context context, Intent intent) {
					AppLog.warn(TAG, "onReceive:getAction=" + intent.getAction());
					if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
						NetworkUtils.NetworkType currentNetworkType = NetworkUtils.getNetworkType(DrApplication.this.getApplicationContext(), CarBrandNames.getNames());
						AppLog.warn(TAG, "currentNetworkType = " + currentNetworkType.toString());
						// Any connected Wi-Fi or mobile type triggers an ad check while the plugin
						// switch is off. Every other network type, including no network, does
						// nothing.
						switch (currentNetworkType) {
							case NetworkType_WiFi:
							case NetworkType_2G:
							case NetworkType_3G:
							case NetworkType_4G:
							case NetworkType_Unknown_Mobile:
								if (!PluginSwitch.isEnabled()) {
									if (networkRecovery == null) {
										networkRecovery = new AdHelper(getApplicationContext());
									}
									networkRecovery.checkNewAd();
								}
								break;
							default:
								break;
						}
					}
				}
			};
		}

		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, intentFilter);
	}

	public void onWifiStateChanged(boolean isConnected) {
	}

	/**
	 * The model checks below read getCameraSession().getCamera().getModel(). A missing camera or a
	 * null model throws NullPointerException, which is caught and gives false, or an empty string
	 * in getCameraModel. Comparisons are exact and case-sensitive: "r50" does not match R50.
	 */
	public boolean isR50Model() {
		try {
			return getCameraSession().getCamera().getModel().equals("R50");

		} catch (NullPointerException e) {
			return false;
		}
	}

	public boolean isJ501Model() {
		try {
			return getCameraSession().getCamera().getModel().equals("J501");
		} catch (NullPointerException e) {
			return false;
		}
	}

	public String getCameraModel() {
		try {
			return getCameraSession().getCamera().getModel();
		} catch (NullPointerException e) {
			return "";
		}
	}

	public boolean isJ501CModel() {
		try {
			return getCameraSession().getCamera().getModel().equals("J501C");
		} catch (NullPointerException e) {
			return false;
		}
	}

	public boolean isJ511Model() {
		try {
			return getCameraSession().getCamera().getModel().equals("J511");
		} catch (NullPointerException e) {
			return false;
		}
	}

	public boolean isJ511CModel() {
		try {
			return getCameraSession().getCamera().getModel().equals("J511C");
		} catch (NullPointerException e) {
			return false;
		}
	}

	public boolean isJ521PModel() {
		try {
			return getCameraSession().getCamera().getModel().equals("J521P");
		} catch (NullPointerException e) {
			return false;
		}
	}

	public boolean isJ631Model() {
		try {
			return getCameraSession().getCamera().getModel().equals("J631");
		} catch (NullPointerException e) {
			return false;
		}
	}

	public boolean isJ632Model() {
		try {
			return getCameraSession().getCamera().getModel().equals("J632");
		} catch (NullPointerException e) {
			return false;
		}
	}

	public boolean isJ633Model() {
		try {
			return getCameraSession().getCamera().getModel().equals("J633");
		} catch (NullPointerException e) {
			return false;
		}
	}

	public boolean isJ521Model() {
		try {
			return getCameraSession().getCamera().getModel().equals("J521");
		} catch (NullPointerException e) {
			return false;
		}
	}

	/**
	 * Any failure while reading the current camera, such as no camera yet, gives false.
	 */
	public static boolean isCurrentCameraIntelligence() {
		try {
			Camera camera = getInstance().getCameraSession().getCamera();
			return isIntelligenceCamera(camera.getModel(), camera.product_type);
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * True for model J701, or for a product type equal to "intelligence" ignoring case. For
	 * example, (J501, INTELLIGENCE) gives true and (J501, null) gives false.
	 */
	public static boolean isIntelligenceCamera(String model, String productType) {
		try {
			if (!TextUtils.isEmpty(model) && model.equals("J701")) {
				return true;
			}

			if (!TextUtils.isEmpty(productType) && productType.equalsIgnoreCase("intelligence")) {
				return true;
			}

			return false;

		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * Quotes are stripped first, so a quoted network name still matches the fixed prefix. Any
	 * exception, for example from a null name, gives false.
	 */
	public static boolean isCloudMirrorName(String camera_name) {
		try {
			String name = StringUtil.stripQuotes(camera_name);
			return name.startsWith("360智能云镜");
		} catch (Throwable e) {
			return false;
		}
	}

	public boolean isG600Model() {
		try {
			return getCameraSession().getCamera().getModel().equals("G600");
		} catch (NullPointerException e) {
			return false;
		}
	}

	public boolean isG800Model() {
		try {
			return getCameraSession().getCamera().getModel().equals("G800");
		} catch (NullPointerException e) {
			return false;
		}
	}

	// Model groups of the camera settings page, over the model checks above: the G series has
	// none of the optional video rows, the BT family on the new protocol gets its BT remote row
	// by firmware version, and the other families share the common intro texts.

	public boolean isNoDurationModel() {
		return isG600Model() || isG800Model();
	}

	public boolean isNoPictureQualityModel() {
		return isG600Model() || isG800Model();
	}

	public boolean isNoAdasModel() {
		return isG600Model() || isG800Model();
	}

	public boolean isNoVideoOptionModel() {
		return isG600Model() || isG800Model();
	}

	public boolean isNoBtRemoteModel() {
		return isG600Model() || isG800Model();
	}

	public boolean isDistortionCorrectionModel() {
		return isG600Model() || isG800Model();
	}

	public boolean isBtRemoteVersionModel() {
		return isJ511Model() || isJ511CModel();
	}

	public boolean isCommonIntroModel() {
		return isR50Model() || isJ501CModel();
	}

	public boolean isCommonLcdIntroModel() {
		return isJ521Model() || isJ521PModel();
	}

	public boolean isCommonScreenOffIntroModel() {
		return isJ631Model() || isJ632Model() || isJ633Model();
	}

	public static DrApplication getInstance() {
		return instance;
	}

	/**
	 * Returns the cached name when there is one; otherwise it reads the name from the package
	 * manager and caches it. If the lookup fails, the result is an empty string and nothing is
	 * cached, so the next call tries again.
	 */
	public String getVersionName() {
		if (!TextUtils.isEmpty(versionName)) {
			return versionName;
		}
		String version = "";
		try {
			PackageInfo myPackageInfo = getPackageManager().getPackageInfo(getInstance().getPackageName(), 0);
			versionName = myPackageInfo.versionName;
			version = myPackageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public static void initEarly() {
	}

	public AccountManager getAccountManager() {
		return AccountManager.getInstance();
	}

	/**
	 * Null until onCreate creates MessageHandler. In a :mini process it stays null, because
	 * onCreate returns before that point. Connect calls pass this handler to the session.
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * Null is rejected with false. A callback already present by equals is not added a second
	 * time, yet the call still returns true, so the result does not say whether the list changed.
	 */
	public boolean addCameraConnectCallback(CameraCallback callback) {
		AppLog.warn("DrApplication", "addCameraConnectCallback callback = " + callback);
		if (null == callback) {
			return false;
		}

		synchronized (this.callbackLock) {
			boolean isExist = false;
			for (int nIndex = 0; nIndex < this.connectCallbacks.size(); nIndex++) {
				if (this.connectCallbacks.get(nIndex).equals(callback)) {
					isExist = true;
					break;
				}
			}

			if (!isExist) {
				this.connectCallbacks.add(callback);
			}
		}

		return true;
	}

	/**
	 * Removes the first entry equal to callback. It returns false only for null; a callback that
	 * was never registered still gives true.
	 */
	public boolean removeCameraConnectCallback(CameraCallback callback) {
		AppLog.warn("DrApplication", "removeCameraConnectCallback callback = " + callback);
		if (null == callback) {
			return false;
		}

		synchronized (this.callbackLock) {
			int nCallbackIndex = -1;

			for (int nIndex = 0; nIndex < this.connectCallbacks.size(); nIndex++) {
				if (this.connectCallbacks.get(nIndex).equals(callback)) {
					nCallbackIndex = nIndex;
					break;
				}
			}

			if (-1 != nCallbackIndex) {
				this.connectCallbacks.remove(nCallbackIndex);
			}
		}

		return true;
	}

	/**
	 * Shows sLabel through the shared ToastHelper, which is created from getBaseApplication on
	 * first use.
	 */
	public static void saveCacheValue(String sLabel) {
		ToastHelper helper = toastHelper;
		if (helper == null) {
			helper = new ToastHelper(getInstance().getBaseApplication());
			toastHelper = helper;
		}

		helper.showText(sLabel);
	}

	/**
	 * A code of -1 is skipped. Any other value is shown as a string resource, for example
	 * R.string.downloading_canceled from onActivityStopped.
	 */
	public static void saveCacheCode(int code) {
		if (code == -1) {
			return;
		}

		ToastHelper helper = toastHelper;
		if (helper == null) {
			helper = new ToastHelper(getInstance().getBaseApplication());
			toastHelper = helper;
		}

		helper.showTextResource(code);
	}

	/**
	 * The static field is cleared before the cancel, so any later show call builds a new helper
	 * instead of reusing the cancelled one.
	 */
	public static void releaseCacheHelper() {
		ToastHelper helper = toastHelper;
		toastHelper = null;
		if (helper != null) {
			helper.cancel();
		}
	}

	/**
	 * Created on the first call and kept for the life of the process. Disconnects clear its camera
	 * and session but keep this object.
	 */
	public BanmaClient getCameraSession() {
		if (this.cameraSession == null) {
			this.cameraSession = new BanmaClient(getBaseApplication());
		}

		return this.cameraSession;
	}

	public void setLocalPhotos(ArrayList<LocalPhoto> photos) {
		this.localPhotos = photos;
	}

	public ArrayList<LocalPhoto> getLocalPhotos() {
		return this.localPhotos;
	}

	/**
	 * Callbacks get onCameraConnecting before the session starts. The outcome comes back later as
	 * a message handled by getHandler.
	 */
	public boolean connectToDevice(Runnable callback) {
		notifyCameraConnecting();
		return getCameraSession().connect(getHandler(), callback);
	}

	/**
	 * If a camera is already connected, the old link goes first: callbacks get a disconnect with
	 * reconnect true, the live session stops, and a background task logs out and forgets the old
	 * network. onPostExecute then clears camera and session and connects to ap. In that branch the
	 * method returns true at once, not the result of connectAp.
	 */
	public boolean connectToAp(final CameraAP ap, final Runnable callback) {
		if (getCameraSession().isConnected()) {
			onWifiDisconnected(true);
			stopLiveSession(false);
			notifyCameraConnecting();

			// Read before the task starts, because onPostExecute clears the camera this name comes
			// from.
			final String cameraName = getCameraSession().getCamera().getCameraName();

			new AsyncTask<Void, Void, Void>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected Void doInBackground(Void... params) {
					try {
						getCameraSession().sendRemoteControl(Constants.RemoteControlAction.LOGOUT);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Runs even when the logout above throws, so the old network is forgotten
					// either way.
					getCameraSession().forgetWifi(cameraName);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					getCameraSession().setCamera(null);
					getCameraSession().setSession(null);

					getCameraSession().connectAp(getHandler(), ap, callback);
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			notifyCameraConnecting();
			return getCameraSession().connectAp(getHandler(), ap, callback);
		}

		return true;
	}

	/**
	 * Returns false when no camera is connected. The refresher is created and started once; after
	 * that, each call only asks it for another refresh of the given type, with results posted
	 * through getHandler.
	 */
	public boolean startLiveSession(CameraStatusRefresher.RefreshType type) {
		if (!getCameraSession().isConnected()) {
			return false;
		}

		if (liveSession == null) {
			liveSession = new CameraStatusRefresher(getCameraSession());
			liveSession.start();
		}

		return liveSession.requestRefresh(type, getHandler());

	}

	/**
	 * An existing refresher is always stopped with true and the field is cleared. With no
	 * refresher the result is true.
	 */
	public boolean stopLiveSession(boolean refreshDevAttributes) {
		boolean quitSuccess = true;

		if (this.liveSession != null) {
			quitSuccess = this.liveSession.stopRefresh(true);
		}

		liveSession = null;

		return quitSuccess;
	}

	/**
	 * Cancels the refresher before stopping it, while stopLiveSession only stops it.
	 */
	public void releaseLiveSession() {
		if (this.liveSession != null) {
			this.liveSession.cancel();
			this.liveSession.stopRefresh(true);
			this.liveSession = null;
		}
	}

	public UpdateMgr getUpdateMgr() {
		if (updateMgr == null) {
			updateMgr = new UpdateMgr();
		}

		return updateMgr;
	}

	/**
	 * Defaults to true when PowerManager cannot be read, so a failure is never taken as
	 * screen-off.
	 */
	public boolean isScreenOn() {
		boolean isScreenOn = true;
		try {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			isScreenOn = pm.isScreenOn();
			AppLog.warn(TAG, "isScreenOn ret = " + isScreenOn);

		} catch (Throwable throwable) {
			AppLog.warnWithTrace(TAG, "isScreenOn", throwable);
		}

		return isScreenOn;
	}

	/**
	 * Both ringing and off-hook count as a call; only CALL_STATE_IDLE gives false.
	 */
	public boolean isTelephoneCall() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		int state = tm.getCallState();
		AppLog.warn(TAG, "isTelephoneCall state = " + state);

		return state != TelephonyManager.CALL_STATE_IDLE;
	}

	public boolean isDownloadingFromCamera() {
		AppLog.warn(TAG, "isDownloadingFromCamera isDownloadingFromCamera = " + this.downloadingFromCamera);
		return this.downloadingFromCamera;
	}

	/**
	 * Clearing the flag ends the download grace period. Unless DeviceUtils2 reports an SDK
	 * connection, the camera and its Wi-Fi are disconnected at once.
	 */
	public void setDownloadingFromCamera(boolean downloadingFromCamera) {
		AppLog.warn(TAG, "setDownloadingFromCamera isDownloadingFromCamera = " + downloadingFromCamera);
		this.downloadingFromCamera = downloadingFromCamera;

		if (!downloadingFromCamera) {
			if (!DeviceUtils2.isSdkConnection(getBaseApplication())) {
				disconnectCamera(true);
			}
		}
	}

	/**
	 * Acts only when neither the main process nor its :ctn process is in the foreground. The local
	 * driving-track directory is then cleared, unless offline mode is on.
	 */
	public void disconnectCameraIfInBackground() {
		final boolean isAppOnForeground = isAppOnForeground();
		AppLog.warn("1703", "diconnectCameraIfRunInBackground isAppOnForeground = " + isAppOnForeground);
		AppLog.info(TAG, "diconnectCameraIfRunInBackground isAppOnForeground=" + (isAppOnForeground ? "true" : "false"));

		if (!isAppOnForeground) {
			disconnectCamera(true);

			if (!AppConfig.offlineMode) {
				LdtdStorage.clearDirAsync();
			}
		}

	}

	/**
	 * Shuts the camera link down for exit. Unlike disconnectCamera, it skips resetState and always
	 * unbinds Wi-Fi. With a connected camera, logout and cleanup run on a new thread so the caller
	 * is not blocked; otherwise the connect task is reset synchronously.
	 */
	public void exitApp() {
		AppLog.info(TAG, "exitApp()");

		clearProcessBindNetWork();
		stopLiveSession(true);
		onWifiDisconnected(false);
		getCameraSession().cancelConnectTask();

		if (getCameraSession().isConnected()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						getCameraSession().sendRemoteControl(Constants.RemoteControlAction.LOGOUT);
					} catch (Exception e) {
						AppLog.warnWithTrace(TAG, "exit app", e);
					}

					getCameraSession().unbindWifi();
					getCameraSession().setCamera(null);
					getCameraSession().setSession(null);

					releaseCacheHelper();

					AppLog.info(TAG, "System.exit(0)");
				}
			}).start();
		} else {
			getCameraSession().resetConnectTask();
			getCameraSession().unbindWifi();

			releaseCacheHelper();

			AppLog.info(TAG, "System.exit(0)");
		}
	}

	/**
	 * -1 means not yet computed, 1 means the main process and 0 any other process. The answer is
	 * cached because a process keeps its name for its whole life.
	 */
	private static int mainProcessState = -1;

	/**
	 * Compares the manifest process name with the running process name; a process named pkg:mini
	 * differs from pkg and gives false. If the current name cannot be found, the comparison is
	 * against null and also gives false.
	 */
	public static boolean isMainProcess(Context pContext) {
		AppLog.warn("DrApplication", "isMainProcess isMainProcess = " + mainProcessState);
		if (mainProcessState < 0) {
			AppLog.warn("DrApplication", "isMainProcess " + pContext.getApplicationInfo().processName + "  " + getCurrentProcessName(pContext));
			boolean isMainProcess = pContext.getApplicationInfo().processName.equals(getCurrentProcessName(pContext));

			mainProcessState = isMainProcess ? 1 : 0;
		}

		return (mainProcessState == 1);
	}

	/**
	 * Looks up this pid among the running app processes and returns null when it is not listed.
	 */
	private static String getCurrentProcessName(Context pContext) {
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) pContext.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}

	/**
	 * Any zh locale whose country is TW, HK or MO is replaced by simplified Chinese in the app
	 * resources. For example, zh_HK switches, while zh_CN and en_HK stay as they are. onCreate
	 * calls this before super.onCreate, and failures are only logged.
	 */
	private void switchLocaleToZhIfNeed() {
		try {
			Locale defaultLocale = Locale.getDefault();
			AppLog.warn(TAG, "switchLocaleToZhIfNeed defaultLocale = " + defaultLocale);
			if (defaultLocale.getLanguage().equals(Locale.TRADITIONAL_CHINESE.getLanguage())
					&& (defaultLocale.getCountry().equals(Locale.TAIWAN.getCountry())
					|| defaultLocale.getCountry().equals("HK")
					|| defaultLocale.getCountry().equals("MO"))) {
				Resources app_resource = getResources();
				Configuration config = app_resource.getConfiguration();
				DisplayMetrics dm = app_resource.getDisplayMetrics();
				config.locale = Locale.SIMPLIFIED_CHINESE;
				app_resource.updateConfiguration(config, dm);
			}
		} catch (Throwable throwable) {
			AppLog.warnWithTrace(TAG, "switchLocaleToZhIfNeed", throwable);
		}
	}

	/**
	 * Debug log levels are attached only when AppLog is loggable. The same flag then turns the SDK
	 * Logger and the video editor log on or off after init.
	 */
	private void initQhvcSdk() {
		DebugUtils debugUtils = null;
		if (AppLog.isLoggable()) {
			debugUtils = new DebugUtils();
			debugUtils.setWriteLogs(true)
					.setKeyLogLevel(0)
					.setPlayerLogLevel(0)
					.setTransportLogLevel(0);
		}

		QHVCSdkConfig.Builder sdkConfig = new QHVCSdkConfig.Builder(getInstance())
				.setBusinessId(EditorHelper.getBusinessId())
				.setAppVersion(DeviceUtils2.getAppVersion(getInstance()))
				.setMachineId(DeviceUtils2.getMachineId(getInstance()))
				.setUserId(EditorHelper.getVersionName(getInstance()));
		if (debugUtils != null) {
			sdkConfig.setDebugUtils(debugUtils);
		}

		QHVCSdk.getInstance().init(sdkConfig.build());

		if (AppLog.isLoggable()) {
			Logger.enable();
			GPVideoEditorEditConfig.EnableLog(true);
		} else {
			Logger.disable();
			GPVideoEditorEditConfig.EnableLog(false);
		}

		AppLog.warn(TAG, "1614initQHVCPlayer QHVCPlayer.getNativeVersion() = " + QHVCPlayer.getNativeVersion());
	}

	public void initConstants() {
		initSharedConfig();
		initCommunityConstants();
		initCommunityFeatures();
	}

	/**
	 * Each of these helpers starts a plain thread for one warm-up call so onCreate does not block
	 * on it. None of them waits for the call or reports its result.
	 */
	private void loadCameraList() {
		new Thread(new Runnable() {
			public void run() {
				MyCameraList.getInstance(getInstance()).init();
			}
		}).start();
	}

	private void initWebViewAccount() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				WebViewFragment.getAppCacheDir(getInstance());
			}
		}).start();
	}

	private void initCommunityData() {
		new Thread(new Runnable() {
			public void run() {
				TagsUtils.getLastParentCode(getInstance());
			}
		}).start();
	}

	private void initCommunityAsync() {
		new Thread(new Runnable() {
			public void run() {
				LikedIdCache.getInstance();
			}
		}).start();
	}

	// 社区推荐页数据
	private void loadRecommendFragment() {
		new Thread(new Runnable() {
			public void run() {
				FragmentRecommend.loadTags(getInstance());
			}
		}).start();
	}

	/**
	 * Syncs push settings from the server on a minimum-priority thread. The account-change
	 * receiver also runs it again.
	 */
	private void startBackgroundThread() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				MySettingFragment.syncPushSettingsFromServer(getInstance());
			}
		});
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	/**
	 * 主进程初始化一些数据。
	 */
	private void initMainProcessTasks() {
		// Only the main process loads the camera list and the web view cache directory. The
		// community loaders also need a build that is not international.
		if (isMainProcess(getInstance())) {
			loadCameraList();
			initWebViewAccount();
			if (!CommonUtils.isInternational(getInstance())) {
				initEnvironment();
				initCommunityData();
				initCommunityAsync();
				loadRecommendFragment();
			}
		}
	}

	private void startBackgroundTasksIfNeeded() {
		if (!CommonUtils.isInternational(getInstance())) {
			startBackgroundThread();
		}
	}

	/**
	 * Logs device build fields only when console or file logging is on.
	 */
	private void logBuildInfo() {
		if (AppLog.consoleEnabled || AppLog.fileEnabled) {
			String info = "Build.BRAND = " + Build.BRAND;
			info += " MODEL = " + Build.MODEL;
			info += " PRODUCT =  " + Build.PRODUCT;
			info += " MANUFACTURER = " + Build.MANUFACTURER;
			info += " DISPLAY = " + Build.DISPLAY;
			info += " SDK_INT = " + Build.VERSION.SDK_INT;
			AppLog.warn(TAG, info);
		}
	}

	@Override
	public void onCreate() {
		initEarly();
		// The context holders are set before any other step, so the rest of onCreate and the
		// threads it starts can read them.
		AppUtils.setAppContext(getBaseContext());
		AppContext.context = getBaseContext();

		initDeviceUtils();
		initMainProcessTasks();

		AppLog.init(getBaseApplication(), TAG, 0);
		Config.debug = false;
		AppLog.warn(TAG, "onCreate ");

		logBuildInfo();
		// The locale switch happens before super.onCreate, so the adjusted configuration is
		// already in place when the base class runs.
		switchLocaleToZhIfNeed();
		super.onCreate();

		CommunityContext.InstanceHolder.INSTANCE.setContext(this);

		initConstants();
		ShareAppConfig.applyChannelWxAppId(getBaseApplication());
		// AppDao receives the application on a separate thread, and only in the main process.
		if (isMainProcess(this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					AppDao.InstanceHolder.INSTANCE.setApplication(getInstance());
					AppLog.warn(TAG, "1614AppDaoAppProxy onApplicationCreate");

					onAppCreatedAsync();
				}
			}).start();
		}

		// A :mini process stops here, so it gets no lifecycle callbacks, handler, Fresco,
		// receivers or SDK setup.
		if (isMiniProcess()) {
			return;
		}

		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityStopped(Activity activity) {
				AppLog.warn("1703", "onActivityStopped activity = " + activity);
				if (isDownloadingFromCamera()) {
					if (!isScreenOn() || isTelephoneCall()) {
						return;
					}

					saveCacheCode(R.string.downloading_canceled);
				}

				disconnectCameraIfInBackground();
			}

			@Override
			public void onActivityStarted(Activity activity) {

			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

			}

			@Override
			public void onActivityResumed(Activity activity) {
				// Keeps the last resumed activity; pausing or destroying activities does not clear
				// it.
				currentActivity = activity;
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				AppLog.warn("1703", "onActivityDestroyed activity = " + activity);
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				AppLog.warn("1703", "onActivityCreated activity = " + activity);
			}
		});

		final String curProcessName = getCurrentProcessName(getBaseApplication());
		AppLog.warn(TAG, "onCreate curProcessName = " + curProcessName + " getApplicationInfo() = " + getApplicationInfo());
		// AccountManager is set up in the main process and in one separately named accounts
		// process, not in other secondary processes.
		if (getApplicationInfo().processName.equals(curProcessName)
				|| "com.qihoo360.accounts".equals(curProcessName)) {
			AccountManager.init(getBaseApplication());
		}

		// Created on the main thread during onCreate, so camera messages are handled on that
		// thread.
		handler = new MessageHandler(this);

		StatAgentHelper.init(getBaseApplication());
		// Fresco needs the shared HTTP client and the directory config that initDeviceUtils set
		// earlier in onCreate.
		initFresco();

		if (isMainProcess(getBaseApplication())) {
			AppLog.warn(TAG, "isMainProcess");

			startBackgroundTasksIfNeeded();

			screenReceiver = new ScreenStateReceiver(getBaseApplication());
			screenReceiver.registerScreenReceiver();
			recordFirstLaunchTime();

			if (AppLog.consoleEnabled || AppLog.fileEnabled) {
				AppLog.warn(TAG, "onCreate LogDebug.SetDebug()");
			} else {
				AppLog.warn(TAG, "onCreate LogDebug.SetRelease()");
			}

			// Sends a DAU event tagged with the version name once per main-process start.
			StatAgentHelper.onEventWithParam(getBaseApplication(), "DAU", "version", getVersionName());
			registerConnectivityReceiver();

			if (!CommonUtils.isInternational(getInstance())) {
				// On an account change this receiver reports Wi-Fi state, lets BroadcastUtils
				// handle the change, uploads push settings, logs into IoT if someone is signed in,
				// and syncs push settings again.
				BroadcastUtils.registerAccountReceiver(getBaseApplication(), new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						onWifiStateChanged(true);
						BroadcastUtils.handleAccountChanged(getBaseApplication());
						MySettingFragment.uploadPushSettings(context);
						connectIotIfLoggedIn();
						startBackgroundThread();
					}
				});
			}

			if (AppLog.isLoggable()) {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						InputStream inputStream = null;
						try {
							// Reads at most the first 512 bytes in a single read call and logs
							// them as UTF-8. A missing asset is only logged.
							inputStream = getAssets().open("logdata.txt");
							if (inputStream != null) {
								byte[] b = new byte[512];
								int r = inputStream.read(b);
								if (r > 0) {
									String logdata = new String(b, 0, r, "UTF8");
									AppLog.info(TAG, logdata);
								}
							}
						} catch (Throwable e) {
							AppLog.warnWithTrace(TAG, "LOGDATA", e);
						} finally {
							if (inputStream != null) {
								try {
									inputStream.close();
								} catch (IOException e) {
									AppLog.warnWithTrace(TAG, "LOGDATA ", e);
								}
							}
						}
						return null;
					}

				}.execute();
			}

			EditorHelper.prepareShaders(getBaseApplication());
			initQhvcSdk();

			initKitSmart();

		} else {
			// Secondary processes get their own WebView data directory suffix on Android P and
			// later, where two processes using the same directory cannot both use WebView.
			initWebViewDataSuffix();
		}

		if (!CommonUtils.isInternational(getInstance()) && !PluginSwitch.isEnabled()) {
			initOnlineFeatures();
		}

		onCreateFinished();

		AppLog.warn(TAG, "onCreate MsgExtendColumns.AUTHORITIES = " + MsgContract.AUTHORITY);
		AppLog.warn(TAG, "onCreate MsgExtendColumns.SUMMARY_CONTENT_URI = " + MsgContract.CONTENT_URI);
	}

	public void onCreateFinished() {
	}

	private void initWebViewDataSuffix() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				WebView.setDataDirectorySuffix(getCurrentProcessName(getBaseApplication()));
			}
		} catch (Throwable throwable) {
			AppLog.warnWithTrace(TAG, "initWebView", throwable);
		}
	}

	private void initKitSmart() {
		KitSmartApplication kitSmartApplication = new KitSmartApplication();
		kitSmartApplication.init(this);
	}

	/**
	 * 记录首次启动时间
	 */
	private void recordFirstLaunchTime() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// -1 marks that no time is stored, so only the first run writes the current time
				// and later runs leave it as it is.
				long firstLaunchTime = SettingsPrefs.getLong("APP_FIRST_LAUNCH_TIME", -1L);
				if (firstLaunchTime < 0) {
					SettingsPrefs.setLong("APP_FIRST_LAUNCH_TIME", System.currentTimeMillis());
				}
			}
		}).start();
	}

	private void onAppCreatedAsync() {

	}

	/**
	 * Does nothing when no one is signed in; otherwise it logs into IoT with the account's id,
	 * token and secret.
	 */
	public void connectIotIfLoggedIn() {
		AccountManager accountManager = AccountManager.getInstance();
		if (null != accountManager && accountManager.isLoggedIn()) {
			// 登录
			IotHttpClient.userLogin(getBaseApplication(),
					accountManager.getUserId(),
					accountManager.getAuthToken(),
					accountManager.getAuthSecret());
		}
	}

	/**
	 * Resets the IoT retry count. It then logs in when no IoT session is stored, or binds the user
	 * when one is.
	 */
	public void doIotBind() {
		AppLog.warn(TAG, "doIotBind");
		AccountManager accountManager = AccountManager.getInstance();
		if (null != accountManager && accountManager.isLoggedIn()) {
			IotHttpClient.retryCount = 0;
			if (TextUtils.isEmpty(SettingCommon.getConfigString(getBaseApplication(), "IOT_LOGING_SESSION", ""))) {
				AppLog.warn(TAG, "doIotBind IOT_LOGING_SESSION is null need userLogin!");
				IotHttpClient.userLogin(getBaseApplication(), accountManager.getUserId(), accountManager.getAuthToken(), accountManager.getAuthSecret());
			} else {
				IotHttpClient.bindUser(getBaseApplication(),
						accountManager.getUserId(),
						accountManager.getAuthToken(),
						accountManager.getAuthSecret());
			}
		} else {
			AppLog.warn(TAG, "doIotBind iot is not login!");
		}
	}

	private void initOnlineFeatures() {

	}

	private void initEnvironment() {

	}

	/**
	 * Copies the host settings from AppConfig into AppConfig2. Through the chained assignment,
	 * host, altHost, serverHost and iotHost all receive AppConfig.iotHost.
	 */
	private void initSharedConfig() {
		AppConfig2.brandNames = CarBrandNames.getNames();
		AppConfig2.apiHost = AppConfig.apiHost;
		AppConfig2.wapHost = AppConfig.wapHost;
		AppConfig2.host = AppConfig2.altHost = AppConfig2.serverHost = AppConfig2.iotHost = AppConfig.iotHost;
		AppConfig2.ispHost = AppConfig.ispHost;
		AppConfig2.otaHost = AppConfig.otaHost;
		AppConfig2.loggedIn = AppConfig.loggedIn;
		AppConfig2.appName = "360智能云镜";

		AppConfig2.provider = configProvider;
		AppConfig2.downloader = downloadCallback;

		com.qihoo.dr.appmodel.Constants.mShareH5Host = AppConfig.wapHost;

		// Shared service code calls back here so that UrlParamsUtil adds its parameters to a URL.
		ServiceUtils.mCallback = new ServiceUtils.Callback() {
			@Override
			public String complementUrlParams(String url) {
				return UrlParamsUtil.complementUrlParams(url);
			}
		};
	}

	private void initCommunityConstants() {
		// Community code gets a clone of the shared client, so settings changed on that copy do
		// not change the shared one.
		Constants2.httpClient = getInstance().getHttpClient().clone();
		Constants2.serverUrl = AppConfig.apiHost;
		Constants2.wapHost = AppConfig.wapHost;
		Constants2.iotHost = AppConfig.iotHost;
		Logger2.logError2("initCommunityConstants mIOTHost:" + Constants2.iotHost);
		Constants2.configHost = AppConfig.iotHost;
		Constants2.sessionServerUrl = AppConfig.iotHost;
		Constants2.hostList = CarBrandNames.getNames();

		Constants2.storage = configProvider;

		PlayerConstants.names = CarBrandNames.getNames();
	}

	private void initCommunityFeatures() {

	}

	private void initDeviceUtils() {
		DirectoryConfig.getInstance().setContext(getBaseApplication());
	}

	/**
	 * The base directory must be set before the pipeline config is built, and the thumbnail
	 * override needs Fresco to be initialized already.
	 */
	private void initFresco() {
		FrescoConfig.setBaseDirectory(DirectoryConfig.getInstance().getBaseDir());
		ImagePipelineConfig imagePipelineConfig = FrescoConfig.getImagePipelineConfig(getBaseApplication(), new OkHttpFetcher(getHttpClient()));
		Fresco.initialize(getBaseApplication(), imagePipelineConfig);
		initLocalVideoThumbnailProducer();
	}

	/**
	 * Replaces Fresco's local video fetch sequence with one built around VideoThumbnailProducer,
	 * using reflection on private fields and a private builder method. Any failure to look up or
	 * invoke, such as a field name that is not found, is logged and leaves Fresco's default
	 * sequence in place.
	 */
	public void initLocalVideoThumbnailProducer() {
		try {
			ImagePipeline imagePipeline = Fresco.getImagePipeline();
			// 获取私有变量mProducerSequenceFactory
			Field field = imagePipeline.getClass().getDeclaredField("mProducerSequenceFactory");
			field.setAccessible(true);
			ProducerSequenceFactory producerSequenceFactory = (ProducerSequenceFactory) field.get(imagePipeline);

			// 获取私有变量mLocalVideoFileFetchSequence
			Field field1 = producerSequenceFactory.getClass().getDeclaredField("mLocalVideoFileFetchSequence");
			field1.setAccessible(true);

			// 获取mConfig;
			ImagePipelineFactory imagePipelineFactory = Fresco.getImagePipelineFactory();
			Field field2 = imagePipelineFactory.getClass().getDeclaredField("mConfig");
			field2.setAccessible(true);
			ImagePipelineConfig imagePipelineConfig = (ImagePipelineConfig) field2.get(imagePipelineFactory);

			// 获取私有方法newBitmapCacheGetToBitmapCacheSequence
			Method method = producerSequenceFactory.getClass().getDeclaredMethod("newBitmapCacheGetToBitmapCacheSequence", Producer.class);
			method.setAccessible(true);

			// 设置本地缩略图
			VideoThumbnailProducer videoThumbnailProducer = new VideoThumbnailProducer(imagePipelineConfig.getExecutorSupplier().forLocalStorageRead());
			// The private method wraps the producer with bitmap cache lookup and caching, and its
			// result replaces the stored sequence.
			field1.set(producerSequenceFactory, (Producer) method.invoke(producerSequenceFactory, videoThumbnailProducer));
		} catch (Throwable throwable) {
			AppLog.warnWithTrace(TAG, "initLocalVideoThumbnailProducer", throwable);
		}
	}

	public OkHttpClient getHttpClient() {
		return httpClient;
	}

	public static String getCommunityUserIdHash() {
		return Constants2.getNickName(getInstance().getAccountManager());
	}

	/**
	 * Matches any process name containing ":mini", such as pkg:mini. A null or empty name gives
	 * false.
	 */
	public boolean isMiniProcess() {
		String curProcessName = getCurrentProcessName(getBaseApplication());
		if (!TextUtils.isEmpty(curProcessName)
				&& curProcessName.contains(":mini")) {
			AppLog.warn("loadDex", ":mini start!");
			return true;
		}

		return false;
	}

	/**
	 * Guards lastGpsInfo, so a reader and a writer on different threads see a whole reference.
	 */
	private static final Object gpsLock = new Object();
	private GPSInfo lastGpsInfo = null;

	public GPSInfo getLastGpsInfo() {
		synchronized (gpsLock) {
			AppLog.warn(TAG, "getLastGPSInfo mGPSInfo = " + lastGpsInfo);
			return this.lastGpsInfo;
		}
	}

	public void setLastGpsInfo(GPSInfo gps) {
		synchronized (gpsLock) {
			lastGpsInfo = gps;
		}
	}

	/**
	 * Releases the file logger and unregisters the screen receiver that onCreate registered.
	 */
	@Override
	public void onTerminate() {
		AppLog.releaseFileLogger();
		if (screenReceiver != null) {
			screenReceiver.unregisterScreenReceiver();
			screenReceiver = null;
		}

		super.onTerminate();
	}

	/**
	 * Holds the application weakly. If the application is gone, get() returns null, and the
	 * resulting NullPointerException is caught and logged like any other handler failure.
	 */
	private static class MessageHandler extends Handler {
		private final WeakReference<DrApplication> appRef;

		public MessageHandler(DrApplication app) {
			this.appRef = new WeakReference(app);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				appRef.get().handleCameraMessage(msg);
			} catch (Exception e) {
				AppLog.warnWithTrace(TAG, "handleMessage", e);
			}
		}
	}

	/**
	 * message.what selects the notify method, and message.obj is cast to that method's argument
	 * type; a wrong type throws and is logged by handleMessage. For 4100 with "-2", the live
	 * session also stops and the session's camera is cleared after callbacks are notified. Unknown
	 * codes are ignored.
	 */
	private void handleCameraMessage(Message message) {
		if (message == null)
			return;

		switch (message.what) {
			case 4097:
				notifyCameraConnected((Camera) message.obj);
				break;
			case 4098:
				notifyCameraConnectFail((CameraAP) message.obj);
				break;
			case 4099:
				notifyCameraNotFind();
				break;
			case 4100:
				notifyCameraStatusError((String) message.obj);
				String msg = (String) message.obj;
				if ((msg != null) && (msg.equals("-2"))) {
					stopLiveSession(false);
					getCameraSession().clearCamera();
				}
				break;
			case 4102:
				notifyCameraNeedConform((CameraAP) message.obj);
				break;
			default:
				break;
		}
	}

	/**
	 * All notify methods walk connectCallbacks while holding callbackLock, so callbacks run with
	 * the lock held and another thread's add or remove waits until they return. Null entries are
	 * skipped.
	 */
	private void notifyCameraConnecting() {
		synchronized (this.callbackLock) {
			for (int nIndex = 0; nIndex < this.connectCallbacks.size(); nIndex++) {
				CameraCallback callback = this.connectCallbacks.get(nIndex);
				if (callback != null) {
					callback.onCameraConnecting();
				}
			}
		}
	}

	private void notifyCameraConnected(Camera c) {
		synchronized (this.callbackLock) {
			for (int nIndex = 0; nIndex < this.connectCallbacks.size(); nIndex++) {
				CameraCallback callback = this.connectCallbacks.get(nIndex);
				if (callback != null) {
					callback.onCameraConnectSuccess(c);
				}
			}
		}
	}

	private void notifyCameraConnectFail(CameraAP ap) {
		synchronized (this.callbackLock) {
			for (int nIndex = 0; nIndex < this.connectCallbacks.size(); nIndex++) {
				CameraCallback callback = this.connectCallbacks.get(nIndex);
				if (callback != null) {
					callback.onCameraConnectFail(ap);
				}
			}
		}
	}

	private void notifyCameraNotFind() {
		synchronized (this.callbackLock) {
			for (int nIndex = 0; nIndex < this.connectCallbacks.size(); nIndex++) {
				CameraCallback callback = this.connectCallbacks.get(nIndex);
				if (callback != null) {
					callback.onCameraNotFind();
				}
			}
		}
	}

	/**
	 * Clears the download flag before notifying, passes reconnect to each callback, and broadcasts
	 * Wi-Fi lost to this package only after every callback has run.
	 */
	private void onWifiDisconnected(final boolean reconnect) {
		this.downloadingFromCamera = false;
		synchronized (this.callbackLock) {
			for (int nIndex = 0; nIndex < this.connectCallbacks.size(); nIndex++) {
				CameraCallback callback = this.connectCallbacks.get(nIndex);
				if (callback != null) {
					callback.onCameraDisconnected(reconnect);
				}
			}
		}

		BroadcastUtils2.sendBroadcastToMyPkg(this, "com.qihoo.dr.BROADCAST_CAR_DVR_WIFI_LOST");
	}

	/**
	 * Every callback receives the message. Only "-2" also broadcasts Wi-Fi lost; an empty or null
	 * message skips that check.
	 */
	public void notifyCameraStatusError(String message) {
		synchronized (this.callbackLock) {
			for (int nIndex = 0; nIndex < this.connectCallbacks.size(); nIndex++) {
				CameraCallback callback = this.connectCallbacks.get(nIndex);
				if (callback != null) {
					AppLog.warn(TAG, "3344notifyCameraStatusError callback = " + callback);
					callback.onCameraStatusError(message);
				}
			}
		}

		if (!TextUtils.isEmpty(message)) {
			if ("-2".equals(message)) {
				BroadcastUtils2.sendBroadcastToMyPkg(this, "com.qihoo.dr.BROADCAST_CAR_DVR_WIFI_LOST");
			}
		}
	}

	private void notifyCameraNeedConform(CameraAP ap) {
		synchronized (this.callbackLock) {
			for (int nIndex = 0; nIndex < this.connectCallbacks.size(); nIndex++) {
				AppLog.warn(TAG, "notifyCameraNeedConform nIndex = " + nIndex);
				CameraCallback callback = this.connectCallbacks.get(nIndex);
				if (callback != null) {
					callback.onCameraNeedConform(ap);
				}
			}
		}
	}

	/**
	 * The app counts as foreground when either the main process or its :ctn process qualifies. A
	 * null process list gives false.
	 */
	public boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		AppLog.warn("DrApplication", "isAppOnForeground packageName = " + packageName);

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}

		return isProcessInForeground(appProcesses, packageName) || isProcessInForeground(appProcesses, packageName + ":ctn");
	}

	/**
	 * Only the first process with a matching name is checked. It qualifies when its importance is
	 * foreground and its reason code is not a service in use by another process.
	 */
	private boolean isProcessInForeground(List<ActivityManager.RunningAppProcessInfo> appProcesses, String processName) {
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			AppLog.warn("DrApplication", "isAppOnForeground appProcess.processName = " + appProcess.processName);
			if (appProcess.processName.equals(processName)) {
				// The application is in the foreground.
				return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&&
						appProcess.importanceReasonCode != ActivityManager.RunningAppProcessInfo.REASON_SERVICE_IN_USE;
						// Ignore this case now: Process A is in foreground with running service, which being used by Process B.
			}
		}

		return false;
	}

	/**
	 * Teardown order: drop the process network binding, stop the live session, notify callbacks
	 * and broadcast the Wi-Fi loss, reset page state, then cancel the connect task. Only after that is
	 * the camera logged out.
	 */
	public void disconnectCamera(final boolean disconnectWiFi) {
		AppLog.info(TAG, "disconnectCamera disconnectWiFi = " + disconnectWiFi);
		clearProcessBindNetWork();
		stopLiveSession(false);
		onWifiDisconnected(false);
		resetState();

		getCameraSession().cancelConnectTask();

		// With a connected camera, the session is marked as logging in before the logout thread
		// starts, so later calls see it as busy. The thread clears camera and session even when
		// the logout throws.
		if (getCameraSession().isConnected()) {
			getCameraSession().setLoggingIn(true);
			new Thread(new Runnable() {
				public void run() {
					try {
						getCameraSession().sendRemoteControl(Constants.RemoteControlAction.LOGOUT);
					} catch (Exception e) {
						AppLog.warnWithTrace(TAG, "disconnectCamera", e);
					}

					getCameraSession().setCamera(null);
					getCameraSession().setSession(null);

					releaseCacheHelper();
					if (disconnectWiFi) {
						getCameraSession().unbindWifi();
					}
				}
			}).start();
		} else if (!getCameraSession().isLoggingIn()) {
			// Idle session with no login in progress: the connect task is reset synchronously.
			getCameraSession().resetConnectTask();
			releaseCacheHelper();
			if (disconnectWiFi) {
				getCameraSession().unbindWifi();
			}
		} else {
			// A login is still in progress, so the only effect here is unbinding Wi-Fi when
			// disconnectWiFi is set.
			boolean isCarWiFiEnabled = NetworkUtils.isCarWifiEnabled();
			if (!isCarWiFiEnabled) {
				if (disconnectWiFi) {
					getCameraSession().unbindWifi();
				}
			} else if (disconnectWiFi) {
				getCameraSession().unbindWifi();
			}
		}
	}

	/**
	 * On API 21 and later, passing null removes any process-wide network binding, so sockets use
	 * the system default network again. Failures are logged.
	 */
	public void clearProcessBindNetWork() {
		AppLog.warn(TAG, "clearProcessBindNetWork");
		try {
			final int sdkVersion = Build.VERSION.SDK_INT;
			if (sdkVersion >= 21) {
				ConnectivityManager manager =
						(ConnectivityManager) DrApplication
								.getInstance()
								.getSystemService(Context.CONNECTIVITY_SERVICE);

				if (manager != null) {
					ConnectivityManager.setProcessDefaultNetwork(null);
				}
			}
		} catch (Throwable throwable) {
			AppLog.warnWithTrace(TAG, "clearProcessBindNetWork", throwable);
		}
	}

	/**
	 * Drops the cached page fragments, resets the tab, record and page indices to 0, and sets the
	 * current fragment to null. disconnectCamera calls it on every disconnect.
	 */
	public void resetState() {
		clearViewMap();
		tabIndex = 0;
		currentFragment = null;
		recordIndex = 0;
		pageIndex = 0;
		clearConnectionMap();
	}

	/**
	 * One panel fragment per page type; putConnection replaces an earlier fragment of the same
	 * type.
	 */
	private Map<VideoOnlinePagerAdapter.PageFragmentFactory.PageType, VideoPanelFragment> connectionMap = new HashMap<VideoOnlinePagerAdapter.PageFragmentFactory.PageType, VideoPanelFragment>();

	public void putConnection(VideoOnlinePagerAdapter.PageFragmentFactory.PageType pageType, VideoPanelFragment fragment) {
		connectionMap.put(pageType, fragment);
	}

	public VideoPanelFragment getConnection(VideoOnlinePagerAdapter.PageFragmentFactory.PageType pageType) {
		return connectionMap.get(pageType);
	}

	public void clearConnectionMap() {
		connectionMap.clear();
	}

	private int pageIndex = 0;

	public void setPageIndex(int index) {
		pageIndex = index;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	private Map<Integer, OnlineVideoFragment> viewMap = new HashMap<Integer, OnlineVideoFragment>();

	public void clearViewMap() {
		viewMap.clear();
	}

	private int tabIndex = 0;

	public void setTabIndex(int index) {
		tabIndex = index;
	}

	public int getTabIndex() {
		return tabIndex;
	}

	// Page flags read by the camera pages; nothing in the app sets them, so they keep their
	// defaults: the photo page restores the last tab, local photos are counted and the live view
	// may rotate.
	private static boolean openCameraTab;
	private static boolean localPhotoHidden;
	private boolean autoPowerWindowStart;

	public static boolean isOpenCameraTab() {
		return openCameraTab;
	}

	public static boolean isLocalPhotoHidden() {
		return localPhotoHidden;
	}

	public boolean isAutoPowerWindowStart() {
		return autoPowerWindowStart;
	}

	Fragment currentFragment;

	public void setCurrentFragment(Fragment currentFragment) {
		this.currentFragment = currentFragment;
	}

	public Fragment getCurrentFragment() {
		return currentFragment;
	}

	private int recordIndex = 0;

	public void setRecordIndex(int index) {
		recordIndex = index;
	}

	public int getRecordIndex() {
		return recordIndex;
	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * When this is set, the context overrides below delegate to it; while it is null they fall
	 * back to this Application's own behavior.
	 */
	private Application baseApplication;

	/**
	 * Returns this application when baseApplication is null, so callers always get a usable
	 * Application.
	 */
	public Application getBaseApplication() {
		if (baseApplication != null) {
			return baseApplication;
		}

		return this;
	}

	@Override
	public Context getApplicationContext() {
		if (baseApplication != null) {
			return baseApplication.getApplicationContext();
		}

		return super.getApplicationContext();
	}

	@Override
	public ApplicationInfo getApplicationInfo() {
		if (baseApplication != null) {
			return baseApplication.getApplicationInfo();
		}

		return super.getApplicationInfo();
	}

	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (baseApplication != null) {
			return baseApplication.registerReceiver(receiver, filter);
		}

		return super.registerReceiver(receiver, filter);
	}

	@Override
	public PackageManager getPackageManager() {
		if (baseApplication != null) {
			return baseApplication.getPackageManager();
		}

		return super.getPackageManager();
	}

	@Override
	public String getPackageName() {
		if (baseApplication != null) {
			return baseApplication.getPackageName();
		}

		return super.getPackageName();
	}

	@Override
	public Object getSystemService(String name) {
		if (baseApplication != null) {
			return baseApplication.getSystemService(name);
		}

		return super.getSystemService(name);
	}

	@Override
	public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
		if (baseApplication != null) {
			baseApplication.registerActivityLifecycleCallbacks(callback);
		} else {
			super.registerActivityLifecycleCallbacks(callback);
		}
	}

	@Override
	public AssetManager getAssets() {
		if (baseApplication != null) {
			return baseApplication.getAssets();
		}

		return super.getAssets();
	}

	@Override
	public void unregisterReceiver(BroadcastReceiver receiver) {
		if (baseApplication != null) {
			baseApplication.unregisterReceiver(receiver);
		} else {
			super.unregisterReceiver(receiver);
		}
	}

	@Override
	public void unbindService(ServiceConnection conn) {
		if (baseApplication != null) {
			baseApplication.unbindService(conn);
		} else {
			super.unbindService(conn);
		}
	}

	@Override
	public boolean bindService(Intent service, ServiceConnection conn, int flags) {
		if (baseApplication != null) {
			return baseApplication.bindService(service, conn, flags);
		}

		return super.bindService(service, conn, flags);
	}

	@Override
	public SharedPreferences getSharedPreferences(String name, int mode) {
		if (baseApplication != null) {
			return baseApplication.getSharedPreferences(name, mode);
		}

		return super.getSharedPreferences(name, mode);
	}

	/**
	 * Never returns null. If the lookup fails, it returns an empty PackageInfo whose fields,
	 * versionName included, are unset.
	 */
	public static PackageInfo getAppPackageInfo(Context appContext) {
		PackageInfo result = null;
		PackageManager manager = appContext.getPackageManager();
		try {
			result = manager.getPackageInfo(appContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			AppLog.warnWithTrace(TAG, "getPackageInfo", e);
			result = new PackageInfo();
		}

		return result;
	}

	/**
	 * Reads the SHA1-Digest attribute of the classes2.dex entry from the installed APK's manifest.
	 * A missing manifest or entry throws inside the try and gives null, and the jar is closed in
	 * every case.
	 */
	private String getDex2Sha1Digest(Context context) {
		final int dexNum = 2;
		String dex2Sha1Digest = null;

		String sourceDir = context.getApplicationInfo().sourceDir;
		JarFile localJarFile = null;
		try {
			localJarFile = new java.util.jar.JarFile(sourceDir);

			Attributes localAttributes = localJarFile.getManifest().getAttributes(("classes" + dexNum) + ".dex");
			dex2Sha1Digest = localAttributes.getValue("SHA1-Digest");
		} catch (Exception localException1) {
			localException1.printStackTrace();
		} finally {
			try {
				if (localJarFile != null)
					localJarFile.close();
			} catch (Exception localException2) {
				localException2.printStackTrace();
			}
		}
		return dex2Sha1Digest;
	}

	/**
	 * Stores the digest in a preferences file named from the plugin-prefixed version name. commit
	 * writes synchronously, and a null digest removes the key.
	 */
	public void saveDex2Sha1Digest(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PluginSwitch.addPluginPrefix(DrApplication.getAppPackageInfo(context).versionName), Context.MODE_MULTI_PROCESS);
		sharedPreferences.edit().putString("dex2-SHA1-Digest", getDex2Sha1Digest(context)).commit();
	}

}
