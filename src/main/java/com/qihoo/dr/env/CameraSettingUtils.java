/*
 * Reads the camera's reported capabilities and maps camera status strings to display resources.
 * The parameter getters and hasSettingItem scan the Item array of CameraSettingSupport for an item
 * whose name exactly equals a fixed key. A getter hands back that item's supportParam map; null
 * means there is no info or no such item. getRecordDurations builds on the DURATION lookup and
 * wraps each entry in a RecordDurationInfo. The GPS and battery helpers turn status strings into
 * string and drawable resource ids.
 */
package com.qihoo.dr.env;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.drive.R;
import com.qihoo.dr.pojo.CameraSettingSupport;
import com.qihoo.dr.pojo.CameraSettingSupport.Item;
import com.qihoo.dr.pojo.RecordDurationInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class CameraSettingUtils {

    /**
     * Pairs the text and icon resource ids picked by getBatteryStatus.
     */
    public static class BatteryStatus {
        public int textRes;
        public int iconRes;
    }

    /**
     * A null info gives null. Otherwise the first item named RESOLUTION wins, and later items with
     * the same name are ignored. The item's own map is returned, so a caller's changes to it show
     * up in info.
     */
    public static Map<String, String> getResolutionParams(CameraSettingSupport info) {
        if (info == null) {
            return null;
        }

        for (Item item : info.getItems()) {
            if (item.name.equals("RESOLUTION")) {
                return item.supportParam;
            }
        }
        return null;
    }

    public static Map<String, String> getTimeSyncParams(CameraSettingSupport info) {
        if (info == null) {
            return null;
        }

        for (Item item : info.getItems()) {
            // Names are matched case-sensitively, so an item named TIME_SYNC or Time_Sync is not
            // found here.
            if (item.name.equals("time_sync")) {
                return item.supportParam;
            }
        }
        return null;
    }

    public static Map<String, String> getTimelapseParams(CameraSettingSupport info) {
        if (info == null) {
            return null;
        }

        for (Item item : info.getItems()) {
            // Most keys here are upper case, but this one must match exactly in lower case.
            if (item.name.equals("timelapse")) {
                return item.supportParam;
            }
        }
        return null;
    }

    public static Map<String, String> getGSensorParams(CameraSettingSupport info) {
        if (info == null) {
            return null;
        }

        for (Item item : info.getItems()) {
            if (item.name.equals("G_SENSOR")) {
                return item.supportParam;
            }
        }

        return null;
    }

    public static Map<String, String> getDurationParams(CameraSettingSupport info) {
        if (info == null) {
            return null;
        }

        for (Item item : info.getItems()) {
            if (item.name.equals("DURATION")) {
                return item.supportParam;
            }
        }

        return null;
    }

    /**
     * Returns null when context is null or no DURATION item exists, and an item with an empty map
     * yields an empty list. Each map entry, key and value, becomes one RecordDurationInfo, in the
     * map's iteration order.
     */
    public static List<RecordDurationInfo> getRecordDurations(CameraSettingSupport info,
            Context context) {
        if (context == null) {
            return null;
        }

        Map<String, String> map = getDurationParams(info);
        if (map == null) {
            return null;
        }

        List<RecordDurationInfo> durations = new ArrayList<RecordDurationInfo>();
        for (Entry<String, String> entry : map.entrySet()) {
            RecordDurationInfo duration = new RecordDurationInfo(context, entry.getKey(),
                    entry.getValue());
            durations.add(duration);
        }

        return durations;
    }

    public static Map<String, String> getAdasFcwParams(CameraSettingSupport info) {
        if (info == null) {
            return null;
        }

        for (Item item : info.getItems()) {
            if (item.name.equals("ADAS_FCW")) {
                return item.supportParam;
            }
        }
        return null;
    }

    public static Map<String, String> getAdasLdwParams(CameraSettingSupport info) {
        if (info == null) {
            return null;
        }

        for (Item item : info.getItems()) {
            if (item.name.equals("ADAS_LDW")) {
                return item.supportParam;
            }
        }
        return null;
    }

    public static Map<String, String> getBtRemoteParams(CameraSettingSupport info) {
        if (info == null) {
            return null;
        }

        for (Item item : info.getItems()) {
            if (item.name.equals("BT_REMOTE")) {
                return item.supportParam;
            }
        }
        return null;
    }

    public static Map<String, String> getSoundParams(CameraSettingSupport info) {
        if (info == null) {
            return null;
        }

        for (Item item : info.getItems()) {
            // The key is mixed case, Sound, and must match exactly.
            if (item.name.equals("Sound")) {
                return item.supportParam;
            }
        }
        return null;
    }

    /**
     * An empty or null status gives the unknown text. The value on in any letter case gives the on
     * text, and any other value, such as off or garbage, gives the off text.
     */
    public static int getGpsStatusResId(String status) {
        if (TextUtils.isEmpty(status)) {
            return R.string.camera_setting_status_unknown;
        }
        if (status.equalsIgnoreCase("on")) {
            return R.string.camera_setting_gps_status_on;
        }
        return R.string.camera_setting_gps_status_off;
    }

    /**
     * Always returns a new non-null BatteryStatus, and matching ignores case, so BATTERY_LOW picks
     * the low text with icon level 1. Empty, null or unrecognised strings get the unknown text
     * with the level 0 icon, the same icon that battery_empty uses.
     */
    public static BatteryStatus getBatteryStatus(String status) {
        BatteryStatus bs = new BatteryStatus();
        if (TextUtils.isEmpty(status)) {
            bs.textRes = R.string.camera_setting_status_unknown;
            bs.iconRes = R.drawable.camera_battery_status_0;
            return bs;
        }

        if (status.equalsIgnoreCase("battery_charging")) {
            bs.textRes = R.string.camera_setting_battery_status_charging;
            bs.iconRes = R.drawable.camera_battery_recharging;
        } else if (status.equalsIgnoreCase("battery_empty")) {
            bs.textRes = R.string.camera_setting_battery_status_empty;
            bs.iconRes = R.drawable.camera_battery_status_0;
        } else if (status.equalsIgnoreCase("battery_low")) {
            bs.textRes = R.string.camera_setting_battery_status_low;
            bs.iconRes = R.drawable.camera_battery_status_1;
        } else if (status.equalsIgnoreCase("battery_medium")) {
            bs.textRes = R.string.camera_setting_battery_status_medium;
            bs.iconRes = R.drawable.camera_battery_status_2;
        } else if (status.equalsIgnoreCase("battery_high")) {
            bs.textRes = R.string.camera_setting_battery_status_high;
            bs.iconRes = R.drawable.camera_battery_status_3;
        } else if (status.equalsIgnoreCase("battery_full")) {
            bs.textRes = R.string.camera_setting_battery_status_full;
            bs.iconRes = R.drawable.camera_battery_status_4;
        } else {
            bs.textRes = R.string.camera_setting_status_unknown;
            bs.iconRes = R.drawable.camera_battery_status_0;
        }
        return bs;
    }

    /**
     * False for null info; otherwise true as soon as any item's name equals name exactly, case
     * included.
     */
    public static boolean hasSettingItem(final String name, CameraSettingSupport info) {
        if (info == null) {
            return false;
        }
        Item[] items = info.getItems();
        for (Item item : items) {
            if (item.name.equals(name)) {
                return true;
            }
        }
        return false;
    }
}
