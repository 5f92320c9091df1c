/*
 * Static helpers for a Bluetooth child seat. They build a display name from the tail of its MAC,
 * find and update the linked camera entry through the shared MyCameraList instance, and turn a
 * dotted firmware version into a comparable integer. That integer goes into an OTA version record,
 * and model names are shortened in international builds. fillKidseatVersionInfo depends on
 * parseKidseatVersionCode. Several methods log exceptions and return a fallback value instead of
 * throwing.
 */
package com.qihoo.dr.utils;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.dr.pojo.CameraModel;
import com.qihoo.dr.pojo.MyCameraList;
import com.qihoo.dr.utils.pojo.JavaBean.BindedRecordList;

public class KidseatCommonUtils {

    public static String getKidseatName(Context context, final String btMac) {
        String btMacSuffix = "";
        if(!TextUtils.isEmpty(btMac)) {
            try {
                btMacSuffix = btMac.replace(":", "");
                // Takes the last four characters after the colons are removed, so
                // "11:22:33:44:55:66" gives "-5566". With fewer than four characters, substring
                // throws and the suffix keeps the colon-stripped text with no dash.
                btMacSuffix = btMacSuffix.substring(btMacSuffix.length() - 4,
                        btMacSuffix.length());
                btMacSuffix = "-" + btMacSuffix;
            } catch (Throwable t) {
                AppLog.warnWithTrace("KidseatCommonUtils", "getKidseatName", t);
            }
        }
        return context.getResources().getString(R.string.kid_seat_name)
                + btMacSuffix;
    }

    public static CameraModel getCameraModel(Context context, final String btMac) {
        // An empty MAC returns null without touching the camera list, and getCameraMac then also
        // returns null.
        if(TextUtils.isEmpty(btMac)) {
            return null;
        }
        MyCameraList myCameraList = MyCameraList.getInstance(context);
        // The list is initialised before every lookup by MAC key.
        myCameraList.init();
        return myCameraList.obtainCameraModelByKey(btMac);
    }

    public static String getCameraMac(Context context, final String btMac) {
        CameraModel cameraModel = getCameraModel(context, btMac);
        if(null != cameraModel) {
            return cameraModel.getMac();
        }
        return null;
    }
    
    public static void reconnectKidseat(Context context, 
            final String sn, final String mac, final String name) {
        AppLog.debug("KidseatCommonUtils", 
                "onReconnectKidseat sn = "+ sn +
                " mac = "+ mac +
                " name = "+ name);
        MyCameraList myCameraList = MyCameraList.getInstance(context);
        // Stores sn, mac and name on the shared list instance and returns nothing to the caller.
        myCameraList.updateKidseat(sn, mac, name);
    }

    public static int parseKidseatVersionCode(String version) {
        if(TextUtils.isEmpty(version)) {
            return -1;
        }

        String[] versions = version.split("\\.");
        if(null != versions && 3 == versions.length) {
            // Pad the three parts to 2, 3 and 4 digits and join them into one number
            versions[0] = CommonUtils.padLeftZeros(versions[0], 2);
            versions[1] = CommonUtils.padLeftZeros(versions[1], 3);
            versions[2] = CommonUtils.padLeftZeros(versions[2], 4);
            String versionStr = "";
            for (int i = 0; i < versions.length; i++) {
                versionStr = versionStr + versions[i];
            }
            int ret = -1;
            try {
                // Non-digit text, or a joined value above the int range, makes parseInt throw, and
                // ret stays -1.
                ret = Integer.parseInt(versionStr);
                
                AppLog.debug("KidseatCommonUtils", "getKidSeatVersionCode"
                        + " version = "+ version
                        + " ret = "+ ret);
            } catch (Throwable t) {
                AppLog.warnWithTrace("KidseatCommonUtils", "getKidSeatVersionCode", t);
            }
            return ret;
        } else {
            return -1;
        }
    }

    public static BindedRecordList.Version fillKidseatVersionInfo(
            BindedRecordList.Version version, final String model, 
            final String currVersion) {
        AppLog.debug("KidseatCommonUtils", "getKidseatVersionInfo"
                + " model = "+ model
                + " versionStr = "+ currVersion);

        try {
            // A null record is replaced by a new one. Otherwise the caller's object is changed in
            // place and returned. The method returns null only when a step throws.
            if(null == version) {
                version = new BindedRecordList.Version();
            }
            version.projectId = OtaUpdateChecker.getApiPort();
            version.appId = model;
            version.version = currVersion;
            // This is -1 when currVersion is empty or not three dotted parts.
            version.versionCode = parseKidseatVersionCode(currVersion);
            AppLog.debug("KidseatCommonUtils", "getKidseatVersionInfo"
                    + " version = "+ version.toString());
            return version;
        } catch(Throwable t) {
            AppLog.warnWithTrace("KidseatCommonUtils", "getKidseatVersionInfo", t);
        }

        return null;
    }

    public static String getKidseatModelDisplay(Context context, 
            final String model) {
        // Non-international builds and empty models get the model back unchanged.
        if(!CommonUtils.isInternational(context)) {
            return model;
        }
        if(TextUtils.isEmpty(model)) {
            return model;
        }

        String ret = null;
        // An underscore is checked before a hyphen, so "AB_C-D" shows as "AB" and "XY-1" shows as
        // "XY".
        if(model.contains("_")) {
            ret = extractModelForDisplay(model, "_");
        } else if(model.contains("-")) {
            ret = extractModelForDisplay(model, "-");
        } else {
            ret = model;
        }
        AppLog.debug("KidseatCommonUtils", "getKidseatModelDisplay"
                + " model = "+ model+ " ret = "+ ret);
        return ret;
    }

    private static String extractModelForDisplay(final String model,
            final String split) {
        try {
            int index = model.indexOf(split);
            // The caller has already checked that the separator is present, so this keeps the text
            // before its first occurrence. The catch falls back to the whole model.
            return model.substring(0, index);
        } catch(Throwable t) {
            AppLog.warnWithTrace("KidseatCommonUtils", "extractModelForDisplay", t);
        }
        return model;
    }
}
