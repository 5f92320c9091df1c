/*
 * Produces a hashed device identifier of a chosen kind and keeps it in several stores so later
 * calls can be answered from a store. The kinds are IMEI, Android ID, serial number, MAC, or M2,
 * which hashes the first three joined together. getDeviceId reads LocalStore first. Unless isClear
 * is set, it then reads the M2 secure setting, SsoStore and SdCardStore, and copies each hit into
 * the stores checked before it. Only when all miss does it read the raw value from the system,
 * hash it with HashUtil and write it through saveId, which chains the SD card, SSO, the secure
 * setting and LocalStore.
 */
package com.qihoo.sdk.qhdeviceid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 设备信息获取
 */
public class QHDevice {

    public final static String sdkVersion = "1.0.1";

    /**
     * 获取deviceId的类型
     */
    public enum DataType {
        IMEI,               // imei
        AndroidID,          // android_id
        SerialNo,           // serial_no
        MAC,                // mac地址
        M2                  // m2
    }

    /**
     * Process-wide flag read by every call. When false nothing is logged.
     */
    private static boolean loggingEnabled = false;

    /**
     * 获取deviceId
     *
     * @param context  上下文
     * @param dataType 数据类型
     * @return String deviceId
     */
    public static String getDeviceId(Context context, DataType dataType) {
        return getDeviceId(context, dataType, false);
    }

