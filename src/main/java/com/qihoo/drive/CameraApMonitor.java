/*
 * Watches Wi-Fi broadcasts and connects the phone to camera access points, reporting results
 * through protected hooks that are empty here and meant to be overridden. connectCameraAp resets
 * the per-attempt state: target SSID, handshake count, supplicant state and the connected and
 * networkRequested flags. Below Android Q it then writes a WifiConfiguration and enables it; from
 * Q on it requests a network with a WifiNetworkSpecifier. Both paths register a
 * ConnectivityManager callback whose onAvailable binds the process to the network and calls
 * handleConnected, which builds the connected CameraAP with the DHCP gateway as its IP. onReceive
 * feeds supplicant states into the handshake counter and the authentication-failure ReconnectTask,
 * and only handles CONNECTED broadcasts when no network request is registered.
 */
package com.qihoo.drive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.drive.DisplayStrings.ApType;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.DeviceUtils2;
import com.qihoo.dr.utils.NetworkUtils;
import com.qihoo.dr.utils.StringUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Monitors Wi-Fi state changes and connects to camera access points.
 */
public class CameraApMonitor extends BroadcastReceiver {
	/**
	 * Created lazily in onReceive on the first authentication failure; it posts reconnectTask and
	 * cancels it again.
	 */
	Handler handler;
	/**
	 * The pending authentication-failure task. It is cancelled on CONNECTING, on ASSOCIATING,
	 * COMPLETED and SCANNING supplicant states, and after handleConnected reports a connection.
	 */
	ReconnectTask reconnectTask;
	/**
	 * Checked by the addNetwork retry loop, which then returns false, and by handleConnected,
	 * which then returns true without reporting anything.
	 */
	public boolean cancelled = false;
	/**
	 * Set by connectCameraAp. When it is non-empty, handleConnected rejects any other SSID, and
	 * FOUR_WAY_HANDSHAKE is only counted for this SSID.
	 */
	private String targetSsid;

	/**
	 * Last EXTRA_NEW_STATE seen in a supplicant broadcast, read by onUnavailable; connectCameraAp
	 * resets it to null.
	 */
	private SupplicantState supplicantState;
	/**
	 * Number of FOUR_WAY_HANDSHAKE states seen for targetSsid during the current attempt.
	 */
	private int handshakeCount;
	/**
	 * Shared cache. buildInternetRequest fills it only when it is null, and buildNetworkRequest
	 * overwrites it on every call, so buildInternetRequest returns whichever request was stored
	 * last.
	 */
	private NetworkRequest networkRequest;
	/**
	 * True once requestNetwork registers a callback in this attempt. While it is true, CONNECTED
	 * broadcasts are ignored and only onAvailable reports the connection.
	 */
	private boolean networkRequested;
	/**
	 * Set by handleConnected after a report, so that neither onAvailable nor a CONNECTED broadcast
	 * reports the same connection twice.
	 */
	private boolean connected = false;

	/**
	 * 5.0网络请求callback
	 */
	private Object networkCallback;

	/**
	 * Result of getConnectionState: already on the wanted SSID, on another Wi-Fi network, or not
	 * on Wi-Fi at all.
	 */
	enum ConnectionState {
		RightSSID, OtherSSID, NoWifi
	}

	protected Context context;

	/**
	 * The context is used for every system-service lookup and for registering this receiver.
	 */
	public CameraApMonitor(Context context) {
		this.context = context;
	}

	/**
	 * Passing true also subscribes to scan results, which reach refreshApList. Returns false when
	 * registration throws.
	 */
	public boolean registerScanReceiver(boolean isScan) {
		IntentFilter intentFilter = new IntentFilter();
		if (isScan) {
			intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		}
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		try {
			context.registerReceiver(this, intentFilter);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns true even when unregistering throws, for example when the receiver was never
	 * registered.
	 */
	public boolean unregisterReceiver() {
		try {
			context.unregisterReceiver(this);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * True when Wi-Fi is already on or the enable request is accepted; false when there is no
	 * WifiManager.
	 */
	public boolean enableWifi() {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			return false;
		}

		return wifiManager.isWifiEnabled() || wifiManager.setWifiEnabled(true);
	}

	/**
	 * Scan results only come back here if the receiver was registered with isScan true.
	 */
	public boolean startScan() {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			return false;
		}

		return wifiManager.startScan();
	}

	/**
	 * Re-enables each saved network in DISABLED status. disableOthers is false, so no network is
	 * turned off by this.
	 */
	protected static void enableConfiguredNetworks(WifiManager wifiManager) {
		List<WifiConfiguration> wcList = wifiManager.getConfiguredNetworks();
		if (wcList == null) return;

		for (WifiConfiguration wc : wcList) {
			if (wc.status == WifiConfiguration.Status.DISABLED) {

				wifiManager.enableNetwork(wc.networkId, false);
			}
		}
	}

	/**
	 * Acts only when the supplicant is COMPLETED on an SSID that NetworkUtils.getCameraSsid
	 * accepts. It disables and disconnects that network, removes its saved entry, re-enables the
	 * other saved networks and returns the result of reassociate. In every other case it returns
	 * false.
	 */
	public boolean forgetAndReassociate() {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			return false;
		}
		WifiInfo wifiInfo = null;
		try {
			wifiInfo = wifiManager.getConnectionInfo();
		} catch (Throwable th) {
			th.printStackTrace();
		}
		if (wifiInfo == null) return false;

		boolean isNeedReassociate = false;
		SupplicantState state = wifiInfo.getSupplicantState();
		if ((SupplicantState.COMPLETED == state)
			&& (NetworkUtils.getCameraSsid(context, wifiInfo) != null)) {
			isNeedReassociate = true;
			try {
				// Wrapped on its own because getConnectionInfo is queried again here; a throw is
				// logged and the disconnect and removal still run.
				wifiManager.disableNetwork(wifiManager.getConnectionInfo().getNetworkId());
			} catch (Throwable th) {
				AppLog.warnWithTrace("CameraAPMonitor", "forgetAndReassociateWifi ", th);
			}
			wifiManager.disconnect();
			// The id comes from the earlier snapshot; -1 means there is no saved entry to remove.
			int cameraWifiNetId = wifiInfo.getNetworkId();
			if (-1 != cameraWifiNetId){
				wifiManager.removeNetwork(cameraWifiNetId);
				wifiManager.saveConfiguration();
			}
		}

		if (isNeedReassociate) {
			enableConfiguredNetworks(wifiManager);
			return wifiManager.reassociate();
		}

		return false;
	}

	/**
	 * Removes every saved entry whose unquoted SSID equals ssid and saves after each removal.
	 * Returns true even when nothing matched; it returns false only for a null ssid or a missing
	 * WifiManager.
	 */
	public boolean removeSavedSsid(String ssid) {
		if (ssid == null) return false;

		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			return false;
		}
		List<WifiConfiguration> wclist = wifiManager.getConfiguredNetworks();
		for (int i = 0; wclist != null && i < wclist.size(); ++i) {
			if (ssid.equals(StringUtil.stripQuotes(wclist.get(i).SSID))) {
				wifiManager.removeNetwork(wclist.get(i).networkId);
				wifiManager.saveConfiguration();
			}
		}
		return true;
	}

