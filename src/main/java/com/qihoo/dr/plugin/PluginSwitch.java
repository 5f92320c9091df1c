/*
 * Process-wide static flag, false until setEnabled is called, that turns plugin routing on in the
 * Plugin component classes and controls class-name prefixing.
 */
package com.qihoo.dr.plugin;

import android.text.TextUtils;

public class PluginSwitch {

    private static boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        PluginSwitch.enabled = enabled;
    }

    /**
     * When enabled, "Main" becomes "DR_Main"; null or empty names, and every name while disabled,
     * are returned unchanged.
     */
    public static String addPluginPrefix(String className) {
        if (isEnabled()) {
            if (TextUtils.isEmpty(className)) {
                return className;
            }
            return "DR_" + className;
        }
        return className;
    }
}
