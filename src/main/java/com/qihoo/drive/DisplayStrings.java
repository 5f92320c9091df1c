/*
 * Converts raw status values, error codes and settings values into user-facing text from the app's
 * string resources. ConnectionState and ApType give fixed English text through toString, and
 * ConnectionState can also map each state to a string resource id. Error codes go through
 * getErrorResId to a resource id, and getErrorMessage resolves that id with the application
 * context. Each single-value localize method maps one settings value through a switch and returns
 * the input unchanged when nothing matches. Its array twin builds a new array of the same length
 * and order by calling it once per entry. isJ501Ssid only checks the shape of an SSID string.
 */
package com.qihoo.drive;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.dr.utils.AppLog;

public class DisplayStrings {

    /**
     * Each constant overrides toString with fixed English text, so toString does not follow the
     * device language; getLabelRes gives the resource to use for localized display.
     */
    public enum ConnectionState {
        AVAILABLE() {
            public String toString() {
                return "Available";
            }
        },
        CONNECTED() {
            public String toString() {
                return "Connected";
            }
        },
        DISCONNECTED() {
            public String toString() {
                return "Disconnected";
            }
        },
        CONNECTING() {
            public String toString() {
                return "Connecting...";
            }
        },
        DISCONNECTING() {
            public String toString() {
                return "Disconnecting...";
            }
        };
        /**
         * Chooses by identity comparison. All five constants have a branch, so none of them
         * reaches the trailing 0, which is not a valid resource id.
         */
        public int getLabelRes() {
            if (this == AVAILABLE) {
                return R.string.ID_Available;
            } else if (this == CONNECTED) {
                return R.string.ID_Connected;
            } else if (this == DISCONNECTED) {
                return R.string.ID_Disconnected;
            } else if (this == CONNECTING) {
                return R.string.ID_Connecting;
            } else if (this == DISCONNECTING) {
                return R.string.ID_Disconnecting;
            }
            return 0;
        }
    }

    /**
     * Carries only display text through toString. Unlike ConnectionState it has no resource
     * mapping, so its text stays English in every locale.
     */
    public enum ApType {
        EXTERNAL_AP() {
            public String toString() {
                return "External AP";
            }
        },
        U2_AP() {
            public String toString() {
                return "U2-AP";
            }
        };
    }

    /**
     * Maps an error code string to a string resource id by exact, case-sensitive comparison.
     * Numeric codes are compared as text, so "-6" matches but "-06" or " -6" fall through to
     * error_unknown. Both "-6" and "-13" map to error_sdcard_no_freespace. Null, SOCKET_ERROR,
     * TIMEOUT and any unrecognized code all give error_unknown, so the result is always one of the
     * listed ids.
     */
    public static int getErrorResId(String code) {
        if (code == null) {
            return R.string.error_unknown;
        }
        if (code.equals("-1")) {
            return R.string.error_password_error;
        } else if (code.equals("-2")) {
            return R.string.error_lost_wifi;
        } else if (code.equals("-3")) {
            return R.string.error_invalid_package;
        } else if (code.equals("-4")) {
            return R.string.error_invalid_data;
        } else if (code.equals("-5")) {
            return R.string.error_sdcard_locked;
        } else if (code.equals("-6")) {
            return R.string.error_sdcard_no_freespace;
        } else if (code.equals("-7")) {
            return R.string.error_battey_low;
        } else if (code.equals("-8")) {
            return R.string.error_no_sdcard;
        } else if (code.equals("-9")) {
            return R.string.error_camera_occupied;
        } else if (code.equals("-10")) {
            return R.string.error_camera_recoding;
        } else if (code.equals("-11")) {
            return R.string.error_can_not_save;
        } else if (code.equals("-12")) {
            return R.string.error_no_camera_find;
        } else if (code.equals("-13")) {
            return R.string.error_sdcard_no_freespace;
        } else if (code.equals("-14")) {
            return R.string.error_camera_busy;
        } else if (code.equals("-15")) {
            return R.string.error_emergency_recording;
        } else if (code.equals("-16")) {
            return R.string.error_camera_updating;
        } else if (code.equals("-17")) {
            return R.string.error_camera_need_conform;
        } else if (code.equals("-18")) {
            return R.string.error_camera_sd_error;
        } else if (code.equals("SDCARD_FULL")) {
            return R.string.error_camera_sd_full;
        } else if (code.equals("SOCKET_ERROR") || code.equals("TIMEOUT")) {
            return R.string.error_unknown;
        } else if (code.equals("CANT_CONNECT_WHEN_PARKINGMODE")) {
            return R.string.error_cant_loadvideo_when_emergency_recording;
        } else if (code.equals("NETCTRL_NO_BEHIND_CAM")) {
            return R.string.error_netctrl_no_behind_cam;
        } else if (code.equals("NETCTRL_TIMELAPSE_VIDEO")) {
            return R.string.error_netctrl_timelapse_video;
        } else if (code.equals("NETCTRL_CHANGE_MODE")) {
            return R.string.error_netctrl_change_mode;
        }

        return R.string.error_unknown;
    }

