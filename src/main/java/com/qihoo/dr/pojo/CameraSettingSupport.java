/*
 * Describes which camera settings a device supports, on top of the inherited response state.
 * String constants give the key for each setting, and each Item pairs a key name with a
 * bool-or-string type, an explanation and a map of supported parameters. Items go into one list
 * through addItem or setItems and come back out as an array from getItems.
 */
package com.qihoo.dr.pojo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CameraSettingSupport extends BaseResponse {
    /**
     * Keys are matched as exact strings, and their case varies ("BT_REMOTE" against
     * "video_built_speed"), so they must be used as spelled here.
     */
    public static final String CAMERA_SETTING_BT_REMOTE = "BT_REMOTE";
    public static final String CAMERA_SETTING_VIDEO_BUILT_SPEED = "video_built_speed";
    public static final String CAMERA_SETTING_RESULT_PARAM = "param";
    public static final String CAMERA_SETTING_AUTO_RECORDING = "AUTO_RECORDING";
    public static final String CAMERA_SETTING_VOICE_RECORDING = "VOICE_RECORDING";
    public static final String CAMERA_SETTING_RECORD_DURATION = "DURATION";
    public static final String CAMERA_SETTING_MOTION_DETECTOR = "MOTION_DETECTOR";
    public static final String CAMERA_SETTING_G_SENSOR = "G_SENSOR";
    public static final String CAMERA_SETTING_EDOG = "EDOG";
    public static final String CAMERA_SETTING_DISPLAY_CHAGNE_PASSWORD = "DISPLAY_CHAGNE_PASSWORD";
    public static final String CAMERA_SETTING_HAS_PASSWORD = "HAS_PASSWORD";
    public static final String CAMERA_SETTING_MEASURE_UNIT = "measure_unit";
    public static final String CAMERA_SETTING_HAND_GESTURE = "HAND_GESTURE";
    public static final String CAMERA_SETTING_SIM_STATUS = "SIM_status";
    public static final String CAMERA_SETTING_LCD_TIMEOUT = "LCD_TIMEOUT";

    public static final String CAMERA_SETTING_LANGUAGE = "language";
    public static final String CAMERA_SETTING_ADAS_LDW = "ADAS_LDW";
    public static final String CAMERA_SETTING_ADAS_FCW = "ADAS_FCW";
    public static final String CAMERA_SETTING_SOUND = "Sound";
    public static final String CAMERA_SETTING_RESOLUTION = "RESOLUTION";
    public static final String CAMERA_SETTING_DISTORTION_CORRECTION = "DISTORTION_CORRECTION";
    public static final String CAMERA_SETTING_AIAPEECH = "aispeech";
    public static final String CAMERA_SETTING_TIMELAPSE = "timelapse";
    public static final String CAMERA_SETTING_FATIGUE_DRVIE = "fatigue_drive";
    public static final String CAMERA_SETTING_DRIVE_BEHAVIOR = "drive_behavior";
    public static final String CAMERA_SETTING_DRIVING_AID = "driving_aid";
    public static final String CAMERA_SETTING_TIME_SYNC = "time_sync";
    public static final String CAMERA_SETTING_NOSHARK_PARKING = "noshark_parking";
    public static final String CAMERA_SETTING_RTSP_LIVE = "rtsp_live";
    public static final String CAMERA_SETTING_BANMA = "banma_station_option";

    /**
     * This enum is separate from CameraSetting.ParamType even though the constants match, so
     * values of one cannot be assigned to the other.
     */
    public enum ParamType {
        SettingType_bool,
        SettingType_String
    }

    /**
     * Item is a non-static inner class, so code outside this class needs an existing
     * CameraSettingSupport to create one (support.new Item()).
     */
    public class Item {
        public String name;
        public ParamType paramType;
        public String explain;
        /**
         * The map is stored as given; nothing here fills it or checks what its keys and values
         * hold.
         */
        public Map<String, String> supportParam;
    }

    private List<Item> mItems = new ArrayList<Item>();

    public void addItem(Item item) {
        mItems.add(item);
    }

    /**
     * Sizing the array to the list lets toArray fill and return this same array, in insertion
     * order.
     */
    public Item[] getItems() {
        Item[] items = new Item[mItems.size()];
        return mItems.toArray(items);
    }

    /**
     * Appends to whatever is already held, so calling it twice keeps both batches and can repeat
     * items.
     */
    public void setItems(List<Item> items) {
        mItems.addAll(items);
    }
}
