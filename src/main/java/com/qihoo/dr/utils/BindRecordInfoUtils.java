/*
 * Reads two lists of device records from one preferences file: records already bound and records
 * still waiting to be bound, each kept as a JSON array under its own key. loadRecords turns a
 * stored array into a list with Gson. getBindedRecord takes the first entry of the bound list.
 */
package com.qihoo.dr.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.dr.plugin.PluginSwitch;
import com.qihoo.dr.pojo.NoProguard;

import java.util.List;

import org.json.JSONArray;

public class BindRecordInfoUtils {
    private static final String TAG = "BindRecordInfoUtils";
    private static final String KEY_BINDED_RECORD = "KEY_BINDED_RECORD";
    private static final String KEY_NEED_BIND_RECORD = "KEY_NEED_BIND_RECORD";
    private static final String prefName = PluginSwitch.addPluginPrefix("BindRecordInfo");

    public static List<BindRecordInfo> getNeedBindRecords(Context context) {
        return loadRecords(context, KEY_NEED_BIND_RECORD);
    }

    public static List<BindRecordInfo> getBindedRecords(Context context) {
        return loadRecords(context, KEY_BINDED_RECORD);
    }

    public static BindRecordInfo getBindedRecord(Context context) {
        List<BindRecordInfo> bindRecordInfos = getBindedRecords(context);
        if (bindRecordInfos != null && bindRecordInfos.size() > 0)
            return bindRecordInfos.get(0);
        return null;
    }

    /**
     * Any failure while loading or parsing is logged and gives null rather than an empty list, so
     * callers must check for null.
     */
    private static List<BindRecordInfo> loadRecords(Context context, String key) {
        try {
            JSONArray jsonArray = PrefsStore.loadJsonArray(context, prefName, key);

            String str = jsonArray.toString();

            AppLog.warn(TAG, "getBindRecordsInfo key = " + key+" jsonArray = " + jsonArray);

            List<BindRecordInfo> recordInfos = new Gson().fromJson(str, new TypeToken<List<BindRecordInfo>>() {
            }.getType());

            return recordInfos;
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "getBindRecordsInfo", e);
        }
        return null;
    }

    public static class BindRecordInfo extends NoProguard {
        public String sn;
        public String mac;
        public String imei;
        public String model;
        public String ssid;
        /**
         * Gson creates records through the no-argument constructor, so stored JSON without devType
         * leaves 3.
         */
        public int devType = 3;
        public String extend;

        /**
         * Two records match when their sn and mac match, since toString joins only those two
         * fields; a null field prints as "null", and a null argument throws.
         */
        public boolean compare(BindRecordInfo bindRecordInfo) {
            return toString().equals(bindRecordInfo.toString());
        }

        /**
         * Lists every field, unlike toString, which compare relies on.
         */
        public String toStringAll() {
            return "BindRecordInfo{" +
                    "sn='" + sn + '\'' +
                    ", mac='" + mac + '\'' +
                    ", imei='" + imei + '\'' +
                    ", model='" + model + '\'' +
                    ", ssid='" + ssid + '\'' +
                    ", devType=" + devType +
                    ", extend='" + extend + '\'' +
                    '}';
        }

        @Override
        public String toString() {
            return new String(sn + "++" + mac);
        }
    }
}