    /**
     * Needs DrApplication.getInstance() to return a non-null instance. Because getErrorResId falls
     * back to error_unknown, any code, including null, yields a message.
     */
    public static String getErrorMessage(String code) {
        int resId = getErrorResId(code);
        DrApplication app = DrApplication.getInstance();
        return app.getBaseApplication().getString(resId);
    }

    /**
     * 多语言简历，音量选项匹配正确的多语言支持
     * @param volume setting page volume setting value
     * @return translate value
     */
    static String localizeVolume(String volume, Context context) {
        // A null context returns an empty string rather than throwing, so the array helper given a
        // null context yields all empty strings.
        if (context == null) {
            return "";
        }
        // A missing value is shown as the low option, the same label as "low".
        if (volume == null) {
            return context.getString(R.string.volume_option_low);
        }
        // Matching is case-sensitive: "OFF" is upper case while the other keys are lower case, so
        // "off" or "LOW" fall to default and are shown as raw text.
        switch (volume) {
            case "OFF":
                return context.getString(R.string.volume_option_off);
            case "low":
                return context.getString(R.string.volume_option_low);
            case "medium":
                return context.getString(R.string.volume_option_Medium);
            case "high":
                return context.getString(R.string.volume_option_high);
            default:
                return volume;
        }
    }

    /**
     * 多语言简历，音量选项匹配正确的多语言支持
     * @param volumes setting page volume setting value
     * @param context context
     * @return translate String array
     */
    static String[] localizeVolumes(Context context, String[] volumes) {
        // Builds a parallel array: entry i of the result is the localized form of entry i of
        // volumes, so ["OFF", "high"] becomes the off and high option strings in that order. A
        // null volumes array throws NullPointerException, while null entries map to the low
        // option.
        String[] vs = new String[volumes.length];
        int i = 0;
        for (String volume : volumes) {
            vs[i++] = localizeVolume(volume, context);
        }
        return vs;
    }

    /**
     * 多语言简历，蓝牙远程控制相机配置选项匹配正确的多语言支持
     * @param bt setting page bt remote setting value
     * @return translate value
     */
    static String localizeBtRemoteMode(String bt, Context context) {
        // Null context gives an empty string; a null bt is shown as the video option, matching
        // "VIDEO".
        if (context == null) {
            return "";
        }
        if (bt == null) {
            return context.getString(R.string.bt_remote_video);
        }
        // Keys are upper case and case-sensitive, so a value such as "photo" is returned as given.
        switch (bt) {
            case "PHOTO":
                return context.getString(R.string.bt_remote_photo);
            case "VIDEO":
                return context.getString(R.string.bt_remote_video);
            case "CHANGE":
                return context.getString(R.string.bt_remote_change);
            default:
                return bt;
        }
    }

    /**
     * 多语言简历，蓝牙远程控制相机配置选项匹配正确的多语言支持
     * @param bts setting page bt remote setting values
     * @param context context
     * @return translate String array
     */
    static String[] localizeBtRemoteModes(Context context, String[] bts) {
        // Same parallel-array pattern as localizeVolumes: one localizeBtRemoteMode call per entry,
        // with order and length preserved.
        String[] translatedBts = new String[bts.length];
        int i = 0;
        for (String bt : bts) {
            translatedBts[i++] = localizeBtRemoteMode(bt, context);
        }
        return translatedBts;
    }

    /**
     * 多语言简历，Resolution配置选项匹配正确的多语言支持
     * @param resolution setting page resolution setting value
     * @return translate value
     */
    static String localizeResolution(String resolution, Context context) {
        if (context == null) {
            return "";
        }
        // Null resolution falls back to the FHD string. "SHD" is shown through the
        // resolution_1296p resource, so the stored key and the displayed label differ; unmatched
        // keys pass through unchanged.
        if (resolution == null) {
            return context.getString(R.string.resolution_fhd);
        }
        switch (resolution) {
            case "SHD":
                return context.getString(R.string.resolution_1296p);
            case "FHD":
                return context.getString(R.string.resolution_fhd);
            default:
                return resolution;
        }
    }

