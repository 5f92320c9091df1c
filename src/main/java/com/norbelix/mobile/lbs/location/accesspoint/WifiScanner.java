/*
 * Collects visible Wi-Fi access points as hotspots and tracks the connected one. startListening
 * registers a receiver, and each scan-results broadcast it gets stamps the base class result time.
 * requestScan starts a scan only when Wi-Fi or always-available scanning is on, and remembers that
 * flag. collectHotspots refreshes the connected hotspot, then turns the latest scan results into
 * WifiHotspot entries keyed by their BSSID-based id.
 */
package com.norbelix.mobile.lbs.location.accesspoint;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

import java.util.List;
import java.util.Map;

final class WifiScanner extends HotspotScanner 
{
	private final WifiManager wifiManager;
	private final WifiScanReceiver receiver;
	/**
	 * Whether the last requestScan found scanning possible; collectHotspots returns nothing while
	 * it is false.
	 */
	private boolean wifiEnabled = true;

	public WifiScanner(Context context)
	{
		super();
		this.context = context;
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		receiver = new WifiScanReceiver();
	}

	@Override
	protected final void startListening() 
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		// new Handler() binds delivery to the looper of the thread calling start, so that thread
		// must have one.
		context.registerReceiver(receiver, intentFilter, null, new Handler());
	}

	@Override
	protected final void stopListening()
	{
		// Paired with startListening; the base class scanning flag makes it run only after a
		// registration.
		context.unregisterReceiver(receiver);
	}

	@Override
	protected final boolean requestScan() 
	{
		boolean scanSuccess = false;
		try 
		{
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && wifiManager.isScanAlwaysAvailable()) || wifiManager.isWifiEnabled()) 
			{
				wifiEnabled = true;
				scanSuccess = wifiManager.startScan();
			} else 
			{
				wifiEnabled = false;
				scanSuccess = false;
			}
			Util.d("startedScan wifi:" + wifiEnabled + ", scanSuccess:" + scanSuccess);
		} catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}
		// Returns whether scanning was possible, not whether startScan accepted the request.
		return wifiEnabled;
	}

	@Override
	protected final boolean collectHotspots(long time, Map<String, Hotspot> collected) 
	{
		// Runs before the enabled check, so the connected hotspot stays current even when scanning
		// is off.
		updateConnectionInfo(time);
		if(!wifiEnabled) return false;
		List<ScanResult> scanList = wifiManager.getScanResults();
		if (scanList == null || scanList.size() == 0)
		{
			Util.d("wifi getScanResults faild");
			return false;
		}
		for (ScanResult result : scanList) 
		{
			if (result == null)
				continue;
			try
			{
				WifiHotspot hotspot = new WifiHotspot();
				hotspot.updateFromScan(result, time);
				collected.put(hotspot.getId(), hotspot);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		return true;
	}

	private boolean updateConnectionInfo(long time)
	{
		try
		{
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) 
			{
				if (currentHotspot == null) 
				{
					currentHotspot = new WifiHotspot();
				}
				((WifiHotspot) currentHotspot).updateFromScan(wifiInfo, time);
				if (!currentHotspot.isValidHotspot())
				{
					currentHotspot = null;
				}
			} 
			else 
			{
				currentHotspot = null;
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return currentHotspot != null;
	}

	private final class WifiScanReceiver extends BroadcastReceiver 
	{
		private WifiScanner scanner;

		private WifiScanReceiver() 
		{
			scanner = WifiScanner.this;
		}

		@Override
		public final void onReceive(Context context, Intent intent) 
		{
			try
			{
				String action = intent.getAction(); 
				if (!WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action))
				{
					if (Util.isDebug) 
					{
						Util.i("WifiStateReceiver action:" + action);
					}
					return;
				}
				long now = SystemClock.elapsedRealtime();
				// Source 0 marks Wi-Fi; the new result time makes the next getHotspots collect
				// fresh results instead of serving its cache.
				scanner.onScanResult(now, 0);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
}
