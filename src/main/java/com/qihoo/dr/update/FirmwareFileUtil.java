/*
 * Builds the on-disk names for a device's firmware descriptor and package, and deletes them. Every
 * path starts from getFwDirPath, which picks external storage or the app files directory from
 * AppConfig2.useExternalStorage. It then appends a base name from getFwBasePath and a fixed
 * suffix: _fw.xml, _fw.zip, or the download temp names _fw.zip.tmp and _fw.zip.tmp.cfg.
 * cleanFirmware builds those same four paths and deletes each one that exists.
 */
package com.qihoo.dr.update;

import android.os.Environment;
import android.text.TextUtils;

import com.qihoo.drive.AppConfig2;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.FileUtil;
import com.qihoo.dr.utils.OtaUpdateChecker;

import java.io.File;

public class FirmwareFileUtil {
    public static String getXmlFilePath(String appId, int projectId) {
        return getFwBasePath(appId, projectId) + "_fw.xml";
    }

    public static String getZipFilePath(String appId, int projectId) {
        return getFwBasePath(appId, projectId) + "_fw.zip";
    }

    //以项目ID 分类
    public static String getFwBasePath(String appId, int projectId) {
        // The id is lowercased, so any casing of one model maps to the same file. When projectId
        // equals OtaUpdateChecker.getApiPort(), the project id is prefixed. For example, appId X1
        // with projectId 2 gives x1, or 2_x1 when that value is 2.
        appId = appId.toLowerCase();
        if (projectId == OtaUpdateChecker.getApiPort()) {
            appId = projectId + "_" + appId;
        }
        return getFwDirPath() + appId;
    }

    /**
     * Both branches end in a separator, so the base name is appended directly.
     */
    public static String getFwDirPath() {
        return AppConfig2.useExternalStorage ? Environment.getExternalStorageDirectory().getPath() + "/360dr/" :
                AppConfig2.contextHolder.getContext().getFilesDir().getAbsolutePath() + "/";
    }

    public static void cleanFirmware(String appId, int projectId) {
        AppLog.warn("UpdateUtilsCommon", "cleanFw model = " + appId);
        // TextUtils.isEmpty also covers null, so a null appId returns here before getFwBasePath
        // can call toLowerCase on it.
        if (TextUtils.isEmpty(appId))
            return;

        // If the firmware directory does not exist, there is nothing to delete.
        File fwBase = new File(getFwDirPath());
        if (!fwBase.exists()) {
            return;
        }

        // Any failure is logged and swallowed, so files not yet reached are left in place.
        try {
            File fwXml = new File(getXmlFilePath(appId, projectId));
            AppLog.warn("UpdateUtilsCommon", "cleanFw file = " + fwXml + " exists = " + fwXml.exists());
            if (fwXml.exists())
                FileUtil.deleteRecursively(fwXml);

            File fwZip = new File(getZipFilePath(appId, projectId));
            AppLog.warn("UpdateUtilsCommon", "cleanFw file = " + fwZip + " exists = " + fwZip.exists());
            if (fwZip.exists())
                FileUtil.deleteRecursively(fwZip);

            //清除下载临时文件
            File tmpFile = new File(getFwBasePath(appId, projectId) + "_fw.zip.tmp");
            AppLog.warn("UpdateUtilsCommon", "cleanFw file = " + tmpFile + " exists = " + tmpFile.exists());
            if (tmpFile.exists()) {
                FileUtil.deleteRecursively(tmpFile);
            }

            File tmpCfgFile = new File(getFwBasePath(appId, projectId) + "_fw.zip.tmp.cfg");
            AppLog.warn("UpdateUtilsCommon", "cleanFw file = " + tmpCfgFile + " exists = " + tmpCfgFile.exists());
            if (tmpCfgFile.exists()) {
                FileUtil.deleteRecursively(tmpCfgFile);
            }
        } catch (Throwable t) {
            AppLog.warnWithTrace("UpdateUtilsCommon", "cleanFw", t);
        }
    }
}
