/*
 * Static helpers for the update flow. Session getters read the connected camera's model, serial,
 * firmware version and version code, returning an empty string when there is no session or camera.
 * Model, serial and firmware version are saved in one plugin-prefixed SharedPreferences file, with
 * reads falling back to an older JSON config. It derives the OTA app id and project id that
 * FirmwareFileUtil uses to name firmware files. It also holds a process-wide wake lock, writes
 * update preferences, and forwards callback registration and cancellation to the application's
 * UpdateMgr.
 */
package com.qihoo.dr.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.text.TextUtils;

import com.qihoo.drive.BanmaClient;
import com.qihoo.drive.DrApplication;
import com.qihoo.dr.config.AppConfig;
import com.qihoo.dr.connector.CameraConnector;
import com.qihoo.dr.connector.dashcam.Camera511Connector;
import com.qihoo.dr.plugin.PluginSwitch;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.EDogInfo;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.PrefsStore;
import com.qihoo.dr.utils.SettingCommon;
import com.qihoo.dr.utils.pojo.JavaBean.BindedRecordList;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUtil {
    /**
     * Static, so a later setWakeLockEnabled(false) can release the lock acquired by an earlier
     * true call; it is reset to null on release.
     */
    private static PowerManager.WakeLock wakeLock = null;
    /**
     * Set true when a lock is acquired and false on every disable call.
     */
    private static boolean wakeLockHeld = false;

    /**
     * Older config store; its JSON entry under FIRMWAREUPDATE holds current_firmware_version and
     * current_firmware_model. It is read only as a fallback and is removed by clearOldModelConfig.
     */
    private static final String oldConfigName = PluginSwitch.addPluginPrefix("FIRMWAREUPDATECONFIG");
    /**
     * Preferences file holding the keys version, SN and model. Both names pass through
     * PluginSwitch.addPluginPrefix before use.
     */
    private static final String fwConfigName = PluginSwitch.addPluginPrefix("camera_fw_config.xml");

    /**
     * A non-null AppConfig.channel takes precedence over the live camera's firmware version.
     */
    public static String getFwVersion() {
        if (AppConfig.channel != null)
            return AppConfig.channel;
        BanmaClient service = DrApplication.getInstance().getCameraSession();
        if (service != null) {
            Camera info = service.getCamera();
            if (info != null)
                return info.getFwVersion();
        }
        return "";
    }

    /**
     * 获取版本号
     */
    public static String getVerCode() {
        // getFwVersionInfo parses this same string as an int for intelligence cameras.
        BanmaClient service = DrApplication.getInstance().getCameraSession();
        if (service != null) {
            Camera info = service.getCamera();
            if (info != null)
                return info.getVerCode();
        }
        return "";
    }

    /**
     * Lookup order is the version key in fwConfigName, then current_firmware_version from the old
     * JSON config, then the literal 0000. Callers therefore always receive a non-empty string.
     */
    public static String getCameraFwVerFromConfig2() {
        String cameraFwVer = DrApplication.getInstance().getSharedPreferences(fwConfigName, Context.MODE_PRIVATE)
                .getString("version", "");

        if (TextUtils.isEmpty(cameraFwVer)) {
            cameraFwVer = getCameraFwVerFromOldConfig();
        }

        if (TextUtils.isEmpty(cameraFwVer)) {
            cameraFwVer = "0000";
        }

        AppLog.info("UpdateUtil", "FWUP getCameraFwVerFromConfig() cameraFwVer=" + cameraFwVer);

        return cameraFwVer;
    }

    /**
     * Returns an empty string when no JSON is stored or a JSONException is thrown; optString also
     * yields an empty string for a missing key.
     */
    private static String getCameraFwVerFromOldConfig() {
        String cameraFwVer = "";
        try {
            JSONObject jObject = PrefsStore.getJson(DrApplication.getInstance().getBaseApplication(), oldConfigName, "FIRMWAREUPDATE");
            if (jObject != null) {
                cameraFwVer = jObject.optString("current_firmware_version");
            }
        } catch (JSONException e) {
            AppLog.warnWithTrace("UpdateUtil", "getCameraFwVerFromOldConfig ", e);
        }
        return cameraFwVer;
    }

    /**
     * Null is stored as an empty string, which getCameraFwVerFromConfig2 treats as unset and falls
     * through to the old config. commit writes synchronously; any exception is logged and
     * swallowed.
     */
    public static void setCameraFwVer(String version) {
        try {
            if (version == null) {
                version = "";
            }
            SharedPreferences.Editor editor = DrApplication.getInstance().getSharedPreferences(fwConfigName, Context.MODE_PRIVATE).edit();
            editor.putString("version", version);
            editor.commit();
        } catch (Exception e) {
            AppLog.warnWithTrace("UpdateUtil", "setCameraFwVer", e);
        }
    }

    /**
     * Same storage pattern as setCameraFwVer, under the SN key; getCameraSn reads it back with an
     * empty default.
     */
    public static void setCameraSn(String sn) {
        try {
            if (sn == null) {
                sn = "";
            }
            SharedPreferences.Editor editor = DrApplication.getInstance().getSharedPreferences(fwConfigName, Context.MODE_PRIVATE).edit();
            editor.putString("SN", sn);
            editor.commit();
        } catch (Exception e) {
            AppLog.warnWithTrace("UpdateUtil", "setCameraSn", e);
        }
    }

    public static String getCameraSn() {
        return DrApplication.getInstance().getSharedPreferences(fwConfigName, Context.MODE_PRIVATE)
                .getString("SN", "");
    }

    /**
     * Returns null without a session; otherwise it returns whatever camera the session holds,
     * which may itself be null.
     */
    public static Camera getCamera() {
        BanmaClient service = DrApplication.getInstance().getCameraSession();
        if (service != null) {
            return service.getCamera();
        }
        return null;
    }

    public static String getModel() {
        BanmaClient service = DrApplication.getInstance().getCameraSession();
        if (service != null) {
            Camera info = service.getCamera();
            if (info != null)
                return info.getModel();
        }
        return "";
    }

    public static String getSn() {
        BanmaClient service = DrApplication.getInstance().getCameraSession();
        if (service != null) {
            Camera info = service.getCamera();
            if (info != null)
                return info.getSn();
        }
        return "";
    }

    public static String getCameraId() {
        BanmaClient service = DrApplication.getInstance().getCameraSession();
        if (service != null) {
            Camera info = service.getCamera();
            if (info != null)
                return info.getCameraID();
        }
        return "";
    }

    /**
     * Serials starting with EDOG clear only the saved e-dog info. Any other serial, including null
     * or empty, wipes the saved camera model in both config stores.
     */
    public static void resetForDevice(Context context, String sn) {
        if (!TextUtils.isEmpty(sn) && sn.startsWith("EDOG")) {
            SettingCommon.clearLastEDogInfo(context);
        } else {
            clearCameraConfig();
        }
    }

    /**
     * Writing null through setCameraModel stores an empty string, so a later getCameraModel falls
     * back to the old config. Removing the old JSON entry as well keeps a stale model from coming
     * back through that fallback.
     */
    public static void clearCameraConfig() {
        setCameraModel(null);
        clearOldModelConfig();
    }

    /**
     * Falls back to current_firmware_model in the old JSON config only when the new store's model
     * is empty. Returns an empty string if neither store has one.
     */
    public static String getCameraModel() {
        String model = DrApplication.getInstance().getSharedPreferences(fwConfigName, Context.MODE_PRIVATE)
                .getString("model", "");
        if (TextUtils.isEmpty(model)) {
            model = getCameraModelFromOldConfig();
        }
        return model;
    }

    private static void clearOldModelConfig() {
        try {
            AppLog.warn("UpdateUtil", "clearCameraModelFromOldConfig");
            PrefsStore.removeJson(DrApplication.getInstance().getBaseApplication(), oldConfigName, "FIRMWAREUPDATE");
        } catch (Throwable e) {
            AppLog.warnWithTrace("UpdateUtil", "clearCameraModelFromOldConfig ", e);
        }
    }

    private static String getCameraModelFromOldConfig() {
        String cameraModel = "";
        try {
            JSONObject jObject = PrefsStore.getJson(DrApplication.getInstance().getBaseApplication(), oldConfigName, "FIRMWAREUPDATE");
            // Logs the whole stored JSON object, not just the model field.
            AppLog.warn("UpdateUtil", "FWUP getCameraModelFromOldConfig jObject = " + jObject);
            if (jObject != null) {
                cameraModel = jObject.optString("current_firmware_model");
            }
        } catch (JSONException e) {
            AppLog.warnWithTrace("UpdateUtil", "getCameraModelFromOldConfig ", e);
        }

        return cameraModel;
    }

    public static void setCameraModel(String model) {
        try {
            if (model == null) {
                model = "";
            }
            SharedPreferences.Editor editor = DrApplication.getInstance().getSharedPreferences(fwConfigName, Context.MODE_PRIVATE).edit();
            editor.putString("model", model);
            editor.commit();
        } catch (Exception e) {
            AppLog.warnWithTrace("UpdateUtil", "setCameraModel", e);
        }
    }

    /**
     * The comparison is delegated to the active connector's isVersionCodeBig, with Camera511Connector
     * as the default when none is set. A null session or any other throwable yields false.
     */
    public static boolean isVersionCodeBig(String curVer, String newVer) {
        boolean result = false;
        try {
            CameraConnector connector = DrApplication.getInstance().getCameraSession().getConnector();
            if (null == connector) {
                connector = new Camera511Connector();
            }
            result = connector.isVersionCodeBig(curVer, newVer);
        } catch (Throwable e) {
            AppLog.error("UpdateUtil", "isVersionCodeBig");
        }
        return result;
    }

    /**
     * Each true call creates and acquires a new lock and stores it in wakeLock. A false call
     * releases only the lock currently stored there, and does nothing to the lock when none is
     * stored.
     */
    public static void setWakeLockEnabled(boolean enabled) {
        if (enabled) {
            PowerManager pm = (PowerManager) DrApplication.getInstance().getBaseApplication()
                    .getBaseContext().getSystemService(Context.POWER_SERVICE);

            if (pm != null) {
                // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while held.
                // ON_AFTER_RELEASE resets the user-activity timer on release, so the screen stays
                // on a little longer.
                wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "UpdateUtil_WakeLock");
                if (wakeLock != null) {
                    wakeLockHeld = true;
                    wakeLock.acquire();
                }
            }
        } else {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
            wakeLockHeld = false;
        }
    }

    /**
     * Update files live in a 360DR folder under the app cache directory. If that lookup throws,
     * the relative path 360DR is returned instead.
     */
    public static String getUpdateDir() {
        try {
            return DrApplication.getInstance().getBaseApplication().getCacheDir().getAbsolutePath() + "/360DR";
        } catch (Exception e) {
            AppLog.warnWithTrace("UpdateUtil", "getCacheDir", e);
        }

        return "360DR";
    }

    public static String getApkPath() {
        return getUpdateDir() + "/360dr.apk";
    }

    /**
     * These firmware path helpers only delegate to FirmwareFileUtil, so both classes produce
     * identical names for the same appId and projectId.
     */
    public static String getFwXmlPath(String appId, int projectId) {
        return FirmwareFileUtil.getXmlFilePath(appId, projectId);
    }

    public static String getFwZipPath(String appId, int projectId) {
        return FirmwareFileUtil.getZipFilePath(appId, projectId);
    }

    public static void cleanFirmware(String appId, int projectId) {
        FirmwareFileUtil.cleanFirmware(appId, projectId);
    }

    public static void registerUpdateCallback(UpdateCallback c) {
        // Registration is silently skipped when the application has no UpdateMgr; otherwise c goes
        // to setUpdateCallback.
        UpdateMgr dc = DrApplication.getInstance().getUpdateMgr();
        if (dc == null) {
            return;
        }

        dc.setUpdateCallback(c);
    }

    public static void cancelUpdate() {
        // With no UpdateMgr there is nothing to stop, so the call returns quietly.
        UpdateMgr dc = DrApplication.getInstance().getUpdateMgr();
        if (dc == null) {
            return;
        }

        dc.stopUpdate();
    }

    /**
     * Both preference writers use the plugin-prefixed update_pref file and commit synchronously.
     */
    public static void setSilentUpdate(boolean s) {
        final String name = PluginSwitch.addPluginPrefix("update_pref");
        final SharedPreferences.Editor editor = DrApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        editor.putBoolean("silent_update", s);
        editor.commit();
    }

    public static void setLastCheckUpdateTime(long t) {
        final String name = PluginSwitch.addPluginPrefix("update_pref");
        final SharedPreferences.Editor editor = DrApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        editor.putLong("last_checkupdate_time", t);
        editor.commit();
    }

    /**
     * Project id 2 marks an intelligence camera and 1 everything else, including a null camera.
     * Both version-info builders store this value in the Version they return.
     */
    public static int getProjectId(Camera camera) {
        if (camera == null) {
            return 1;
        }

        if (DrApplication.isIntelligenceCamera(camera.getModel(), camera.product_type)) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Builds the firmware Version record. appId comes from getRomFileName, using the old-style rom
     * name for intelligence cameras. A null camera, or any throwable outside the inner parse,
     * yields null.
     */
    public static BindedRecordList.Version getFwVersionInfo(Camera camera) {
        try {
            BindedRecordList.Version v = new BindedRecordList.Version();
            v.projectId = getProjectId(camera);
            v.appId = getRomFileName(camera.getFwVersion(), camera.getModel(),
                    DrApplication.isIntelligenceCamera(camera.getModel(), camera.product_type));
            v.version = camera.getFwVersion();
            if (DrApplication.isIntelligenceCamera(camera.getModel(), camera.product_type)) {
                try {
                    // A non-numeric version code is logged, and the record is still returned with
                    // versionCode unassigned here.
                    v.versionCode = Integer.parseInt(camera.getVerCode());
                } catch (Throwable t) {
                    AppLog.warnWithTrace("UpdateUtil", "getFwVersionInfo", t);
                }
            } else {
                DrApplication.getInstance().getCameraSession();
                // The connector is chosen by the camera's own model, and its formatVersionCode
                // result is narrowed to int.
                v.versionCode = (int) BanmaClient.createConnectorByModel(camera.getModel()).formatVersionCode(camera.getFwVersion());
            }
            AppLog.warn("UpdateUtil", "getFwVersionInfo version = " + v.toString());
            return v;
        } catch (Throwable t) {
            AppLog.warnWithTrace("UpdateUtil", "getFwVersionInfo", t);
            return null;
        }
    }

    /**
     * Intelligence cameras get null. For other cameras, appId comes from EDogInfo.getOtaId, built
     * from the e-dog version, serial and type. A null or non-numeric edogVer makes parseInt throw,
     * and the catch then returns null for the whole record.
     */
    public static BindedRecordList.Version getEdogVersionInfo(Camera camera) {
        try {
            if (DrApplication.isIntelligenceCamera(camera.getModel(), camera.product_type)) {
                return null;
            }
            BindedRecordList.Version v = new BindedRecordList.Version();
            v.projectId = getProjectId(camera);
            EDogInfo ei = new EDogInfo();
            ei.edogVer = camera.edogVer;
            ei.sn = camera.getSn();
            ei.edogType = camera.edogType;
            v.appId = ei.getOtaId();
            v.version = ei.edogVer;
            v.versionCode = Integer.parseInt(ei.edogVer);

            AppLog.warn("UpdateUtil", "getEdogVersionInfo version = " + v.toString());

            return v;
        } catch (Throwable t) {
            AppLog.warnWithTrace("UpdateUtil", "getEdogVersionInfo", t);
            return null;
        }
    }

    /**
     * When old is true, a leading "360Suit_" (8 characters) is removed from cameraModel before the
     * suffix is added, so "360Suit_X1" gives "X1_caros.rom.boot". Otherwise getAppId maps
     * cameraModel and cameraFwVer to the app id.
     */
    public static String getRomFileName(String cameraFwVer, String cameraModel, boolean old) {
        if (old) {
            if (cameraModel.startsWith("360Suit_")) {
                cameraModel = cameraModel.substring(8, cameraModel.length());
            }
            return cameraModel + "_caros.rom.boot";
        } else {
            return getAppId(cameraModel, cameraFwVer);
        }
    }

    /**
     * Picks the OTA app id from the firmware version suffix, in this order: -E appends _I, -RU or
     * -R appends _RU, and -S, -D or -DD keep the model. Any other suffix, or an empty version,
     * leaves the result null. Model X1 gives X1_I with version 1.0-E and X1_RU with 1.0-R.
     */
    public static String getAppId(String cameraModel, String cameraFwVer) {

        String appId = null;

        // An empty model, or J501 in any case, is returned as is whatever the version suffix.
        if (TextUtils.isEmpty(cameraModel) || "J501".equalsIgnoreCase(cameraModel)) {
            appId = cameraModel;
        } else if (isInternationalFw(cameraFwVer)) {
            appId = genInternationalAppId(cameraModel);
            AppLog.warn("UpdateUtil", "getAppid isInternationalFw appId = " + appId + " cameraFwVer = " + cameraFwVer);
        } else if (isRuFw(cameraFwVer)) {
            appId = genRuAppId(cameraModel);
            AppLog.warn("UpdateUtil", "getAppid genInternationalRuAppId appId = " + appId + " cameraFwVer = " + cameraFwVer);
        } else if (isDomesticFw(cameraFwVer)) {
            appId = cameraModel;
        }

        AppLog.warn("UpdateUtil", "getAppid return appId = " + appId + " cameraModel = " + cameraModel
                + " cameraFwVer = " + cameraFwVer);

        return appId;
    }

    /**
     * -DD is listed separately because a string ending in -DD does not end in -D.
     */
    private static boolean isDomesticFw(String cameraFwVer) {
        if (TextUtils.isEmpty(cameraFwVer)) {
            return false;
        }

        return cameraFwVer.endsWith("-S") || cameraFwVer.endsWith("-D") || cameraFwVer.endsWith("-DD");
    }

    /**
     * Both suffixes lead to the same _RU app id.
     */
    private static boolean isRuFw(String cameraFwVer) {
        if (TextUtils.isEmpty(cameraFwVer)) {
            return false;
        }

        return cameraFwVer.endsWith("-RU") || cameraFwVer.endsWith("-R");
    }

    private static String genRuAppId(String cameraModel) {
        if (TextUtils.isEmpty(cameraModel)) {
            return cameraModel;
        }
        return cameraModel + "_RU";
    }

    /**
     * Only the -E suffix counts, and it is checked before the Russian and domestic suffixes in
     * getAppId.
     */
    private static boolean isInternationalFw(String cameraFwVer) {
        if (TextUtils.isEmpty(cameraFwVer)) {
            return false;
        }

        if (cameraFwVer.endsWith("-E")){
            return true;
        }

        return false;
    }

    private static String genInternationalAppId(String cameraModel) {
        if (TextUtils.isEmpty(cameraModel)) {
            return cameraModel;
        }
        return cameraModel + "_I";
    }
}
