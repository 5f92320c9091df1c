/*
 * Compares firmware version strings against fixed thresholds. The raw string is reduced by
 * ResolutionVersionUtils.extractFirmwareVersion and turned into numeric codes by buildVersionCode.
 */
package com.qihoo.dr.utils;

import android.text.TextUtils;

import com.qihoo.drive.ResolutionVersionUtils;

public class VersionChecker {
    public static boolean isBelow1128(String fwVer) {
        // fw version < 1.1.28
        return !isVersionAtLeast("1.1.28",fwVer);
    }

    public static boolean isAtLeast1211(String fwVer) {
        // fw version >= 1.2.11
        return isVersionAtLeast("1.2.11",fwVer);
    }

    public static boolean isAtLeast112(String fwVer) {
        // fw version >=1.1.2
        return isVersionAtLeast("1.1.2",fwVer);
    }

    /**
     * Returns false for empty input, negative codes or any exception. Otherwise it returns true
     * when the firmware code is at least the target code. Because isBelow1128 negates this, it
     * returns true for empty or unparseable input.
     */
    public static boolean isVersionAtLeast(String tar_version, String fwVer) {
        if (TextUtils.isEmpty(fwVer) || TextUtils.isEmpty(tar_version)) {
            return false;
        } else {
            String firmwareVersion = ResolutionVersionUtils.extractFirmwareVersion(fwVer);
            long a; // tar_version
            long b; // firmwareVersion
            try {
                a = ResolutionVersionUtils.buildVersionCode(tar_version);
                if(a<0) return false;
                b = ResolutionVersionUtils.buildVersionCode(firmwareVersion);
                if(b<0) return false;
                AppLog.warn("FWUtils", "compareJ511Version versionCode1 = " + a + " versionCode2 = " + b);
                return (b>=a);
            } catch (Throwable t) {
                AppLog.warnWithTrace("FWUtils", "compareJ511Version", t);
                return false;
            }
        }

    }
}
