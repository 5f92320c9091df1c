/*
 * Holds one camera's firmware state for update checks, built from a CameraModel and a bound-record
 * Version. create returns null when the camera is missing, does not support firmware upgrade, or
 * has no version. matchesKey compares instances by serial number plus app id. toVersion converts
 * back to a Version and returns null when versionCode is not an integer.
 */
package com.qihoo.dr.update;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.dr.pojo.CameraModel;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.pojo.JavaBean.BindedRecordList;

public class FwCheckUpdateInfo {

    public int projectId;
    public String sn;
    public String appId;
    public String version;
    public String versionCode;
    public String ssid;
    public String nameDisplay;

    public String getDisplayName() {
        // Falls back to the ssid when nameDisplay is null or empty.
        return !TextUtils.isEmpty(nameDisplay) ? nameDisplay : ssid;
    }

    public static FwCheckUpdateInfo create(Context context, CameraModel cameraModel, BindedRecordList.Version ver) {
        AppLog.warn("FwCheckUpdateInfo", "UpdateMgr instance cameraModel = " + cameraModel);
        if (cameraModel == null) {
            return null;
        }
        if (cameraModel.getFwUpgradeSupport() == false) {
            return null;
        }
        if (ver == null) {
            return null;
        }
        FwCheckUpdateInfo info = new FwCheckUpdateInfo();
        info.sn = cameraModel.getSn();
        info.projectId = ver.projectId;
        info.appId = ver.appId;
        info.version = ver.version;
        // Kept as text, so toVersion must parse it back.
        info.versionCode = String.valueOf(ver.versionCode);
        info.ssid = cameraModel.getSsid();
        info.nameDisplay = cameraModel.getNameDisplay(context);

        return info;
    }

    public boolean matchesKey(FwCheckUpdateInfo other) {
        if (other == null) {
            return false;
        }
        String key1 = getKey();
        String key2 = other.getKey();
        // The keys always contain "_", so the empty checks never fail. A null field is written as
        // "null", e.g. sn null with appId "a" gives "null_a" on both sides, so such instances
        // match.
        if (!TextUtils.isEmpty(key1) && !TextUtils.isEmpty(key2) && key1.equals(key2)) {
            return true;
        }
        return false;
    }

    private String getKey() {
        StringBuilder sb = new StringBuilder();
        sb.append(sn).append("_").append(appId);
        return sb.toString();
    }

    public BindedRecordList.Version toVersion() {
        try {
            BindedRecordList.Version version = new BindedRecordList.Version();
            version.projectId = projectId;
            version.appId = appId;
            // parseInt throws NumberFormatException for null or non-numeric text; the catch logs
            // it and the method returns null.
            version.versionCode = Integer.parseInt(versionCode);
            version.version = this.version;
            return version;
        } catch (Throwable t) {
            AppLog.warnWithTrace("FwCheckUpdateInfo", "covertVersion", t);
        }
        return null;
    }

    @Override
    public String toString() {
        return "FwCheckUpdateInfo{" +
                "projectId=" + projectId +
                ", sn='" + sn + '\'' +
                ", appId='" + appId + '\'' +
                ", version='" + version + '\'' +
                ", versionCode='" + versionCode + '\'' +
                ", ssid='" + ssid + '\'' +
                ", nameDisplay='" + nameDisplay + '\'' +
                '}';
    }
}
