/*
 * Holds a Wi-Fi network's SSID, password, encryption type and hidden flag, and matches the SSID
 * case-insensitively against prefixes.
 */
package com.qihoo.dr.utils.qrcode;

import android.text.TextUtils;

public class WifiConfig {
	public String ssid;
	public String password;
	public String encryption;
	public boolean hidden;
	
	public boolean matchesSsidPrefix(String[] Ssids) {
		if (TextUtils.isEmpty(ssid))
			return false;
		for (String pattern : Ssids) {
			// An empty prefix ends the scan with false.
			if(TextUtils.isEmpty(pattern)) {
				return false;
			}

			if (ssid.toUpperCase().startsWith(pattern.toUpperCase())) {
				return true;
			}
		}
		return false;
	}
}
