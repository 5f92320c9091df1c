package com.qihoo.drive;

import android.content.Context;

import com.qihoo.dr.env.CarBrandNames;
import com.qihoo.dr.update.FirmwareDownloader;
import com.qihoo.dr.update.FirmwareUpdateListener;
import com.qihoo.dr.update.FwCheckUpdateInfo;
import com.qihoo.dr.utils.AppProvider;
import com.qihoo.dr.utils.pojo.JavaBean.BindedRecordList;

/**
 * Hosts and settings shared by the app's libraries. DrApplication.initSharedConfig copies the
 * values in; the holders below hand on to the provider and downloader it sets.
 */
public class AppConfig2 {
    /** The IoT cloud host; the SIM services (serverHost, altHost) run on it too. */
    public static String host;
    public static String altHost;
    public static String serverHost;
    public static String apiHost;
    public static String wapHost;
    public static String iotHost;
    public static String ispHost;
    public static String otaHost;
    public static boolean loggedIn;
    public static String appName;
    public static boolean isSvideoVersion;
    public static boolean altApiMode;
    public static boolean useExternalStorage;

    /** Name prefixes of the camera Wi-Fi networks: the car brand names. */
    public static String[] brandNames = CarBrandNames.getNames();
    public static String[] wifiNamePrefixes = brandNames;
    public static String[] carWifiNames = brandNames;
    public static String[] networkCheckType = brandNames;
    public static String[] networkCheckOption = brandNames;
    /** An SSID never offered as a camera; null for none. */
    public static String excludedSsid;

    /** Values that override the ones of a firmware package's description; null keeps them. */
    public static String md5;
    public static String model;
    public static String version;
    public static String versionCode;
    public static String zipSize;
    public static String binSize;

    public static AppProvider provider;
    public static FirmwareDownloader downloader;

    public static final M2Holder m2Holder = new M2Holder();
    public static final UpdateInfoProvider updateInfoProvider = new UpdateInfoProvider();
    public static final KidseatInfo kidseatInfo = new KidseatInfo();
    public static final SeatFirmwareUpdater seatFirmwareUpdater = new SeatFirmwareUpdater();
    public static final ContextHolder contextHolder = new ContextHolder();
    public static final ContextHolder instance = contextHolder;

    public static boolean isKidseat(int categoryCustom) {
        return categoryCustom == BindedRecordList.CATEGORY_KIDSEAT;
    }

    public static boolean isCarDvr(int categoryCustom) {
        return categoryCustom == BindedRecordList.CATEGORY_CARDVR;
    }

    /** The phone's m2 id, sent to cameras that ask for it. */
    public static class M2Holder {
        public String getM2() {
            return provider == null ? null : provider.getM2DvrIfNeed();
        }
    }

    /** The firmware and e-dog update information saved by the old update check. */
    public static class UpdateInfoProvider {
        public FwCheckUpdateInfo getFwUpdateInfo() {
            return provider == null ? null : provider.getFwUpdateInfo();
        }

        public FwCheckUpdateInfo getEdogUpdateInfo() {
            return provider == null ? null : provider.getEdogUpdateInfo();
        }
    }

    /** The child seat in use: its firmware version and serial number. */
    public static class KidseatInfo {
        public String getVersionName() {
            return provider == null ? null : provider.getSeatVersion();
        }

        public void setSeatSn(String sn) {
            if (provider != null) {
                provider.setSeatSn(sn);
            }
        }
    }

    /** Asks the update server for a seat's newest firmware. */
    public static class SeatFirmwareUpdater {
        public void requestUpdateInfo(String sn, FirmwareUpdateListener listener) {
            if (downloader != null) {
                downloader.checkFwNewVersionOta(sn, listener);
            }
        }
    }

    public static class ContextHolder {
        public Context getContext() {
            return provider == null ? null : provider.getApplication();
        }
    }
}
