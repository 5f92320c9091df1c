/*
 * Collects string codes used when talking to and displaying a camera device: remote and screen
 * options, error codes, volume, G-sensor, resolution, language, unit and stream values. It also
 * holds small enums whose toString gives the wire or display text, plus lookups that turn a string
 * or int back into a constant.
 */
package com.qihoo.dr.pojo;

public class Constants {
    public static final String BTRemote_change = "CHANGE";
    public static final String BTRemote_video = "VIDEO";
    public static final String BTRemote_photo = "PHOTO";

    public static final String AUTO_OFF_SCREEN_OPTION_30S = "30s";
    public static final String AUTO_OFF_SCREEN_OPTION_60S = "60s";
    public static final String AUTO_OFF_SCREEN_OPTION_OFF = "off";

    /**
     * Error codes are Strings, so a numeric code must be compared as text, for example
     * "-1".equals(code), not parsed and compared with ==.
     */
    public static final String ERROR_CODE_INVALID_PASSWORD = "-1";
    public static final String ERROR_CODE_LOST_WIFI_CONNECT = "-2";
    public static final String ERROR_CODE_INVALID_PACKAGE = "-3";
    public static final String ERROR_CODE_INVALID_DATA = "-4";

    /**
     * Numeric and word-style codes are mixed in one set, for example "-8" next to "SDCARD_FULL",
     * so a single code value may take either form.
     */
    public static final String ERROR_CODE_NO_SD_CARD = "-8";
    public static final String ERROR_CODE_SDCARD_FULL = "SDCARD_FULL";
    public static final String ERROR_CODE_SD_CARD_LOCKED = "-5";
    public static final String ERROR_CODE_BATTERY_LOW = "-7";
    public static final String ERROR_CODE_SD_CARD_OUTOF_ACTION_RECORDING = "-6";
    public static final String ERROR_CODE_SD_CARD_OUTOF_LOOP_RECORDING = "-13";
    public static final String ERROR_CODE_CAMERA_OCCUPIED = "-9";
    public static final String ERROR_CODE_CAMERA_RECORDING = "-10";

    public static final String ERROR_CODE_CAN_NOT_SAVE = "-11";
    public static final String ERROR_CODE_NO_CAMERA_FINDED = "-12";

    public static final String ERROR_CODE_CAMERA_UPDATEING = "-16";

    public static final String ERROR_CODE_NETCTRL_NO_BEHIND_CAM = "NETCTRL_NO_BEHIND_CAM";
    public static final String ERROR_CODE_NETCTRL_CHANGE_MODE = "NETCTRL_CHANGE_MODE";
    public static final String ERROR_CODE_NETCTRL_TIMELAPSE_VIDEO = "NETCTRL_TIMELAPSE_VIDEO";

    public static final String ERROR_CODE_CAMERA_BUSY = "-14";
    public static final String ERROR_CODE_CAMERA_EMERGENCY_RECORDING = "-15";

    public static final String ERROR_CODE_CAMERA_NEED_CONFORM = "-17";
    public static final String ERROR_CODE_CAMERA_SD_ERROR = "-18";
    public static final String ERROR_CODE_CAMERA_NEED_CONFORM_SELECT_NO = "-19";

    public static final String ERROR_CODE_TIMEOUT = "TIMEOUT";
    public static final String ERROR_CODE_SOCKET_ERROR = "SOCKET_ERROR";
    public static final String ERROR_CODE_ADAS_DISCLAIMER_OFF = "ADAS_DISCLAIMER_OFF";
    public static final String ERROR_CODE_CANT_CONNECT_WHEN_PARKINGMODE = "CANT_CONNECT_WHEN_PARKINGMODE";
    /**
     * Unlike its neighbours this code is a long, so it is compared as a number rather than with
     * equals on a String.
     */
    public static final long ERROR_CODE_FW_UPDATE_ERROR_NETCTRL_USE_BATTERY = -40;
    public static final String ERROR_CODE_NEED_PASSWORD = "ERROR_CODE_NEED_PASSWORD";
    public static final String ERROR_CODE_UNKNOWN = "UNKNOWN";


    /**
     * "OFF" and "off" are separate constants, and equals is case-sensitive, so the matching
     * spelling must be chosen.
     */
    public static final String VolumeType_OFF = "OFF";
    public static final String VolumeType_OFF_lowercase = "off";
    public static final String VolumeType_Low = "low";
    public static final String VolumeType_Medium = "medium";
    public static final String VolumeType_High = "high";