    /**
     * 多语言简历，时间同步选择配置选项匹配正确的多语言支持
     * @param timeSync setting page time sync setting value
     * @return translate value
     */
    static String localizeTimeSync(String timeSync, Context context) {
        if (context == null) {
            return "";
        }
        // Null defaults to the GPS option, the same label as "gps"; keys are lower case and
        // case-sensitive.
        if (timeSync == null) {
            return context.getString(R.string.camera_setting_time_sync_gps);
        }
        switch (timeSync) {
            case "gps":
                return context.getString(R.string.camera_setting_time_sync_gps);
            case "mobile":
                return context.getString(R.string.camera_setting_time_sync_mobile);
            default:
                return timeSync;
        }
    }

    /**
     * 多语言简历，Timeplase配置选项匹配正确的多语言支持
     * @param timelapse setting page timelapse setting value
     * @return translate value
     */
    static String localizeTimelapse(String timelapse, Context context) {
        if (context == null) {
            return "";
        }
        // Null defaults to the 24-hour option, the same label as "24hour"; any other key, for
        // example "12hour", is returned as raw text.
        if (timelapse == null) {
            return context.getString(R.string.camera_setting_timelapse_24h);
        }
        switch (timelapse) {
            case "off":
                return context.getString(R.string.camera_setting_timelapse_off);
            case "8hour":
                return context.getString(R.string.camera_setting_timelapse_8h);
            case "16hour":
                return context.getString(R.string.camera_setting_timelapse_16h);
            case "24hour":
                return context.getString(R.string.camera_setting_timelapse_24h);
            default:
                return timelapse;
        }
    }

    /**
     * 多语言简历，时间同步选择配置选项匹配正确的多语言支持
     * @param timeSyncs time sync setting values
     * @param context context
     * @return translate String array
     */
    static String[] localizeTimeSyncs(Context context, String[] timeSyncs) {
        // Parallel mapping: one localizeTimeSync call per entry, same length and order as the
        // input.
        String[] localizeTimeSyncs = new String[timeSyncs.length];
        int i = 0;
        for (String timeSync : timeSyncs) {
            localizeTimeSyncs[i++] = localizeTimeSync(timeSync, context);
        }
        return localizeTimeSyncs;
    }

    /**
     * 多语言简历，Timelapse配置选项匹配正确的多语言支持
     * @param timelapses timelapses setting values
     * @param context context
     * @return translate String array
     */
    static String[] localizeTimelapses(Context context, String[] timelapses) {
        // Parallel mapping: one localizeTimelapse call per entry, same length and order as the
        // input.
        String[] localizeTimelapses = new String[timelapses.length];
        int i = 0;
        for (String timelapse : timelapses) {
            localizeTimelapses[i++] = localizeTimelapse(timelapse, context);
        }
        return localizeTimelapses;
    }

    /**
     * 多语言简历，Resolution配置选项匹配正确的多语言支持
     * @param resolutions resolutions setting page resolution values
     * @return translate String array
     */
    static String[] localizeResolutions(Context context, String[] resolutions) {
        // Parallel mapping: one localizeResolution call per entry, same length and order as the
        // input.
        String[] vs = new String[resolutions.length];
        int i = 0;
        for (String resolution : resolutions) {
            vs[i++] = localizeResolution(resolution, context);
        }
        return vs;
    }

    /**
     * 多语言简历，碰撞灵敏度选项匹配正确的多语言支持
     * @param gsensor setting page gsensor setting value
     * @param context context
     * @return translate value
     */
    static String localizeGsensor(String gsensor, Context context) {
        // Lower-cases the key before matching, so "HIGH", "High" and "high" all map to
        // gsensor_high, but the default branch returns the original text without lower-casing it.
        // There is no null check here: a null gsensor throws NullPointerException at toLowerCase,
        // and a null context throws as soon as a key matches.
        String lowerGsensor = gsensor.toLowerCase();
        switch (lowerGsensor) {
            case "off":
                return context.getString(R.string.gsensor_off);
            case "low":
                return context.getString(R.string.gsensor_low);
            case "medium":
                return context.getString(R.string.gsensor_middle);
            case "high":
                return context.getString(R.string.gsensor_high);
            default:
                return gsensor;
        }
    }

    /**
     * Same parallel mapping through localizeGsensor, so any null entry in gsensors throws.
     */
    public static String[] localizeGsensors(Context context, String[] gsensors) {
        String[] vs = new String[gsensors.length];
        int i = 0;
        for (String gsensor : gsensors) {
            vs[i++] = localizeGsensor(gsensor, context);
        }
        return vs;
    }