	/**
	 * True when the phone keeps a saved network for this SSID, so it can join without a password.
	 */
	public static boolean isKnownNetwork(Context context, String ssid) {
		// Uses the application context. A null ssid, a missing manager or a null list all give
		// false; matching is exact on the unquoted SSID.
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		List<WifiConfiguration> wclist = wifiManager == null ? null : wifiManager.getConfiguredNetworks();
		for (int i = 0; ssid != null && wclist != null && i < wclist.size(); ++i) {
			if (ssid.equals(StringUtil.stripQuotes(wclist.get(i).SSID))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches the quoted form without regard to case, so ssid CAM_1 also matches a saved
	 * "\"cam_1\"". Exceptions are logged and not rethrown.
	 */
	public static void forgetSsid(WifiManager wifiManager, String ssid) {
		AppLog.warn("CameraAPMonitor", "forget ssid = " + ssid);

		try {
			List<WifiConfiguration> savedNetworks = wifiManager.getConfiguredNetworks();
			if (savedNetworks == null) return;

			for (WifiConfiguration wifiConfiguration : savedNetworks) {
				if (wifiConfiguration.SSID.equalsIgnoreCase("\"" + ssid + "\"")) {
					forgetNetworkId(wifiManager, wifiConfiguration.networkId);
				}
			}

		} catch (Exception e) {
			AppLog.warnWithTrace("CameraAPMonitor", "forget", e);
		}
	}

	/**
	 * The return values of removeNetwork and saveConfiguration are not checked.
	 */
	public static void forgetNetworkId(WifiManager wifiManager, int netWorkId) {
		AppLog.warn("CameraAPMonitor", "forget networkId = " + netWorkId);
		wifiManager.removeNetwork(netWorkId);
		wifiManager.saveConfiguration();
	}

	/**
	 * True only on API 23, and only when the device matches the brand check or the display-build
	 * substring. connectCameraAp then shows the no-Wi-Fi view if mobile data is on.
	 */
	public static boolean needsWifiWorkaround() {
		return (Build.VERSION.SDK_INT == Build.VERSION_CODES.M)
			&& (Build.BRAND.equalsIgnoreCase("xiaomi") || Build.DISPLAY.toLowerCase().contains("cm_mako-"));
	}

	/**
	 * 认证失败后忘记该网络, 并通知正在连接
	 */
	class ReconnectTask implements Runnable {
		/**
		 * Values captured from the connection info at the moment authentication failed.
		 */
		WifiManager wifiManager;
		String ssid;
		String bssid;
		int rssi;



		public ReconnectTask(WifiManager wifiManager, String ssid, String bssid, int rssi) {
			this.wifiManager = wifiManager;
			this.ssid = ssid;
			this.bssid = bssid;
			this.rssi = rssi;
		}

		@Override
		public void run() {
			// If the phone has joined the target in the meantime, nothing is forgotten or
			// reported.
			if (ConnectionState.RightSSID == getConnectionState(this.ssid)) {
				return;
			}
			// The saved entry that failed authentication is forgotten. The AP is then reported with
			// a password error, so the listener can supply the password again.
			forgetSsid(this.wifiManager, this.ssid);
			CameraAP connectedCameraAP = new CameraAP();
			connectedCameraAP.setSSID(this.ssid);
			connectedCameraAP.setMac(this.bssid);
			connectedCameraAP.setRssi(this.rssi);
			// Reads the saved configurations, which forgetSsid has just pruned of entries matching
			// this SSID.
			connectedCameraAP.setEncrypted(isSsidEncrypted(this.wifiManager, this.ssid));
			connectedCameraAP.setType(ApType.U2_AP);
			connectedCameraAP.setState(DisplayStrings.ConnectionState.CONNECTING);
			CameraApMonitor.this.onApPasswordError(connectedCameraAP);
		}
	}


	/**
	 * Orders strongest signal first. For example, rssi -40 against -70 returns -1, so -40 sorts
	 * ahead; equal values return 0.
	 */
	static class RssiComparator implements Serializable, Comparator<CameraAP> {
		@Override
		public int compare(CameraAP lhs, CameraAP rhs) {
			return compareRssi(lhs, rhs);
		}

		public int compareRssi(CameraAP lhs, CameraAP rhs) {
			if (lhs.getRssi() > rhs.getRssi()) {
				return -1;
			} else if (lhs.getRssi() < rhs.getRssi()) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Joins through an existing saved entry without writing a new one. If already on the SSID it
	 * returns true at once; if on another network it first disables and disconnects that network.
	 * The first matching entry whose enable and reassociate both succeed returns true; otherwise
	 * it returns false, including when no entry matches.
	 */
	protected boolean connectUsingOldConfiguration(String ssid, CameraAP cameraAP) {
		boolean bConnect = false;

		if (cameraAP != null) {
			cameraAP.isNeedCloseMobileData = false;
		}
		DeviceUtils2.logNetworkState("CameraAPMonitor", "connectCameraAPUseOldConfiguration");

		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			return false;
		}

		ConnectionState state = getConnectionState(ssid);
		switch (state) {
			case RightSSID: {
				AppLog.info("CameraAPMonitor", "connectCameraAPUseOldConfiguration, current is connecting ssid: " + ssid);
				return true;
			}
			case OtherSSID: {
				AppLog.info("CameraAPMonitor", "connectCameraAPUseOldConfiguration, connected other wifi. do disconnect manual, ssid: " + ssid);
				try {
					wifiManager.disableNetwork(wifiManager.getConnectionInfo().getNetworkId());
				} catch (Throwable th) {
					AppLog.warnWithTrace("CameraAPMonitor", "connectCameraAPUseOldConfiguration ", th);
				}
				wifiManager.disconnect();
				break;
			}
			case NoWifi:
			default: {
				break;
			}
		}

		List<WifiConfiguration> wclist = wifiManager.getConfiguredNetworks();
		if (wclist != null) {
			int netId = -1;
			boolean bRet = false;
			for (int i = 0; i < wclist.size(); ++i) {
				AppLog.warn("CameraAPMonitor", "connectCameraAPUseOldConfiguration wclist = " + wclist.get(i));
				// Both sides are stripped of quotes, so a saved "\"CAM\"" matches a requested CAM.
				String stripSsid = StringUtil.stripQuotes(ssid);
				String wclStripSsid = StringUtil.stripQuotes(wclist.get(i).SSID);
				if (stripSsid.equals(wclStripSsid)) {
					netId = wclist.get(i).networkId;
					bRet = wifiManager.enableNetwork(netId, true);
					// Because of the short-circuit, reassociate is only tried when enableNetwork
					// succeeded.
					bRet = bRet && wifiManager.reassociate();
					AppLog.warn("CameraAPMonitor", "connectCameraAPUseOldConfiguration, do connect, ssid: " + ssid
						+ " netId = " + netId
						+ " ret = " + bRet);
					if (bRet) {
						return true;
					}
				}
			}
			bConnect = bRet;
		}
		AppLog.info("CameraAPMonitor", "connectCameraAPUseOldConfiguration, return ret =  " + bConnect);

		return bConnect;
	}

    /**
     * Resets all per-attempt state before choosing a connection path. The return value says
     * whether the attempt was started, not whether the phone is joined yet.
     */
    protected boolean connectCameraAp(final String ssid, final String wifiPwd, final Runnable noWifiViewRunnable, final CameraAP cameraAP) {
        supplicantState = null;
        handshakeCount = 0;
        this.targetSsid = ssid;
        connected = false;
        networkRequested = false;
        if (cameraAP != null) {
            cameraAP.isNeedCloseMobileData = false;
            cameraAP.connectCameraWifiError = 0;
        }

	    // On API 23 devices that need the workaround and have mobile data on, it posts
	    // noWifiViewRunnable to the main looper, marks isNeedCloseMobileData and returns false
	    // without trying to connect.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

	    	// 通过反射设置 noInternetAccessExpected
	    	try {
				WifiConfiguration wifiConfiguration = new WifiConfiguration();
				Field field = wifiConfiguration.getClass().getDeclaredField("noInternetAccessExpected");
				field.setAccessible(true);
				field.set(wifiConfiguration, true);
			} catch (Exception e) {
	    		AppLog.warnWithTrace("CameraAPMonitor", "connectCameraAP noInternetAccessExpected", e);
	    	}

		    if (needsWifiWorkaround()) {
			    if ((noWifiViewRunnable != null) && DeviceUtils2.isMobileDataOn(context)) {

				    Handler handler = new Handler(Looper.getMainLooper());
				    handler.post(noWifiViewRunnable);

				    if (cameraAP != null) {
					    cameraAP.isNeedCloseMobileData = true;
				    }

				    return false;
			    }
		    }
	    }

	    // Below API 29 a WifiConfiguration is added and enabled; from 29 on a specifier-based
	    // network request is used.
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
		    return connectLegacyCameraAp(ssid, wifiPwd, cameraAP);
	    } else {
		    return connectAfter29(ssid, wifiPwd, cameraAP);
	    }
    }

	private boolean connectAfter29(String ssid, String wifiPwd, CameraAP mCameraAP) {
		AppLog.warn("CameraAPMonitor", "connectCameraAPAfter29 ssid = " + ssid);

		return connectP2pCameraAp(ssid, wifiPwd, mCameraAP);
	}

	/**
	 * Returns true as soon as the callback is registered. The actual outcome arrives later through
	 * onAvailable or onUnavailable.
	 */
	private boolean connectP2pCameraAp(String ssid, String wifiPwd, CameraAP mCameraAP) {
		AppLog.warn("CameraAPMonitor", "connectP2pCameraAP ssid = " + ssid);

		NetworkRequest networkRequest = buildNetworkRequest(ssid, wifiPwd);
		if (requestNetwork(networkRequest, mCameraAP, ssid, true)) {
			networkRequested = true;
			return true;
		}

		return false;
	}

	/**
	 * Builds a Wi-Fi-only request that drops the INTERNET capability, so a network that offers no
	 * internet can still satisfy it. Below Q there is no specifier, so any Wi-Fi network matches.
	 * At API 22 and below the cached field is returned unchanged, possibly null, and
	 * requestNetwork treats null as failure.
	 */
	private NetworkRequest buildNetworkRequest(String ssid, String wifiPwd) {

		if (isSdkAboveLollipop()) {

			NetworkRequest.Builder builder = new NetworkRequest.Builder();
			builder.removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
			builder.removeTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
			builder.removeTransportType(NetworkCapabilities.TRANSPORT_VPN);
			builder.removeTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
			builder.removeTransportType(NetworkCapabilities.TRANSPORT_BLUETOOTH);
			builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				AppLog.warn("CameraAPMonitor", "getNetworkRequestAfter29  setNetworkSpecifier password = "
					+ (TextUtils.isEmpty(wifiPwd) ? "" : "***"));
				WifiNetworkSpecifier.Builder specifierBuilder = new WifiNetworkSpecifier.Builder();
				specifierBuilder.setSsid(ssid);
				// An empty password leaves the specifier open; otherwise it is set as a WPA2
				// passphrase.
				if (!TextUtils.isEmpty(wifiPwd)) {
					specifierBuilder.setWpa2Passphrase(wifiPwd);
				}

				builder.setNetworkSpecifier(specifierBuilder.build());
			}

			networkRequest = builder.build();
		}

		return networkRequest;
	}

	/**
	 * Builds a fresh configuration and removes saved entries with the same quoted SSID. It then
	 * adds the configuration, falling back to updateNetwork and then to up to five more addNetwork
	 * tries. Finally it enables and reassociates, and on success registers the internet request.
	 */
	private boolean connectLegacyCameraAp(String ssid, String wifiPwd, CameraAP mCameraAP) {
		AppLog.warn("CameraAPMonitor", "connectCameraAP ssid = " + ssid + " password = "
			+ (TextUtils.isEmpty(wifiPwd) ? "" : "***") + " cameraAP = " + mCameraAP);
		WifiConfiguration cfg = new WifiConfiguration();
		// The bitsets are cleared so that only the security settings chosen below apply.
		cfg.allowedAuthAlgorithms.clear();
		cfg.allowedGroupCiphers.clear();
		cfg.allowedKeyManagement.clear();
		cfg.allowedPairwiseCiphers.clear();
		cfg.allowedProtocols.clear();

		// Sets the hidden noInternetAccessExpected field by reflection; a failure is logged and
		// the connection goes on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				Field field = cfg.getClass().getDeclaredField("noInternetAccessExpected");
				field.setAccessible(true);
				field.set(cfg, true);
			} catch (Exception e) {
				AppLog.warnWithTrace("CameraAPMonitor", "connectCameraAP noInternetAccessExpected", e);
			}
		}

