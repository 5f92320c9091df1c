/*
 * Watches Wi-Fi broadcasts to track camera access points, which are recognised by SSID prefix, and
 * joins or forgets them through WifiManager. startMonitor registers this receiver for scan,
 * network, supplicant and Wi-Fi state broadcasts, and stopMonitor unregisters it. Between those
 * two calls, onReceive turns each broadcast into CameraAP objects and hands them to empty
 * protected hooks that a subclass overrides. startAPScan only requests a scan; its results arrive
 * later through onReceive. The connect methods write a fresh saved configuration for the camera
 * network, while forgetWifi and forgetAndReassociateWifi remove saved ones so the device can fall
 * back to other networks.
 */
package com.qihoo.dr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.Jalvotro.smartphone.util.Log;
import com.qihoo.dr.pojo.CameraAP;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Behaviour comes from overriding the on... hooks. The base hooks do nothing, so an instance used
 * directly only changes Wi-Fi state and never reports events.
 */
public class CameraAPMonitor extends BroadcastReceiver {
    /**
     * Used for every system service lookup and for both registerReceiver and unregisterReceiver,
     * so the same object must serve startMonitor and stopMonitor.
     */
    private Context mContext;

    public CameraAPMonitor(Context context) {
        mContext = context;
    }

    /**
     * Registers for the four actions that onReceive branches on, and returns false only when
     * registerReceiver throws. With this registerReceiver form, broadcasts are delivered on the
     * main thread, so the hooks must not block.
     */
    public boolean startMonitor() {
        boolean registered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        try {
            mContext.registerReceiver(this, filter);
        } catch (Exception e) {
            e.printStackTrace();
            registered = false;
        }
        return registered;
    }