    /**
     * 获取deviceId
     *
     * @param context  上下文
     * @param dataType 数据类型
     * @param isClear  为true时不从其他存储读取，也不保存结果
     * @return String deviceId
     */
    public static String getDeviceId(Context context, DataType dataType, boolean isClear) {
        // The enum constant name is the key in every store, so renaming a constant makes its
        // earlier stored values unreachable.
        final String key = dataType.name();
        try {
            if (isLoggingEnabled()) {
                Log.i("QHDevice", "get:" + key);
            }
            //从 LocalStore 里面取
            final String cache = LocalStore.get(context, key, null);
            // LocalStore is read even when isClear is true. isClear only skips the other stores
            // and the final save.
            if (cache != null) {
                return cache;
            }
            if (!isClear) {
                //从 sharedSetting 中取
                if (dataType == DataType.M2) {
                    String M2FromSetting = Settings.Secure.getString(context.getContentResolver(), "at_m2");
                    if (!TextUtils.isEmpty(M2FromSetting)) {
                        if (isLoggingEnabled()) {
                            Log.i("QHDevice", "save(from settings):" + M2FromSetting);
                        }
                        LocalStore.put(context, key, M2FromSetting);
                        return M2FromSetting;
                    }
                }
                // An SSO hit is copied to the secure setting (M2 only) and to LocalStore. An SD
                // card hit is copied to SSO as well.
                final String ssoValue = SsoStore.get(context, key);
                if (ssoValue != null) {
                    if (isLoggingEnabled()) {
                        Log.i("QHDevice", "save(from sso):" + ssoValue);
                    }
                    saveToSettings(context, dataType, ssoValue);
                    return ssoValue;
                }
                //从 sdcard 中读取
                final String fileValue = SdCardStore.get(context, key);
                if (fileValue != null) {
                    if (isLoggingEnabled()) {
                        Log.i("QHDevice", "save(from sd):" + fileValue);
                    }
                    saveToSso(context, dataType, fileValue);
                    return fileValue;
                }
            }
            // Reached only when every store missed or isClear is true.
            String value = "";
            switch (dataType) {
                case IMEI:
                    try {
                        value = getImei(context);
                        // On an empty raw value during the first ten minutes of uptime
                        // (elapsedRealtime below 600000 ms), the exception skips saving and
                        // returns "", so a later call retries. After that, "" is saved unhashed as
                        // the final value.
                        if (!TextUtils.isEmpty(value)) {
                            value = HashUtil.hash(value);
                        } else if (SystemClock.elapsedRealtime() < 1000 * 60 * 10) {
                            throw new Exception("获取失败");
                        }
                        if (!isClear) {
                            if (isLoggingEnabled()) {
                                Log.i("QHDevice", "save:" + value);
                            }
                            saveId(context, dataType, value);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return value;
                // Same flow as IMEI. Any exception from the read also returns "" without saving.
                case AndroidID:
                    try {
                        value = getAndroidId(context);
                        if (!TextUtils.isEmpty(value)) {
                            value = HashUtil.hash(value);
                        } else if (SystemClock.elapsedRealtime() < 1000 * 60 * 10) {
                            throw new Exception("获取失败");
                        }
                        if (!isClear) {
                            if (isLoggingEnabled()) {
                                Log.i("QHDevice", "save:" + value);
                            }
                            saveId(context, dataType, value);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return value;
                // Same flow as IMEI. Reflection failures in getSerialNo land in the catch and
                // return "" unsaved.
                case SerialNo:
                    try {
                        value = getSerialNo();
                        if (!TextUtils.isEmpty(value)) {
                            value = HashUtil.hash(value);
                        } else if (SystemClock.elapsedRealtime() < 1000 * 60 * 10) {
                            throw new Exception("获取失败");
                        }
                        if (!isClear) {
                            if (isLoggingEnabled()) {
                                Log.i("QHDevice", "save:" + value);
                            }
                            saveId(context, dataType, value);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return value;
                // Same flow as IMEI. A MAC read that throws returns "" without saving, whatever
                // the uptime.
                case MAC:
                    try {
                        value = getMacAddress(context);
                        if (value == null) {
                            value = "";
                        }
                        if (!TextUtils.isEmpty(value)) {
                            if (isLoggingEnabled()) {
                                Log.i("QHDevice", "mac:" + value);
                            }
                            value = HashUtil.hash(value);
                        } else if (SystemClock.elapsedRealtime() < 1000 * 60 * 10) {
                            throw new Exception("获取失败");
                        }
                        if (!isClear) {
                            if (isLoggingEnabled()) {
                                Log.i("QHDevice", "save:" + value);
                            }
                            saveId(context, dataType, value);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return value;
                // Missing parts never stop M2. Each failed source adds an empty string, and the
                // joined text is hashed and saved whatever is missing, with no uptime retry.
                case M2:
                    String imei = "";
                    try {
                        imei = getImei(context);
                    } catch (Exception ignored) {
                    }
                    String androidId = "";
                    try {
                        androidId = getAndroidId(context);
                        if (androidId == null) {
                            androidId = "";
                        }
                    } catch (Exception ignored) {
                    }
                    String serialNo = "";
                    try {
                        serialNo = getSerialNo();
                    } catch (Exception ignored) {
                    }
                    value = imei + androidId + serialNo;
                    value = HashUtil.hash(value);
                    if (isLoggingEnabled()) {
                        // Logs the unhashed inputs when logging is on.
                        Log.i("QHDevice", "imei=" + imei + ", " + "androidId=" + androidId + ", " + "serialNo=" + serialNo + ", " + "sImei2=" + value);
                    }
                    if (!isClear) {
                        if (isLoggingEnabled()) {
                            Log.i("QHDevice", "save:" + value);
                        }
                        saveId(context, dataType, value);
                    }
                    return value;
            }
            // Each enum constant returns inside its case, so this line serves no current constant.
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (StackOverflowError e) {
            e.printStackTrace();
        }
        return "";
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String getImei(Context context) {
        // Returns "" rather than null when the service or the ID is missing. An exception from
        // getDeviceId propagates to the caller's catch.
        final TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (phone != null && phone.getDeviceId() != null) {
            return phone.getDeviceId();
        }
        return "";
    }

    private static String getAndroidId(Context context) {
        // Reads ANDROID_ID from Settings.System first and falls back to Settings.Secure only on
        // null; the result can still be null.
        String androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) : androidId;
    }

    private static String getSerialNo() throws Exception {
        // 通过反射读取系统属性 ro.serialno
        @SuppressLint("PrivateApi")
        Class<?> clazz = Class.forName("android.os.SystemProperties");
        Method method = clazz.getMethod("get", String.class);
        return (String) method.invoke(clazz, "ro.serialno");
    }

    private static String getMacAddress(Context context) throws Exception {
        // On API 23 and above, three sources are tried in order: NetworkInterface wlan0, the sysfs
        // wlan0 address read through cat, then the eth0 address file. Below 23, or when these give
        // nothing, WifiManager is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {                                       // 必须要求 api >= 23
            String macSerial = "";
            // 先通过 NetworkInterface 获取 wlan0 的地址
            try {
                ArrayList<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : all) {
                    // Only the interface named wlan0 is used. A null hardware address stops the
                    // search and falls through to the next source.
                    if (nif.getName().equalsIgnoreCase("wlan0")) {
                        byte[] macBytes = nif.getHardwareAddress();
                        if (macBytes == null) {
                            break;
                        }
                        StringBuilder mac = new StringBuilder();
                        for (byte b : macBytes) {
                            // Each byte becomes two upper-case hex digits plus a colon; for
                            // example, bytes 0x0A, 0x1B give "0A:1B:" before the last colon is
                            // removed. An empty address array returns "" here without trying the
                            // other sources.
                            mac.append(String.format("%02X:", b));
                        }
                        if (mac.length() > 0) {
                            mac.deleteCharAt(mac.length() - 1);
                        }
                        return mac.toString();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(macSerial)) {
                // 直接使用命令 cat /sys/class/net/wlan0/address
                LineNumberReader input = null;
                InputStreamReader inr = null;
                Process ifc = null;
                try {
                    // Only the first line of output is kept, trimmed.
                    ifc = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
                    inr = new InputStreamReader(ifc.getInputStream());
                    input = new LineNumberReader(inr);
                    String ret = "";
                    while (ret != null) {
                        ret = input.readLine();
                        if (ret != null) {
                            macSerial = ret.trim();
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    SdCardStore.closeQuietly(input);
                    SdCardStore.closeQuietly(inr);
                    if (ifc != null) {
                        ifc.destroy();
                    }
                }
                if (isLoggingEnabled()) {
                    Log.i("QHDevice", "macSerial方案二:" + macSerial);
                }
                // Output without a colon is discarded so the next source is tried.
                if (!macSerial.contains(":")) {
                    macSerial = "";
                }
            }

            if (TextUtils.isEmpty(macSerial)) {
                // 读 /sys/class/net/eth0/address
                if ("".equals(macSerial)) {
                    final String path = "/sys/class/net/eth0/address";
                    String strLine = "";
                    try {
                        // Upper-cased to match the wlan0 format, then cut to 17 characters, the
                        // length of six hex pairs with five colons. Shorter content throws, and
                        // macSerial stays empty.
                        strLine = readFile(path).toUpperCase();
                        macSerial = strLine.substring(0, 17);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (isLoggingEnabled()) {
                    Log.i("QHDevice", "macSerial方案三:" + macSerial);
                }
                if (!macSerial.contains(":")) {
                    macSerial = "";
                }
            }

            if (!TextUtils.isEmpty(macSerial)) {
                return macSerial;
            }
        }

        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                String value = wifiInfo.getMacAddress();
                if (value == null) {
                    value = "";
                }
                // This exact value throws instead of returning, so the MAC case returns "" without
                // saving it.
                if (value.equals("02:00:00:00:00:00")) {
                    throw new Exception("权限不足");
                } else {
                    return value;
                }
            }
        }
        // No WifiManager or no connection info also gives "".
        return "";
    }

    private static String readFile(String dir) throws Exception {
        FileReader in = new FileReader(dir);
        String value = readAll(in);
        in.close();
        return value;
    }

    /**
     * Reads 4096 characters at a time until read returns -1.
     */
    private static String readAll(Reader reader) throws Exception {
        StringBuilder sb = new StringBuilder();
        char[] buff = new char[1024 * 4];
        int read;
        while ((read = reader.read(buff)) >= 0) {
            sb.append(buff, 0, read);
        }
        return sb.toString();
    }

    /**
     * Write order is SD card, SsoStore, the secure setting (M2 only), then LocalStore. The SD
     * result only affects logging, so a failed SD write does not stop the others.
     */
    private static void saveId(Context context, DataType dataType, String deviceId) {
        if (SdCardStore.put(context, dataType.name(), deviceId)) {
            if (isLoggingEnabled()) {
                Log.i("QHDevice", "file saved");
            }
        }
        saveToSso(context, dataType, deviceId);
    }

    private static void saveToSso(Context context, DataType dataType, String deviceId) {
        SsoStore.put(context, dataType.name(), deviceId);
        saveToSettings(context, dataType, deviceId);
    }

    /**
     * A failing secure-setting write is ignored so that LocalStore is still updated.
     */
    private static void saveToSettings(Context context, DataType dataType, String deviceId) {
        if (dataType == DataType.M2) {
            try {
                Settings.Secure.putString(context.getContentResolver(), "at_m2", deviceId);
            } catch (Exception ignored) {
            }
        }
        LocalStore.put(context, dataType.name(), deviceId);
    }

    /**
     * Enabling it also logs the raw MAC address and the unhashed M2 inputs, not only hashed
     * values.
     */
    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

}
