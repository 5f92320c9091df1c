/*
 * Reports through canUpdate, with a log line, a flag that starts false and that no method in this
 * class assigns.
 */
package com.qihoo.dr.update;

import com.qihoo.dr.config.AppConfig;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;

public class BuiltInFirmwareChecker {

    private static final String upgradeCheckPath = CommonUtils.getHttpsUrl(AppConfig.defaultHost, "/hardware/upgrade/is_upgrade");

    private boolean updatable;

    public boolean canUpdate() {
        AppLog.warn("BulitInFimwareCheckUpdate", String.format("canUpdate return %s", updatable ? "true" : "false"));
        return updatable;
    }
}