    /**
     * Always returns true. Unregistering a receiver that is not registered throws; the exception
     * is printed and swallowed, so calling this before startMonitor or calling it twice only logs
     * a stack trace.
     */
    public boolean stopMonitor() {
        try {
            mContext.unregisterReceiver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns true when Wi-Fi is already on, the result of setWifiEnabled(true) when it was off,
     * and false when no WifiManager is available. The change to the on state is reported later
     * through WIFI_STATE_CHANGED_ACTION and onWifiOpened.
     */
    public boolean openWifi() {
        WifiManager wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr != null && !wifiMgr.isWifiEnabled()) {
            return wifiMgr.setWifiEnabled(true);
        } else {
            return wifiMgr != null;
        }
    }

    public boolean isWifiEnabled() {
        WifiManager wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        return (wifiMgr == null) ? false : wifiMgr.isWifiEnabled();
    }

    /**
     * Only asks for a scan; true means the request was accepted. The list arrives asynchronously
     * via SCAN_RESULTS_AVAILABLE_ACTION in onReceive.
     */
    public boolean startAPScan() {
        WifiManager wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        return (wifiMgr == null) ? false : wifiMgr.startScan();
    }

    /**
     * enableNetwork(netId, true) in connectCameraAP disables every other saved network. This walks
     * the saved list and re-enables each DISABLED entry with disableOthers false, so the device
     * may return to them. A null list leaves nothing to do.
     */
    private static void reenableAllWiFi(WifiManager wifiMgr) {
    	List<WifiConfiguration> configurations = wifiMgr.getConfiguredNetworks();
    	if (configurations != null) {
	    	for (WifiConfiguration config : configurations) {
	    		if (config.status == WifiConfiguration.Status.DISABLED) {
	    			wifiMgr.enableNetwork(config.networkId, false);
	    		}
	    	}
    	}
    }
    
    /**
     * If Wi-Fi is connected to a camera AP, this disconnects, removes that saved network and
     * persists the removal. In both branches it then re-enables disabled networks and returns the
     * result of reassociate, so the device can rejoin another saved network.
     */
    public boolean forgetAndReassociateWifi() {
    	WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    	if (wifiManager == null) {
    		return false;
    	}
    	
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	    ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    if (mWifi.isConnected()) {
	    	if (wifiInfo.getSSID() != null) {
	    		String curSsid = isCameraAPSsid(wifiInfo.getSSID());
	    		if (curSsid != null) {
	    			//disconnect current AP
	    			wifiManager.disconnect();
	    			
	    			//forget current AP
	    			int mNetworkId = wifiInfo.getNetworkId();
	    			// getNetworkId returns -1 when the current connection has no saved
	    			// configuration, in which case there is nothing to remove.
	    			if (-1 != mNetworkId) {
	    				wifiManager.removeNetwork(mNetworkId);
	    				wifiManager.saveConfiguration();
	    			}
	    		}
	    	}
			reenableAllWiFi(wifiManager);
			return wifiManager.reassociate();
	    } else {
	    	reenableAllWiFi(wifiManager);
	    	return wifiManager.reassociate();
	    }
	}
    
    /**
     * Removes every saved network whose unquoted SSID equals ssid and saves after each removal.
     * Returns true even when nothing matched, and false only for a null ssid or a missing
     * WifiManager. ssid must be passed without surrounding quotes.
     */
    public boolean forgetWifi(String ssid)
 	{
     	if (ssid == null) {
     		return false;
     	}
     	
     	WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    	if (wifiManager == null) {
    		return false;
    	}
    	
    	List<WifiConfiguration> wclist = wifiManager.getConfiguredNetworks();
    	int index = -1;
     	for (int i=0; wclist!= null && i<wclist.size(); i++)
     	{
     		// Saved SSIDs are normally stored inside double quotes, so the quotes are stripped
     		// before comparing with the plain argument.
     		String cfgSsid = trimDoubleQuotes(wclist.get(i).SSID);
     		if (ssid.equals(cfgSsid)) {
     			index = i;
     			int netid = wclist.get(index).networkId;
     			wifiManager.removeNetwork(netid);
     			wifiManager.saveConfiguration();
     		}
     	}
     	return true;
 	}
    
    /**
     * Joins an open network: builds a configuration with no key management, replaces any saved
     * entry with the same SSID, adds it, enables it exclusively and reassociates. Returns false if
     * the WifiManager is missing or if addNetwork or enableNetwork fails. True only means the
     * requests were issued; the real outcome arrives through onReceive.
     */
    protected boolean connectCameraAP(String ssid) {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return false;
        }

        // 断开之前的连接
        Log.e("zzz", "connectCameraAP, do disconnect manual, ssid: " + ssid);
        wifiManager.disconnect();

        // 创建新的无线网络
        WifiConfiguration wc = new WifiConfiguration();
        // WifiConfiguration expects a text SSID wrapped in double quotes, so cam1 is stored as
        // "cam1" with the quotes included. The duplicate lookup below compares in this quoted
        // form.
        wc.SSID = "\"" + ssid + "\"";
        wc.hiddenSSID = false;
        wc.status = WifiConfiguration.Status.ENABLED;
        wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

        // 移除列表中已经存在的该网络
        List<WifiConfiguration> wclist = wifiManager.getConfiguredNetworks();
        int index = -1;
        if (null != wclist) {
            for (int i = 0; i < wclist.size(); i++) {
                // Because of the break, only the first saved entry with the same quoted SSID is
                // removed; the two-argument overload removes every match.
                if (wc.SSID.equals(wclist.get(i).SSID)) {
                    index = i;
                    int netid = wclist.get(index).networkId;
                    wifiManager.removeNetwork(netid);
                    wifiManager.saveConfiguration();
                    break;
                }
            }
        }

        // 添加新的网络
        int netId = wifiManager.addNetwork(wc);
        // addNetwork returns -1 when the configuration is rejected.
        if (-1 == netId) {
            return false;
        } else {
            // 使端口可见，并重新连接
            Log.e("zzz", "connectCameraAP, do connect, ssid: " + ssid);
            // Passing true disables every other saved network so the device stays on this one;
            // reenableAllWiFi reverses that later.
            if (wifiManager.enableNetwork(netId, true)) {
                return wifiManager.reassociate();
            } else {
                return false;
            }
        }
    }

    /**
     * Follows the same flow as the open-network overload but for a pre-shared key. The password is
     * quoted as a text passphrase, and TKIP and CCMP ciphers are allowed together with the WPA and
     * RSN protocols, so an access point using either setting can match.
     */
    protected boolean connectCameraAP(String ssid, String password) {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return false;
        }

        // 断开之前的连接
        Log.e("zzz", "connectCameraAP, do disconnect manual, ssid: " + ssid);
        wifiManager.disconnect();

