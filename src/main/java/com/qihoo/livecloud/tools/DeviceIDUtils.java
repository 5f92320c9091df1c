package com.qihoo.livecloud.tools;

import android.content.Context;
import android.provider.Settings;

/**
 * A stable id of this device for the video-cloud services.
 */
public class DeviceIDUtils {

    /**
     * The MD5 of the device's Android id (the hardware IMEI is not readable by apps); "" when
     * there is none.
     */
    public static String getIMEI2(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            return "";
        }
        return MD5.encryptMD5(androidId);
    }
}
