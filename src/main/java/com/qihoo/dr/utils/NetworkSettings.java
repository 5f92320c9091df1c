package com.qihoo.dr.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the phone's network settings screens.
 */
public class NetworkSettings {

    /** The mobile data settings, where the user turns mobile data off for the camera's Wi-Fi. */
    public static void openMobileDataSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