        WifiConfiguration wc = new WifiConfiguration();
        wc.SSID = "\"" + ssid + "\"";
        wc.preSharedKey = "\"" + password + "\"";
        wc.hiddenSSID = false;
        wc.status = WifiConfiguration.Status.ENABLED;
        wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

        wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

        // 移除列表中已经存在的该网络
        List<WifiConfiguration> wclist = wifiManager.getConfiguredNetworks();
        int index = -1;
        // Unlike the open overload this loop has no break, so every saved entry with the same SSID
        // is removed.
        for (int i = 0; wclist != null && i < wclist.size(); i++) {
            if (wc.SSID.equals(wclist.get(i).SSID)) {
                index = i;
                int netid = wclist.get(index).networkId;
                wifiManager.removeNetwork(netid);
                wifiManager.saveConfiguration();
            }
        }

        // 添加新的网络
        int netId = wifiManager.addNetwork(wc);
        if (-1 != netId) {
            // 使端口可见，并重新连接
            Log.e("zzz", "connectCameraAP, do connect, ssid: " + ssid);
            if (wifiManager.enableNetwork(netId, true)) {
                return wifiManager.reassociate();
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * True only when the Wi-Fi network reports connected and its unquoted SSID equals ssid
     * exactly. A null ssid, a missing manager or missing network info gives false.
     */
    public boolean isCurrentConnectedAP(String ssid) {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            ConnectivityManager connManager = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWifi != null && mWifi.isConnected()) {
                if (wifiInfo.getSSID() != null) {
                    String curSsid = trimDoubleQuotes(wifiInfo.getSSID());
                    if (curSsid != null) {
                        if (curSsid.equals(ssid)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Dispatches on the four registered actions. Each branch rereads the current state from
     * WifiManager instead of relying only on the intent, and reports only networks whose SSID
     * passes isCameraAPSsid.
     */
    @Override
    public void onReceive(Context c, Intent intent) {
        String action = intent.getAction();

        if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                ConnectivityManager connManager = (ConnectivityManager) mContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                CameraAP connectedCameraAP = null;
                NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // When a camera AP is already connected, it is built from the connection info so
                // it can lead the list even if the scan omits it.
                if (mWifi.isConnected()) {
                    if (wifiInfo.getSSID() != null) {
                        String ssid = isCameraAPSsid(wifiInfo.getSSID());
                        if (ssid != null) {
                            connectedCameraAP = new CameraAP();
                            connectedCameraAP.setSSID(ssid);
                            connectedCameraAP.setMac(wifiInfo.getMacAddress());
                            connectedCameraAP.setRssi(wifiInfo.getRssi());
                            connectedCameraAP.setType(Constants.WIFI_AP_TYPE.U2_AP);
                            connectedCameraAP.setState(Constants.WIFI_AP_STATE.CONNECTED);
                        }
                    }
                }

                List<CameraAP> listCameraAP = new ArrayList<CameraAP>();
                List<ScanResult> scanResult = wifiManager.getScanResults();
                for (int i = 0; i < scanResult.size(); i++) {
                    ScanResult scanItem = scanResult.get(i);
                    if (!isInvalidScanResult(scanItem)) {
                        String ssid = isCameraAPSsid(scanItem.SSID);
                        if (ssid != null) {
                            // The connected AP is not added twice. Its scan entry only supplies
                            // the encryption flag, which the connection info lacks.
                            if (connectedCameraAP != null && scanItem.SSID.equals(connectedCameraAP.getSSID())) {
                                connectedCameraAP.setEncrypted(isEncrypted(scanItem.capabilities));
                            } else {
                                CameraAP cameraAP = new CameraAP();
                                cameraAP.setSSID(ssid);
                                cameraAP.setMac(scanItem.BSSID);
                                cameraAP.setRssi(scanItem.level);
                                cameraAP.setEncrypted(isEncrypted(scanItem.capabilities));
                                cameraAP.setType(Constants.WIFI_AP_TYPE.U2_AP);
                                cameraAP.setState(Constants.WIFI_AP_STATE.AVAILABLE);
                                listCameraAP.add(cameraAP);
                            }
                        }
                    }
                }
                MyComparator comparator = new MyComparator();
                // Sorts by signal, strongest first: for example, an AP at -45 dBm comes before one
                // at -70 dBm.
                Collections.sort(listCameraAP, comparator);
                if (connectedCameraAP != null) {
                    // Inserted after sorting so the connected AP stays at index 0 whatever its
                    // signal.
                    listCameraAP.add(0, connectedCameraAP);
                }
                onAPScanResultsAvailable(listCameraAP);
            }
        } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo nwInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (nwInfo != null) {
                WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    // getIpAddress packs the address low byte first. For example, 0x0101A8C0
                    // yields 192 (0xC0), 168 (0xA8), 1 and 1, giving 192.168.1.1. The & 0xFF mask
                    // drops the sign bits that >> copies down from a negative int.
                    int ipInt = wifiInfo.getIpAddress();
                    String mobileIP = (ipInt & 0xFF) + ".";
                    mobileIP += (ipInt >> 8 & 0xFF) + ".";
                    mobileIP += (ipInt >> 16 & 0xFF) + ".";
                    mobileIP += (ipInt >> 24 & 0xFF);
                    if (NetworkInfo.State.CONNECTED.equals(nwInfo.getState())) {
                        String ssid = isCameraAPSsid(wifiInfo.getSSID());
                        if (ssid != null && !mobileIP.equals("0.0.0.0")) {
                            CameraAP connectedCameraAP = new CameraAP();
                            connectedCameraAP.setSSID(ssid);
                            connectedCameraAP.setMac(wifiInfo.getMacAddress());
                            connectedCameraAP.setRssi(wifiInfo.getRssi());
                            connectedCameraAP.setEncrypted(isEncrypted(wifiManager, ssid));
                            connectedCameraAP.setType(Constants.WIFI_AP_TYPE.U2_AP);
                            connectedCameraAP.setState(Constants.WIFI_AP_STATE.CONNECTED);
                            onAPConnected(connectedCameraAP);
                        }
                    } else if (NetworkInfo.State.CONNECTING.equals(nwInfo.getState())) {
                    	
                    } else if (NetworkInfo.State.DISCONNECTED.equals(nwInfo.getState())) {
                        // The disconnected AP is identified from the current connection info. If
                        // that info no longer carries a camera SSID, no hook fires.
                        String ssid = isCameraAPSsid(wifiInfo.getSSID());
                        if (ssid != null) {
                            CameraAP disconnectedCameraAP = new CameraAP();
                            disconnectedCameraAP.setSSID(ssid);
                            disconnectedCameraAP.setMac(wifiInfo.getMacAddress());
                            disconnectedCameraAP.setRssi(wifiInfo.getRssi());
                            disconnectedCameraAP.setEncrypted(isEncrypted(wifiManager, ssid));
                            disconnectedCameraAP.setType(Constants.WIFI_AP_TYPE.U2_AP);
                            disconnectedCameraAP.setState(Constants.WIFI_AP_STATE.DISCONNECTED);
                            Log.e("zzz",
                                    new StringBuilder().append("before onAPDisconnected, ssid:").append(ssid)
                                            .append(" info: ").append(nwInfo.toString()).toString());
                            onAPDisconnected(disconnectedCameraAP);
                        }
                    }
                }
            }
        } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                String ssid = isCameraAPSsid(wifiInfo.getSSID());
                if (ssid != null) {
                    SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                    if (state == SupplicantState.ASSOCIATED) {
                    } else if (state == SupplicantState.AUTHENTICATING) {
                    } else if (state == SupplicantState.ASSOCIATING) {
                    } else if (state == SupplicantState.COMPLETED) {
                    } else if (state == SupplicantState.DISCONNECTED) {
                    } else if (state == SupplicantState.DORMANT) {
                    } else if (state == SupplicantState.FOUR_WAY_HANDSHAKE) {
                    } else if (state == SupplicantState.GROUP_HANDSHAKE) {
                    } else if (state == SupplicantState.INACTIVE) {
                    } else if (state == SupplicantState.INVALID) {
                    } else if (state == SupplicantState.SCANNING) {
                    } else if (state == SupplicantState.UNINITIALIZED) {
                    }
                     // A missing error extra reads as -1. Only an authentication error paired with
                     // a DISCONNECTED supplicant state is reported, and it is reported as a
                     // password failure with state CONNECTING.
                     int errorCode = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                     if (errorCode == WifiManager.ERROR_AUTHENTICATING && state == SupplicantState.DISCONNECTED) {
                         CameraAP connectCameraAP = new CameraAP();
                         connectCameraAP.setSSID(ssid);
                         connectCameraAP.setMac(wifiInfo.getMacAddress());
                         connectCameraAP.setRssi(wifiInfo.getRssi());
                         connectCameraAP.setEncrypted(isEncrypted(wifiManager, ssid));
                         connectCameraAP.setType(Constants.WIFI_AP_TYPE.U2_AP);
                         connectCameraAP.setState(Constants.WIFI_AP_STATE.CONNECTING);
                         onAPConnectPasswordError(connectCameraAP);
                     }
                }
            }
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                // Reads the current state rather than the intent extra. Only ENABLED triggers
                // onWifiOpened; all other transitions are ignored.
                int state = wifiManager.getWifiState();
                if (state == WifiManager.WIFI_STATE_ENABLED) {
                    onWifiOpened();
                }
            }
        }
    }

    /**
     * Orders by RSSI descending, returning -1 when the first signal is stronger. Equal values
     * return 0, and because Collections.sort is stable, APs with equal signal keep their scan
     * order.
     */
    class MyComparator implements Comparator<CameraAP> {
        public int compare(CameraAP object1, CameraAP object2) {
            return (object1.getRssi() > object2.getRssi()) ? -1 : (object1.getRssi() < object2.getRssi()) ? 1 : 0;
        }
    }

    /**
     * The hooks from here on are called from onReceive on the broadcast delivery thread. They do
     * nothing here and exist for a subclass to override.
     */
    protected void onWifiOpened() {
    }

    protected void onAPScanResultsAvailable(List<CameraAP> listCameraAP) {
    }

    protected void onAPConnected(CameraAP cameraAP) {
    }

    protected void onAPDisconnected(CameraAP cameraAP) {
    }

    protected void onAPConnectPasswordError(CameraAP cameraAP) {
    }

    /**
     * Strips one pair of surrounding double quotes, so "cam1" with quotes becomes cam1. A string
     * lacking either quote is returned unchanged, and null stays null.
     */
    private static String trimDoubleQuotes(String str) {
        if (str != null) {
            if (str.startsWith("\"") && str.endsWith("\"")) {
                return str.substring(1, str.length() - 1);
            } else {
                return str;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns the unquoted SSID when it starts with either of two fixed prefixes and null
     * otherwise. Callers therefore use the result both as the test and as the cleaned name.
     */
    public static String isCameraAPSsid(String ssid) {
        ssid = trimDoubleQuotes(ssid);
        if (ssid == null) {
            return null;
        } else {
        	if (ssid.indexOf("360CAR-") == 0 || ssid.indexOf("360\u884c\u8f66\u8bb0\u5f55\u4eea") == 0)
        		return ssid;
        	else 
        		return null;
        }
    }

    /**
     * Rejects null entries, null or empty SSIDs, an all-zero BSSID and a frequency of 1000000.
     */
    private boolean isInvalidScanResult(ScanResult result) {
        if (result == null || result.SSID == null || result.SSID.isEmpty() || "00:00:00:00:00:00".equals(result.BSSID)
                || 1000000 == result.frequency) {
            return true;
        }
        return false;
    }

    /**
     * Capability text such as [WPA2-PSK-CCMP][ESS] counts as encrypted because it contains WPA;
     * [ESS] alone does not.
     */
    private boolean isEncrypted(String capabilities) {
        boolean encrypted = false;
        if (capabilities != null && (capabilities.contains("WEP") || capabilities.contains("WPA") || capabilities.contains("WPA2"))) {
            encrypted = true;
        }

        return encrypted;
    }

    /**
     * Judges encryption from the saved configuration rather than a scan. The first saved entry
     * whose unquoted SSID matches counts as encrypted if it allows PSK, EAP or 802.1X key
     * management or has a WEP key in slot 0. No match, a null list or any Throwable from the
     * lookup yields false.
     */
    private boolean isEncrypted(WifiManager wifiManager, String ssid) {
        List<WifiConfiguration> configs = null;
        try {
            configs = wifiManager.getConfiguredNetworks();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                String configSSID = trimDoubleQuotes(config.SSID);
                if (ssid.equals(configSSID)) {
                    boolean encrypted = config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)
                            || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                            || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)
                            || (config.wepKeys[0] != null);
                    return encrypted;
                }
            }
        }
        return false;
    }
}
