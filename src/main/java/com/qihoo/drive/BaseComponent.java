package com.qihoo.drive;

import android.support.v4.app.FragmentActivity;

/**
 * Root of the app's activities (through PluginActivity and PluginService).
 */
public class BaseComponent extends FragmentActivity {
}
