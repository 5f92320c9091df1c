/*
 * Builds a Wi-Fi hotspot from either a scan result or the current connection info, turns the BSSID
 * into an id, and reports that id with a two-digit strength suffix.
 */
package com.norbelix.mobile.lbs.location.accesspoint;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import java.util.Locale;

final class WifiHotspot extends Hotspot
{
	public final void updateFromScan(Object data, long time) 
	{
		String macAddress = null;
		if (data instanceof ScanResult)
		{
			ScanResult scanResult = (ScanResult) data;
			macAddress = scanResult.BSSID;
			mName = scanResult.SSID;
			updateSignalStrength(scanResult.level);
		}
		else if (data instanceof WifiInfo) 
		{
			WifiInfo wifiInfo = (WifiInfo) data;
			macAddress = wifiInfo.getBSSID();
			mName = wifiInfo.getSSID();
			updateSignalStrength(wifiInfo.getRssi());
		}

		if (macAddress == null) 
		{
			macAddress = "";
		}
		// Lowercases the BSSID and drops the ':', '-' and '.' separators, so "AA:BB:CC:00:11:22"
		// becomes "aabbcc001122"; a missing BSSID gives an empty id.
		mId = macAddress.toLowerCase(Locale.US)
			.replace(":", "")
			.replace("-", "")
			.replace(".", "");
		// An empty id and the two fixed ids listed are marked invalid.
		mValid = mId != null
			&& mId.length() != 0
			&& !"000000000000".equals(mId) 
			&& !"ffffffffffff".equals(mId);
		setTime(time);
	}

	//仅使用mac地址 + 2位信号强度
	@Override
	public final String getLocationInfo()
	{
		int dbm = getRssi();
		// The suffix always has two digits: 0 or below gives 00, 7 gives 07, and 100 or above
		// gives 99.
		if(dbm <= 0) 
		{
			return mId + "00";
		} 
		else if(dbm < 10) 
		{
			return mId + "0" + dbm;
		} 
		else if(dbm >= 100) 
		{
			return mId + "99";
		}
		return mId + dbm;
	}
}