		if (AppLog.consoleEnabled || AppLog.fileEnabled) {
			DeviceUtils2.logNetworkState("CameraAPMonitor", "connectCameraAP");
			AppLog.warn("CameraAPMonitor", "connectCameraAP isMobileDataOn = " + DeviceUtils2.isMobileDataOn(context));
		}

		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			return false;
		}

		ConnectionState state = getConnectionState(ssid);
		switch (state) {
			case RightSSID: {
				AppLog.info("CameraAPMonitor", "connectCameraAP, current is connecting ssid: " + ssid);
				// When already on the target, it only registers the request and returns true
				// whether or not registration succeeded.
				boolean request = requestNetwork(buildInternetRequest(), mCameraAP, ssid, true);
				if (request) {
					networkRequested = true;
				}


				return true;
			}
			case OtherSSID: {
				AppLog.info("CameraAPMonitor", "connectCameraAP, connected other wifi. do disconnect manual, ssid: " + ssid);

				try {
					wifiManager.disableNetwork(wifiManager.getConnectionInfo().getNetworkId());
				} catch (Throwable th) {
					AppLog.warnWithTrace("CameraAPMonitor", "connectCameraAP ", th);
				}
				wifiManager.disconnect();
				break;
			}
			case NoWifi:
			default: {
				break;
			}
		}

		// WifiConfiguration expects the SSID in quotes; for example CAM_1 becomes "\"CAM_1\"".
		cfg.SSID = "\"" + ssid + "\"";
		cfg.hiddenSSID = false;
		cfg.status = WifiConfiguration.Status.ENABLED;

		// No password gives an open network (KeyMgmt NONE). Otherwise it is WPA-PSK with TKIP and
		// CCMP and a quoted passphrase.
		if (TextUtils.isEmpty(wifiPwd)) {
			cfg.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			cfg.preSharedKey = "\"" + wifiPwd + "\"";
			cfg.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			cfg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			cfg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			cfg.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			cfg.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			cfg.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		}

		List<WifiConfiguration> wclist = wifiManager.getConfiguredNetworks();
		// 当前的网络ID,如果添加网络失败就只尝试返回这个网络
		int netId = -1;
		if (wclist != null) {
			for (int i = 0; i < wclist.size(); ++i) {
				if (AppLog.fileEnabled || AppLog.consoleEnabled) {
					AppLog.warn("CameraAPMonitor", "connectCameraAP wclist = " + wclist.get(i));
				}
				// This is an exact, case-sensitive comparison of the quoted strings. netId keeps
				// the id of the last match even after removal, as the fallback used below.
				if (cfg.SSID.equals(wclist.get(i).SSID)) {
					netId = wclist.get(i).networkId;
					try {
						wifiManager.disableNetwork(netId);
					} catch (Throwable th) {
						AppLog.warnWithTrace("CameraAPMonitor", "connectCameraAP ", th);
					}
					boolean bRemove = wifiManager.removeNetwork(netId);
					if (bRemove){
						wifiManager.saveConfiguration();
					}

					AppLog.warn("CameraAPMonitor", "connectCameraAP removeNetwork netId = " + netId + " bRemove = " + bRemove);
				}
			}
		}

		if (AppLog.fileEnabled || AppLog.consoleEnabled) {
			// The list is logged again after removal only when logging is enabled.
			wclist = wifiManager.getConfiguredNetworks();
			if (wclist != null) {
				for (int i = 0; i < wclist.size(); ++i) {
					AppLog.warn("CameraAPMonitor", "connectCameraAP after remove wclist = " + wclist.get(i));
				}
			}
		}

		int newid = -1;
		AppLog.warn("CameraAPMonitor", "connectCameraAP netId before addNetwork netId = " + netId);
		// If addNetwork fails, updateNetwork is tried next, then up to five addNetwork retries
		// with a 1 s sleep after each failure. That can block the calling thread for about 5 s.
		// The loop stops early on cancellation, which returns false, or on interruption.
		newid = wifiManager.addNetwork(cfg);
		if (-1 == newid) {
			AppLog.error("CameraAPMonitor", "connectCameraAP, addNetwork ERROR ssid: " + ssid);
			newid = wifiManager.updateNetwork(cfg);
			AppLog.error("CameraAPMonitor", "connectCameraAP, updateNetwork newId : " + newid);
			if (-1 == newid) {
				for (int i = 0; i < 5; ++i) {
					try {
						AppLog.warn("CameraAPMonitor", "123retry connectCameraAP addNetwork i = " + i + " isCancel = " + cancelled);
						if (cancelled) return false;
						newid = wifiManager.addNetwork(cfg);
						if (newid == -1) {
							AppLog.info("CameraAPMonitor", "retry addNetwork failed time=" + i);
							Thread.sleep(1000);
						} else {
							AppLog.info("CameraAPMonitor", "retry addNetwork success time=" + i);
							break;
						}
					} catch (InterruptedException e) {
						AppLog.warnWithTrace("CameraAPMonitor", "addNetwork", e);
						break;
					}
				}

				if (-1 == newid) {
					AppLog.error("CameraAPMonitor", "connectCameraAP, updateNetwork fail and not get id from save list ssid: " + ssid);
				}
			}
		}

		// When every add fails, the id of the removed entry is reused and connectCameraWifiError
		// is set to 1. With no earlier entry, newid stays -1.
		if (-1 == newid) {
			// 添加网络列表失败,尝试用之前的id
			if (netId != -1) {

				if (mCameraAP != null) {
					mCameraAP.connectCameraWifiError = 1;
				}

			}
			newid = netId;
		}

		boolean ret = false;
		long tagTagTime = System.currentTimeMillis();
		// Reassociate only runs if enable succeeded. On success the internet request is
		// registered, and networkRequested then makes onReceive ignore CONNECTED broadcasts.
		ret = wifiManager.enableNetwork(newid, true);
		ret = ret && wifiManager.reassociate();
		AppLog.warn("CameraAPMonitor", "connectCameraAP, do connect, ssid: " + ssid
			+ " netId = " + newid
			+ " ret = " + ret
			+ " tagtag = " + tagTagTime);

		if (ret) {
			boolean request = requestNetwork(buildInternetRequest(), mCameraAP, ssid, true);
			if (request) {
				networkRequested = true;
			}
		}

		return ret;
	}

	/**
	 * 请求网络
	 */
	public boolean requestNetwork(final NetworkRequest networkRequest, CameraAP cameraAP, String ssid, final boolean bindAllProcess) {
		AppLog.warn("CameraAPMonitor", "requestNetWork networkRequest = " + networkRequest);

		// A null request, as at API 22 and below from buildNetworkRequest, fails immediately.
		if (networkRequest == null) return false;

		// isSdkAboveLollipop is true from API 22 on.
		if (isSdkAboveLollipop()) {
			try {
				// A new callback is built for each request so it checks the current SSID. An
				// existing one is unregistered first, so its earlier request is released.
				if (networkCallback != null) {
					unregisterNetworkCallback();
					networkCallback = null;
				}
				if (networkCallback == null) {
					networkCallback = new ConnectivityManager.NetworkCallback() {

						@Override
						public void onAvailable(final Network network) {
							super.onAvailable(network);
							AppLog.warn("CameraAPMonitor", "requestNetwork onAvailable network = " + network
								+ " hasConnected = " + connected
								+ " ssid = " + ssid
								+ " mContext = " + context);

							// Runs on the ConnectivityManager callback thread; a null network or
							// context is ignored.
							if (null == network || null == context) {
								return;
							}

							if (isSdkAboveLollipop()) {
								try {
									// Acts only when the phone's current Wi-Fi SSID equals the
									// ssid captured for this request; otherwise the available
									// network is ignored.
									if (CameraApMonitor.isCurrentConnectedAp(context, ssid)) {
										AppLog.warn("CameraAPMonitor", "requestNetwork " + network.toString() + " ssid = " + ssid);
										ConnectivityManager mConnectivityManager = (ConnectivityManager) context
											.getSystemService(Context.CONNECTIVITY_SERVICE);
										if (null != mConnectivityManager) {
											// Makes this process's new sockets use this network
											// instead of the system default.
											ConnectivityManager.setProcessDefaultNetwork(network);
											AppLog.warn("CameraAPMonitor", "requestNetwork setProcessDefaultNetwork sucess");
										}

										if (bindAllProcess) {
											if (CameraApMonitor.this.connected) {
												return;
											}

											if (CameraApMonitor.this.handleConnected()) {
												AppLog.warn("CameraAPMonitor", "requestNetwork onConnected()");
											}
										}
									}

								} catch (Throwable th) {
									AppLog.warnWithTrace("CameraAPMonitor", "bindProcessToNetwork", th);
								}
							}
						}

						@Override
						public void onLosing(final Network network, int maxMsToLive) {
							super.onLosing(network, maxMsToLive);
							AppLog.warn("CameraAPMonitor", "requestNetwork onLosing");
						}

						@Override
						public void onLost(final Network network) {
							super.onLost(network);
							AppLog.warn("CameraAPMonitor", "requestNetwork onLost");
						}

						@Override
						public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
							super.onCapabilitiesChanged(network, networkCapabilities);
							AppLog.warn("CameraAPMonitor", "requestNetwork onCapabilitiesChanged");
						}

						@Override
						public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
							super.onLinkPropertiesChanged(network, linkProperties);
							AppLog.warn("CameraAPMonitor", "requestNetwork onLinkPropertiesChanged");
						}

						@Override
						public void onUnavailable() {
							super.onUnavailable();
							// Unregistering here frees the callback, so the next requestNetwork
							// can register it again.
							unregisterNetworkCallback();
							AppLog.warn("CameraAPMonitor", "requestNetwork onUnavailable");
							// Reaching the four-way handshake at least four times for the target
							// SSID, without the request being satisfied, is reported as a password
							// error with a null AP rather than as a failure. The count is
							// reset by connectCameraAp and only grows for the target SSID.
							if (null != supplicantState && SupplicantState.FOUR_WAY_HANDSHAKE == supplicantState && handshakeCount >= 4) {
								onApPasswordError(null);

							} else {
								onConnectFailed();
							}
						}

						@Override
						public void onBlockedStatusChanged(Network network, boolean blocked) {
							super.onBlockedStatusChanged(network, blocked);
							AppLog.warn("CameraAPMonitor", "requestNetwork onBlockedStatusChanged blocked = " + blocked);
						}
					};
				} else {
					unregisterNetworkCallback();
				}

				ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
				// A SecurityException sets connectCameraWifiError to 2. Any other throwable is
				// only logged. Both cases return false.
				connectivityManager.requestNetwork(networkRequest, (ConnectivityManager.NetworkCallback) networkCallback);
				return true;
			} catch (SecurityException e) {
				AppLog.warnWithTrace("CameraAPMonitor", "requestNetwork", e);
				if (cameraAP != null) {
					cameraAP.connectCameraWifiError = 2;
				}
			} catch (Throwable t) {
				AppLog.warnWithTrace("CameraAPMonitor", "requestNetwork", t);
			}
		}

		return false;
	}

	/**
	 * Requires the INTERNET capability on Wi-Fi only. It builds only while the shared field is
	 * null, so an earlier request stored by buildNetworkRequest is returned instead.
	 */
	protected NetworkRequest buildInternetRequest() {

		if (networkRequest == null && isSdkAboveLollipop()) {

			NetworkRequest.Builder builder = new NetworkRequest.Builder();
			builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
			builder.removeTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
			builder.removeTransportType(NetworkCapabilities.TRANSPORT_VPN);
			builder.removeTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
			builder.removeTransportType(NetworkCapabilities.TRANSPORT_BLUETOOTH);
			builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
			networkRequest = builder.build();
		}

		return networkRequest;
	}

	/**
	 * Errors, such as when no callback is registered, are logged and swallowed, so callers can
	 * call this at any time.
	 */
	public void unregisterNetworkCallback() {
		if (isSdkAboveLollipop()) {
			try {
				ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
				mConnectivityManager.unregisterNetworkCallback((ConnectivityManager.NetworkCallback) networkCallback);
				AppLog.warn("CameraAPMonitor", "requestNetwork unregisterNetworkCallback");
			} catch (Throwable th) {
				AppLog.warnWithTrace("CameraAPMonitor", "unregisterNetworkCallback", th);
			}
		}
	}

	private boolean isTargetSsid(String ssid) {
		return CameraAP.isSameSsid(ssid, this.targetSsid);
	}

	/**
	 * Returns true after reporting, or when cancelled without reporting. It returns false when the
	 * manager, connection info or camera SSID is missing, when the SSID is not the target, or when
	 * there is no IP yet. The camera IP is the DHCP gateway.
	 */
	private boolean handleConnected() {
		AppLog.warn("CameraAPMonitor", "onConnected isCancel = " + cancelled);
		if (cancelled) return true;

		// 从WiFiManager获取对应的connectionInfo
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		AppLog.warn("CameraAPMonitor", "onConnected wifiManager = " + wifiManager);
		if (wifiManager == null) return false;

		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		AppLog.warn("CameraAPMonitor", "onConnected wifiInfo = " + wifiInfo);
		if (wifiInfo == null) return false;

		String ssid = NetworkUtils.getCameraSsid(context, wifiInfo);
		AppLog.warn("CameraAPMonitor", "onConnected ssid = " + ssid);
		if (ssid == null) {
			return false;
		}

		if (!TextUtils.isEmpty(this.targetSsid) && this.isTargetSsid(ssid) == false) {
			return false;
		}

		String mobileIP = ipToString(wifiInfo.getIpAddress());
		AppLog.warn("CameraAPMonitor", "onConnected mobileIP = " + mobileIP);
		if (mobileIP.equals("0.0.0.0")) {
			return false;
		}

		int cameraIP = (wifiManager.getDhcpInfo()).gateway;
		AppLog.warn("CameraAPMonitor", "onConnected gateway cameraIP = " + cameraIP);
		CameraAP connectedCameraAP = new CameraAP();
		connectedCameraAP.setSSID(ssid);
		connectedCameraAP.setMac(wifiInfo.getBSSID());
		connectedCameraAP.setRssi(wifiInfo.getRssi());
		connectedCameraAP.setEncrypted(isSsidEncrypted(wifiManager, ssid));
		connectedCameraAP.setType(ApType.U2_AP);
		connectedCameraAP.setState(DisplayStrings.ConnectionState.CONNECTED);
		connectedCameraAP.setIP(ipToString(cameraIP));

		AppLog.warn("CameraAPMonitor", "onConnected connectedCameraAP.getIp() = " + connectedCameraAP.getIp());
		onApConnected(connectedCameraAP);

		// 连接完成后, 移除重连任务的回调
		if (handler != null && reconnectTask != null) {
			handler.removeCallbacks(reconnectTask);
		}
		this.connected = true;

		return true;
	}

	/**
	 * The int holds the lowest octet first. For example, 0x0101A8C0 gives C0=192, A8=168, 01, 01,
	 * so the result is 192.168.1.1.
	 */
	protected String ipToString(int addr) {
		return (addr & 0xFF) + "."
			+ ((addr >>= 8) & 0xFF) + "."
			+ ((addr >>= 8) & 0xFF) + "."
			+ ((addr >>= 8) & 0xFF);
	}

	/**
	 * True for API 22 and above; API 21 and below return false.
	 */
	public static boolean isSdkAboveLollipop() {

		boolean isBelow = (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP);

		if (isBelow) {
			return true;
		}

		return false;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		AppLog.warn("CameraAPMonitor", "onReceive action = " + action);
		if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
			refreshApList();
		} else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
			NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (info == null) return;

			AppLog.warn("CameraAPMonitor", "onReceive state = " + info.getState()
				+ " isRegisterNetworkequest = " + networkRequested
				+ " hasConnected = " + connected);

			if (NetworkInfo.State.CONNECTED.equals(info.getState())) {
				// With a registered request, onAvailable reports the connection, so the broadcast
				// is ignored to avoid a double report.
				if (networkRequested == true) {
					return;
				}

				if (connected == true) {
					return;
				}
				handleConnected();

			} else if (NetworkInfo.State.CONNECTING.equals(info.getState())) {
				// A new connection attempt cancels any pending authentication-failure task.
				if (handler != null && reconnectTask != null) {
					handler.removeCallbacks(reconnectTask);
				}

			} else if (NetworkInfo.State.DISCONNECTED.equals(info.getState())) {
				// 从WiFiManager获取对应的connectionInfo
				WifiManager wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
				// A disconnect is only reported when getCameraSsid recognises the current
				// connection info as a camera SSID.
				if (wifiManager == null) return;
				WifiInfo wifiInfo = null;
				try {
					wifiInfo = wifiManager.getConnectionInfo();
				} catch (Throwable th) {
					th.printStackTrace();
				}
				if (wifiInfo == null) return;
				String ssid = NetworkUtils.getCameraSsid(this.context, wifiInfo);
				if (ssid == null) return;
				CameraAP disconnectedCameraAP = new CameraAP();
				disconnectedCameraAP.setSSID(ssid);
				disconnectedCameraAP.setMac(wifiInfo.getBSSID());
				disconnectedCameraAP.setRssi(wifiInfo.getRssi());
				disconnectedCameraAP.setEncrypted(isSsidEncrypted(wifiManager, ssid));
				disconnectedCameraAP.setType(ApType.U2_AP);
				disconnectedCameraAP.setState(DisplayStrings.ConnectionState.DISCONNECTED);
				AppLog.error("CameraAPMonitor", "before onAPDisconnected, ssid:" + ssid + " info: " + info.toString());
				onApDisconnected(disconnectedCameraAP);
			}
		} else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
			// 从WiFiManager获取对应的connectionInfo
			WifiManager wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager == null) return;
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo == null) return;
			String ssid = NetworkUtils.getCameraSsid(this.context, wifiInfo);
			AppLog.warn("CameraAPMonitor", "SUPPLICANT_STATE_CHANGED_ACTION ssid = " + ssid);

			if (ssid == null) return;
			SupplicantState connect = wifiInfo.getSupplicantState();
			// The new state comes from the intent, while connect is read from WifiInfo and only
			// logged. errorCode is -1 when the extra is absent.
			supplicantState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
			int errorCode = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
			AppLog.warn("CameraAPMonitor", "SUPPLICANT_STATE_CHANGED_ACTION state = " + supplicantState
				+ " connect = " + connect
				+ " errorCode = " + errorCode);

			AppLog.warn("CameraAPMonitor", wifiInfo.toString());
			AppLog.warn("CameraAPMonitor", intent.toString());
			switch (supplicantState) {
				case AUTHENTICATING:
				case ASSOCIATED: {
					break;
				}
				case ASSOCIATING:
				// These states show the supplicant is moving on, so a pending reconnect task is
				// cancelled.
				case COMPLETED:
				case SCANNING: {
					if (handler != null && reconnectTask != null) {
						handler.removeCallbacks(reconnectTask);
					}
					break;
				}
				case FOUR_WAY_HANDSHAKE: {
					// Only handshakes on the target SSID count toward the password-error threshold
					// in onUnavailable.
					if (this.isTargetSsid(ssid)) {
						handshakeCount++;
					}
					AppLog.warn("CameraAPMonitor", "SUPPLICANT_STATE_CHANGED_ACTION FOUR_WAY_HANDSHAKE mHandshakeCount = "
						+ handshakeCount);
					break;
				}
				case DISCONNECTED: {
					// Only below API 28 does an authentication error schedule a ReconnectTask, and
					// it replaces any pending one. Below API 19 the task runs after 10000 ms;
					// otherwise it is posted at once.
					if (errorCode == WifiManager.ERROR_AUTHENTICATING) {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
							if (handler == null) {
								handler = new android.os.Handler();
							} else if (reconnectTask != null) {
								handler.removeCallbacks(reconnectTask);
							}
							reconnectTask = new ReconnectTask(wifiManager, ssid, wifiInfo.getBSSID(), wifiInfo.getRssi());
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
								handler.postDelayed(reconnectTask, 10000);
							} else {
								handler.post(reconnectTask);
							}
						}
					}
					break;
				}

				default:
					break;
			}

		} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			WifiManager wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager == null) return;
			// Only the ENABLED state triggers onWifiOpened; the other states are ignored.
			int wifiState = wifiManager.getWifiState();
			if (WifiManager.WIFI_STATE_ENABLED == wifiState) {
				onWifiOpened();
				AppLog.warn("CameraAPMonitor", "onWifiOpened()");
			}
		}
	}

	/**
	 * Empty default; the hooks below are all called from this class and do nothing unless
	 * overridden.
	 */
	protected void onWifiOpened() {
	}

	protected void onApDisconnected(CameraAP disconnectedCameraAP) {
	}

	/**
	 * Receives null when onUnavailable decides on a password error, and a CONNECTING AP from
	 * ReconnectTask.
	 */
	protected void onApPasswordError(CameraAP connectedCameraAP) {
	}

	protected void onApConnected(CameraAP connectedCameraAP) {
	}

	protected void onApListUpdated(List<CameraAP> availableCameraAPList) {
	}

	protected void onConnectFailed() {
	}

	/**
	 * The first scan result whose unquoted SSID equals SSID decides. If reading results fails, the
	 * error is logged and an error code is cached; no match gives false.
	 */
	public static boolean isScanResultSecured(WifiManager wifiManager, String SSID) {
		boolean isSecured = false;
		List<ScanResult> scanResult = null;
		try {
			scanResult = wifiManager.getScanResults();
			AppLog.warn("CameraAPMonitor", "getAvailableCameraAPList scanResult = " + scanResult);
		} catch (Throwable th) {
			AppLog.warnWithTrace("CameraAPMonitor", "onReceive wifiManager.getScanResults()", th);
			DrApplication.saveCacheCode(R.string.error_get_wifi_failed);
		}
		if (scanResult == null) return false;

		for (int i = 0; i < scanResult.size(); ++i) {
			ScanResult wifi = scanResult.get(i);
			String scanResultSsid = StringUtil.stripQuotes(wifi.SSID);
			if (SSID.equals(scanResultSsid)) {
				isSecured = isSecureCapabilities(wifi.capabilities);
				return isSecured;
			}
		}
		return false;
	}

	/**
	 * Requires Wi-Fi enabled and the supplicant COMPLETED. The SSID from WifiInfo is tried first,
	 * then the one from NetworkInfo, because either can be null.
	 */
	public static boolean isCurrentConnectedAp(Context context, String ssid) {
		AppLog.warn("CameraAPMonitor", "isCurrentConnectedAP ssid = " + ssid);

		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		AppLog.warn("CameraAPMonitor", "isCurrentConnectedAP wifiManager = " + wifiManager);
		if (wifiManager == null) {
			return false;
		}
		if (wifiManager.isWifiEnabled()) {
			AppLog.warn("CameraAPMonitor", "isCurrentConnectedAP isWifiEnabled ");
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			AppLog.warn("CameraAPMonitor", "isCurrentConnectedAP wifiInfo = " + wifiInfo);
			if (wifiInfo != null && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
				String curSsid = DeviceUtils2.getWifiSsid(wifiInfo);
				AppLog.warn("CameraAPMonitor", "isCurrentConnectedAP ssid = " + ssid + " curSsid = " + curSsid);
				if (curSsid != null && curSsid.equals(ssid)) {
					return true;
				}

				curSsid = DeviceUtils2.getCurrentWifiSsidFromNetworkInfo(context);
				AppLog.warn("CameraAPMonitor", "isCurrentConnectedAP getCurrentWifiSsidFromNetworkInfo ssid = " + ssid + " curSsid = " + curSsid);
				if (curSsid != null && curSsid.equals(ssid)) {
					return true;
				}

			}
		} else {
			AppLog.warn("CameraAPMonitor", "isCurrentConnectedAP isWifiEnabled = false!");
		}

		return false;
	}

	/**
	 * A plain substring test, so "WPA" also covers WPA2. For example, "[WPA2-PSK-CCMP][ESS]" is
	 * true and "[ESS]" is false.
	 */
	private static boolean isSecureCapabilities(String capabilities) {
		return capabilities != null && (capabilities.contains("WEP")
			|| capabilities.contains("WPA")
			|| capabilities.contains("WPA2"));
	}

	/**
	 * Skips null entries, empty or null SSIDs, an all-zero BSSID and results whose frequency
	 * equals 1000000.
	 */
	private static boolean isInvalidScanResult(ScanResult scanResult) {
		if (scanResult == null) return true;
		if (scanResult.SSID == null) return true;
		if (scanResult.SSID.isEmpty() == true) return true;
		if ("00:00:00:00:00:00".equals(scanResult.BSSID)) return true;
		if (1000000 == scanResult.frequency) return true;
		return false;
	}

	/**
	 * Checks if a configured SSID is secured.
	 *
	 * @return true if the SSID is secured, or false if the SSID is open.
	 */
	public static boolean isSsidEncrypted(WifiManager wifiManager, String SSID) {
		// The first saved entry with a matching unquoted SSID decides: WPA_PSK, WPA_EAP, IEEE8021X
		// or a first WEP key means secured. A throw or a missing entry gives false.
		List<WifiConfiguration> wclist = null;
		try {
			wclist = wifiManager.getConfiguredNetworks();
		} catch (Throwable th) {
			th.printStackTrace();
		}
		if (wclist == null) return false;
		int i;
		for (i = 0; i < wclist.size(); ++i) {
			String configSsid = StringUtil.stripQuotes(wclist.get(i).SSID);
			if (SSID.equals(configSsid)) {
				WifiConfiguration config = wclist.get(i);
				if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
					// WPA_PSK
					return true;
				} else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
					|| config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)
					|| config.wepKeys[0] != null) {
					// WEP
					// WPA_EAP
					return true;
				} else {
					// OPEN
					return false;
				}
			}
		}

		return false;
	}

	/**
	 * Only a Wi-Fi network that is connected or connecting is compared, first by the WifiInfo SSID
	 * and then by the NetworkInfo SSID. A mismatch on both gives OtherSSID.
	 */
	public ConnectionState getConnectionState(String ssid) {
		WifiManager wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) return ConnectionState.NoWifi;

		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		ConnectivityManager connectivityManager =
			(ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			String curSsid = DeviceUtils2.getWifiSsid(wifiInfo);

			AppLog.warn("CameraAPMonitor", "isCurrentConnectedOrConnectingAP cur=" + curSsid + " target=" + ssid);
			if (curSsid != null && curSsid.equals(ssid)) {
				return ConnectionState.RightSSID;
			} else {
				// will sometime return null even connect correct. try it:
				curSsid = DeviceUtils2.getCurrentWifiSsidFromNetworkInfo(context);
				if (curSsid != null && curSsid.equals(ssid)) {
					return ConnectionState.RightSSID;
				}

				return ConnectionState.OtherSSID;
			}
		} else {
			return ConnectionState.NoWifi;
		}
	}


	/**
	 * Refreshes the list of visible and saved APs (called during a scan).
	 */
	private void refreshApList() {
		// Parse the visible APs.
		List<CameraAP> availableCameraAPList = getCameraApList();

		// Called for each scan-results broadcast; the list may be null when there is no
		// WifiManager.
		onApListUpdated(availableCameraAPList);
	}


	/**
	 * 获取WiFi列表
	 */
	public List<CameraAP> getCameraApList() {
		return queryCameraApList(context);
	}

	/**
	 * Returns null without a WifiManager. The connected camera AP, if any, comes first with state
	 * CONNECTED; the others must pass NetworkUtils.filterCameraSsid and are listed as AVAILABLE.
	 */
	public static List<CameraAP> queryCameraApList(Context context) {
		// 从WiFiManager获取对应的scanResult
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) return null;
		List<CameraAP> availableCameraAPList = new ArrayList<CameraAP>();
		List<ScanResult> scanResult = null;

		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		ConnectivityManager connectivityManager =
			(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		CameraAP connectedCameraAP = null;

		if (networkInfo != null
			&& networkInfo.isConnected()
			&& wifiInfo != null) {
			String ssid = NetworkUtils.getCameraSsid(context, wifiInfo);
			if (ssid != null) {

				connectedCameraAP = new CameraAP();
				connectedCameraAP.setSSID(ssid);
				connectedCameraAP.setMac(wifiInfo.getBSSID());
				connectedCameraAP.setRssi(wifiInfo.getRssi());
				connectedCameraAP.setType(ApType.U2_AP);
				connectedCameraAP.setState(DisplayStrings.ConnectionState.CONNECTED);
			}

		}

		try {
			scanResult = wifiManager.getScanResults();
			AppLog.warn("CameraAPMonitor", "getAvailableCameraAPList scanResult = " + scanResult);
		} catch (Throwable th) {
			AppLog.warnWithTrace("CameraAPMonitor", "onReceive wifiManager.getScanResults()", th);
			DrApplication.saveCacheCode(R.string.error_get_wifi_failed);
		}
		if (scanResult != null) {
			for (int i = 0; i < scanResult.size(); ++i) {
				ScanResult wifi = scanResult.get(i);

				if (isInvalidScanResult(wifi)) continue;

				String scanResultSsid = NetworkUtils.filterCameraSsid(wifi.SSID);
				if (scanResultSsid != null) {

					// The connected AP's own scan entry only fills in its encryption, so it is not
					// listed twice.
					if ((connectedCameraAP != null) && (wifi.SSID.equals(connectedCameraAP.getSSID()))) {
						connectedCameraAP.setEncrypted(isSecureCapabilities(wifi.capabilities));
					} else {
						// Add all available APs.
						CameraAP cameraAP = new CameraAP();

						cameraAP.setSSID(scanResultSsid);
						cameraAP.setMac(wifi.BSSID);
						cameraAP.setRssi(wifi.level);

						cameraAP.setEncrypted(isSecureCapabilities(wifi.capabilities));
						cameraAP.setType(ApType.U2_AP);
						cameraAP.setState(DisplayStrings.ConnectionState.AVAILABLE);

						availableCameraAPList.add(cameraAP);
					}

				}
			}
		}
		// Sort the APs by signal strength.
		Collections.sort(availableCameraAPList, new RssiComparator());
		// Inserted after sorting, so the connected AP stays at index 0 whatever its signal
		// strength.
		if ((connectedCameraAP != null)) {
			availableCameraAPList.add(0, connectedCameraAP);
		}

		return availableCameraAPList;
	}
}