    /**
     * Display values (Low, Medium, High, OFF) differ from the short codes L and H, and no short
     * code is defined here for the middle level.
     */
    public static final String GsensorType_OFF = "OFF";
    public static final String GsensorType_Low_Display = "Low";
    public static final String GsensorType_Middle_Display = "Medium";
    public static final String GsensorType_High_Display = "High";
    public static final String GsensorType_Low = "L";
    public static final String GsensorType_High = "H";
    public static final String GsensorType_OFF_Display = "OFF";
    /**
     * Some resolutions keep a separate code and display label, for example code "1296P" shown as
     * "SHD", while 1080P uses "FHD" for both.
     */
    public static final String ResolutionType_1080P = "FHD";
    public static final String ResolutionType_1080P_DISPLAY = "FHD";
    public static final String ResolutionType_1296P = "1296P";
    public static final String ResolutionType_1296P_DISPLAY = "SHD";
    public static final String ResolutionType_1600P_DISPLAY = "SHD1600";
    public static final String ResolutionType_1440P_DISPLAY = "SHD1440";
    public static final String ResolutionType_720P_DISPLAY = "HD";
    public static final String ResolutionType_480P_DISPLAY = "SD";

    /**
     * Each constant's toString returns a literal equal to its own name, so renaming a constant
     * does not change the text it produces.
     */
    public enum RemoteControlAction {
        ZOOM_IN { public String toString(){ return "ZOOM_IN"; } },
        ZOOM_OUT { public String toString() { return "ZOOM_OUT"; } },
        LED_LIGHT { public String toString() { return "LED_LIGHT"; } },
        VIDEO_START { public String toString() { return "VIDEO_START"; } },
        VIDEO_STOP { public String toString() { return "VIDEO_STOP"; } },
        VIDEO_PAUSE { public String toString() { return "VIDEO_PAUSE"; } },
        PHOTO { public String toString()
        {
            return "PHOTO";
        }
        },
        PHOTO_TO_MOBILE { public String toString()
        {
            return "PHOTO_TO_MOBILE";
        }
        },
        SELF_TIMER{ public String toString() { return "SELF_TIMER"; } },
        INVERTER_ON{ public String toString() { return "INVERTER_ON"; } },
        INVERTER_OFF{ public String toString() { return "INVERTER_OFF"; } },
        LOOP_ON{ public String toString() { return "LOOP_ON"; } },
        LOOP_OFF{ public String toString() { return "LOOP_OFF"; }},
        AUDIO_ON{ public String toString() { return "AUDIO_ON"; } },
        AUDIO_OFF{ public String toString() { return "AUDIO_OFF"; } },
        DEFAULT{ public String toString() { return "DEFAULT"; } },
        FORMATSD{ public String toString() { return "FORMATSD"; } },
        DELETE{ public String toString() { return "DELETE"; } },
        DIRECT_RESTART{ public String toString() { return "DIRECT_RESTART"; } },
        LOGOUT{ public String toString() { return "LOGOUT"; } },
        STREAM_CHANGE{ public String toString() { return "STREAM_CHANGE"; } },
        SUPER_AP{ public String toString() { return "SUPER_AP"; }};



    }

    /**
     * toString returns a capitalised word, such as "View" for VIEW, that differs from the
     * constant's name.
     */
    public enum PAGE {
        VIEW { public String toString(){ return "View"; } },
        ALBUM { public String toString() { return "Album"; } },
        SETUP { public String toString() { return "Setup"; } };

        /**
         * This is the reverse of toString: the match is exact and case-sensitive, so "view", an
         * unknown string or null all return null.
         */
        public static PAGE getByString(String value) {
            if (("View").equals(value)) {
                return VIEW;
            } else if (("Album").equals(value)) {
                return ALBUM;
            } else if (("Setup").equals(value)) {
                return SETUP;
            }
            return null;
        }
    }


    /**
     * The toString text matches each constant's name, including the spelling UNCHANG.
     */
    public enum FileChanged { CHANGED { public String toString(){ return "CHANGED"; } }, UNCHANG { public String toString() { return "UNCHANG"; } };

        /**
         * Only 0 maps to UNCHANG; any other value maps to CHANGED, for example 1 or -1.
         */
        public static FileChanged getByInt(int value) {
            return value == 0 ? UNCHANG : CHANGED;

        }
    }

    /**
     * Two-letter language codes are compared as exact upper-case strings.
     */
    public static final String LANGUAGE_OPTION_EN = "EN";
    public static final String LANGUAGE_OPTION_DE = "DE";
    public static final String LANGUAGE_OPTION_TC = "TC";
    public static final String LANGUAGE_OPTION_SC = "SC";
    public static final String LANGUAGE_OPTION_JP = "JP";
    public static final String LANGUAGE_OPTION_KO = "KO";
    public static final String LANGUAGE_OPTION_FR = "FR";
    public static final String LANGUAGE_OPTION_IT = "IT";
    public static final String LANGUAGE_OPTION_ES = "ES";
    public static final String LANGUAGE_OPTION_TU = "TU";
    public static final String LANGUAGE_OPTION_RU = "RU";
    public static final String LANGUAGE_OPTION_PO = "PO";

    public static final String MEASURE_UNIT_OPTION_METRIC = "metric";
    public static final String MEASURE_UNIT_OPTION_BRITISH =  "british";

    /**
     * Lower-case values select the front or back stream.
     */
    public static final String RTSP_TYPE_FORONT = "front";
    public static final String RTSP_TYPE_BACK = "back";



    public enum NotifyInfo {
        STORAGE_ERROR,

    }

}
