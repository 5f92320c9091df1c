/*
 * Static helpers that turn device strings into numbers and labels. A "WxH" resolution becomes a
 * width/height pair or a quality label chosen by its height, and a firmware version string becomes
 * a comparable long code. parseVersionCode either parses a plain numeric string directly, or trims
 * a dash-delimited string with extractFirmwareVersion and then packs its three dotted parts with
 * buildVersionCode.
 */
package com.qihoo.drive;

import android.text.TextUtils;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;

public class ResolutionVersionUtils {
    /**
     * Returns {width, height}, or {0, 0} for empty text or text without "x". Spaces are dropped,
     * so "1280 x 720" gives {1280, 720}. More than two parts leaves {0, 0}, and "1280xabc" gives
     * {1280, 0} because the width is stored before the failing parse.
     */
    public static int[] parseResolution(String resolutionText) {
        int[] size = new int[2];
        if (TextUtils.isEmpty(resolutionText) || !resolutionText.contains("x")) {
            return size;
        }
        try {
            String[] wh = resolutionText.split("x");
            if (wh != null && wh.length==2){
                size[0] = Integer.parseInt(wh[0].replaceAll(" ", ""));
                size[1] = Integer.parseInt(wh[1].replaceAll(" ", ""));
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace("Connector.Utils", "getViewWidthAndHeightFromResolution", e);
        }
        return size;
    }

    public static String getResolutionLabel(String resolution) {
        String label = "FHD";
        if (resolution == null) return label;
        int start = resolution.indexOf("x");
        if (start == -1) {
            return label;
        }
        // Height is everything after the first "x" with spaces stripped, so "1920x1080" gives 1080 and "FHD".
        // Non-numeric text throws NumberFormatException.
        String height = resolution.substring(start + 1, resolution.length()).replaceAll(" ", "");
        int h = Integer.valueOf(height);
        return labelForHeight(h);
    }

    /**
     * Returns -1 for empty input. "7.6.1" has no dash, so it passes unchanged to buildVersionCode.
     * A string like "abc" fails parseLong and then also gets -1 from buildVersionCode, because it
     * has no three dotted parts.
     */
    public static long parseVersionCode(String version) {
        long result = -1;
        //如果传进来的版本号字符串本来就是类似"16000018"，直接转成long就可以
        if (TextUtils.isEmpty(version)) return result;
        if (version.contains("-") || version.contains(".")) {
            String v = extractFirmwareVersion(version);
            result = buildVersionCode(v);
        } else {
            try {
                result = Long.parseLong(version);
            } catch (Throwable e) {
                AppLog.warnWithTrace("Connector.Utils", "takeOutJ511VersionCode", e);
                result = buildVersionCode(extractFirmwareVersion(version));
            }
        }
        return result;
    }

    /**
     * Keeps the text between the first and last dash, so "A-7.12.1-B" gives "7.12.1", and
     * "A-7.12.1" also gives "7.12.1". Text without a dash comes back unchanged, and a null input
     * is caught and returned as null.
     */
    public static String extractFirmwareVersion(String version) {
        String ver = version;
        try {
            String vLog = new String(version);
            //[V7.0.0-2016_8_22-17_20_59-BES5.6.7.91] 针对这种格式的提取字符
            if (version.contains("-")) {
                ver = version.substring(version.indexOf("-") + 1, version.length());
                if (ver.contains("-")) {
                    ver = ver.substring(0, ver.lastIndexOf("-"));
                }
            }
            AppLog.warn("Connector.Utils", "takeOutJ511FWVersion vLog = " + vLog + " ver = " + ver);
        } catch (Throwable e) {
            AppLog.warnWithTrace("Connector.Utils", "takeOutJ511FWVersion", e);
        }
        return ver;
    }

    /**
     * 把这种版本号格式转成类似int型表示--7.11.2
     * Param： version
     * 7.12.1 ->int 71201
     * 7.15.10 ->int 71510
     * 7.15.2 ->int 71502
     * 7.16.12 ->  71612
     */
    public static long buildVersionCode(String version) {
        if (TextUtils.isEmpty(version)) return -1;

        // Each part goes through CommonUtils.padLeftZeros with width 2 before the parts are joined
        // and parsed as one long; a parse failure leaves -1.
        String[] nums = version.split("\\.");
        long versionCode = -1;

        //长度要等于3，保证是正确的版本号，比如“7.6.1”
        if (nums == null || nums.length != 3) return versionCode;

        for (int i = 0; i < nums.length; i++) {
            nums[i] = CommonUtils.padLeftZeros(nums[i], 2); //前面补全0,以便比较
        }
        String numbers = "";
        for (int i = 0; i < nums.length; i++) {
            numbers += nums[i];
        }
        try {
            versionCode = Long.parseLong(numbers);
        } catch (Throwable e) {
            AppLog.warnWithTrace("Connector.Utils", "buildJ511RomVersionCode", e);
        }

        return versionCode;
    }

    /**
     * Each threshold is an exclusive lower bound, so 1296 gives "SHD" and 1297 gives "SHD1440".
     * Zero or negative heights fall through to "FHD".
     */
    public static String labelForHeight(int height) {
        if (height > 1440) {
            return "SHD1600";
        } else if (height > 1296) {
            return "SHD1440";
        } else if (height > 1080) {
            return "SHD";
        } else if (height > 720) {
            return "FHD";
        } else if (height > 480) {
            return "HD";
        } else if (height > 0) {
            return "SD";
        }
        return "FHD";
    }
}
