/*
 * Component base for services that sends its context hooks through the Zeus plugin library while
 * PluginSwitch is enabled, and otherwise defers to its superclass. A per-instance ZeusHelper wraps
 * system services and themes, and PluginManager supplies resources. The switch is checked on every
 * call.
 */
package com.qihoo.dr.plugin;

import android.content.Context;
import android.content.res.Resources;

import com.qihoo.drive.BaseComponent;

import zeus.plugin.PluginManager;
import zeus.plugin.ZeusHelper;

public class PluginService extends BaseComponent {

    ZeusHelper helper = new ZeusHelper();

    @Override
    public Object getSystemService(String name) {
        if (PluginSwitch.isEnabled()) {
            return helper.getSystemService(this, super.getSystemService(name), name);
        } else {
            return super.getSystemService(name);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The superclass attaches the base context first; ZeusHelper is then given the same base
        // and this service.
        super.attachBaseContext(newBase);
        if (PluginSwitch.isEnabled()) {
            ZeusHelper.attachBaseContext(newBase, this);
        }
    }

    /**
     * Falls back to the service's own resources when plugin mode is off or PluginManager returns
     * null.
     */
    @Override
    public Resources getResources() {
        Resources resources = null;
        if (PluginSwitch.isEnabled()) {
            resources = PluginManager.getResources();
        }
        if (resources == null) {
            resources = super.getResources();
        }
        return resources;
    }

    @Override
    public Resources.Theme getTheme() {
        if (PluginSwitch.isEnabled()) {
            return helper.getTheme(super.getTheme());
        } else {
            return super.getTheme();
        }
    }
}