    /**
     * Mirrors the other array helpers: the output keeps the length and order of recordLengths.
     */
    public static String[] localizeRecordLengths(Context context, String recordLengths[]) {
        String[] els = new String[recordLengths.length];
        int i = 0;
        for (String ei : recordLengths) {
            els[i++] = localizeRecordLength(ei, context);
        }
        return els;
    }

    /**
     * Needs a non-null el, since a switch on a null String throws NullPointerException. "off"
     * reuses the gsensor_off text. Any other value has every lowercase "s" replaced by the
     * localized second unit, so "60s" becomes "60" followed by that string. A value with no "s",
     * such as "60", is returned unchanged.
     */
    public static String localizeRecordLength(String el, Context context) {
        switch (el) {
            case "off":
                return context.getString(R.string.gsensor_off);

            default:
                return el.replace("s", context.getString(R.string.common_second));
        }
    }

    /**
     * Parallel mapping through localizeLanguage, so order and length match lans and a null entry
     * throws.
     */
    public static String[] localizeLanguages(Context context, String lans[]) {
        String[] languages = new String[lans.length];
        int i = 0;
        for (String lan : lans) {
            languages[i++] = localizeLanguage(lan, context);
        }
        return languages;
    }

    /**
     * Maps two-letter upper-case codes to localized language names. Matching is case-sensitive, so
     * unknown codes such as "en" are returned as given. A null lan throws NullPointerException
     * from the switch.
     */
    static String localizeLanguage(String lan, Context context) {
        switch (lan) {
            case "EN":
                return context.getString(R.string.camera_setting_item_language_en);
            case "SC":
                return context.getString(R.string.camera_setting_item_language_sc);
            case "TC":
                return context.getString(R.string.camera_setting_item_language_tc);
            case "JP":
                return context.getString(R.string.camera_setting_item_language_jp);
            case "KO":
                return context.getString(R.string.camera_setting_item_language_ko);
            case "DE":
                return context.getString(R.string.camera_setting_item_language_de);
            case "IT":
                return context.getString(R.string.camera_setting_item_language_it);
            case "RU":
                return context.getString(R.string.camera_setting_item_language_ru);
            case "ES":
                return context.getString(R.string.camera_setting_item_language_es);
            case "FR":
                return context.getString(R.string.camera_setting_item_language_fr);
            case "PO":
                return context.getString(R.string.camera_setting_item_language_po);
            case "TU":
                return context.getString(R.string.camera_setting_item_language_tu);
            default:
                return lan;
        }
    }

    /**
     * Parallel mapping through localizeMeasureUnit, with order and length taken from measureUnits.
     */
    public static String[] localizeMeasureUnits(Context context, String measureUnits[]) {
        String[] mus = new String[measureUnits.length];
        int i = 0;
        for (String mu : measureUnits) {
            mus[i++] = localizeMeasureUnit(mu, context);
        }
        return mus;
    }

    /**
     * Only the exact lower-case keys "metric" and "british" are localized. Other values pass
     * through unchanged, and null throws from the switch.
     */
    static String localizeMeasureUnit(String mu, Context context) {
        switch (mu) {
            case "metric":
                return context.getString(R.string.camera_setting_item_measure_unit_metric);

            case "british":
                return context.getString(R.string.camera_setting_item_measure_unit_british);

            default:
                return mu;
        }
    }

    /**
     * Returns true only when the SSID contains a "-" and the text after the first "-", up to the
     * next "-" or the end, is exactly two characters. For example "CAM-12" splits into ["CAM",
     * "12"] and returns true, while "CAM-123" and "CAM" return false. "CAM-12-X" also returns true
     * because only split[1] is checked. Both log calls write the raw SSID at warn level.
     */
    public static boolean isJ501Ssid(String ssid){
        AppLog.warn("DrConstants", "isJ501Ssid start ssid = " + ssid);
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        // split takes a regular expression, but "-" has no special meaning there, so this is a
        // plain split. Trailing empty strings are dropped, so "CAM-" yields one element and
        // returns false.
        String[] split = ssid.split("-");
        if (split != null && split.length > 1) {
            String numb = split[1];
            if (TextUtils.isEmpty(numb)) {
                return false;
            }
            AppLog.warn("DrConstants", "isJ501Ssid numb = " + numb);
            if (numb.length() == 2) {
                return true;
            }
        }
        return false;
    }
}
