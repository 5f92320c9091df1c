/*
 * Models a list of bound devices and merges the two kinds of entries from a BindedDeviceList into
 * one list of BindedRecord. Entries already in record form are tagged CATEGORY_CARDVR. Each Seat
 * becomes a new record tagged CATEGORY_KIDSEAT, with devType, mac, name and title rewritten. Every
 * record keeps extra data as a raw JSON string in extend, which Gson parses on demand into Extend,
 * holding two Version objects and a firmware upgrade flag.
 */
package com.qihoo.dr.utils.pojo.JavaBean;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo.dr.pojo.CameraModel;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.KidseatCommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BindedRecordList extends BaseResponseIot {

    private static final String TAG = "BindedRecordList";

    /**
     * Values stored in BindedRecord.categoryCustom; 0 is also the field's default, so an untagged
     * record reads as CATEGORY_CARDVR.
     */
    public static final int CATEGORY_CARDVR = 0;
    public static final int CATEGORY_KIDSEAT = 1;

    public static class BindedRecord {

        public int categoryCustom;

        /**
         * Every new record starts as DEV_TYPE_INTELLIGENCE; convertBindedRecord overwrites this
         * with DEV_TYPE_NORMAL for seat entries.
         */
        public BindedRecord() {
            devType = CameraModel.DEV_TYPE_INTELLIGENCE;
        }

        public String sn;
        public String title;
        public String online;
        public String mac;
        public String imei;
        public String hardware;
        public int devType;
        public String iccid;
        public String extend;
        public String icon;
        public String thumbnail;
        public String configVersion;

        /**
         * For converted seats this holds the seat title or, when that is empty, the value
         * KidseatCommonUtils.getKidseatName gives for the upper-cased mac.
         */
        public String nameCustom;

        @Override
        public String toString() {
            return "BindedRecord{" +
                    "sn='" + sn + '\'' +
                    ", title='" + title + '\'' +
                    ", online='" + online + '\'' +
                    ", mac='" + mac + '\'' +
                    ", imei='" + imei + '\'' +
                    ", hardware='" + hardware + '\'' +
                    ", devType=" + devType +
                    ", iccid='" + iccid + '\'' +
                    ", extend='" + extend + '\'' +
                    ", icon='" + icon + '\'' +
                    ", thumbnail='" + thumbnail + '\'' +
                    ", configVersion='" + configVersion + '\'' +
                    ", extendJsonCustom=" + extendJsonCustom +
                    ", categoryCustom=" + categoryCustom +
                    ", nameCustom='" + nameCustom + '\'' +
                    '}';
        }

        /**
         * Cache for the parsed extend string; a value set here directly is returned as is, and
         * extend is not read again.
         */
        public Extend extendJsonCustom;
        /**
         * Parses extend with Gson only when the cache is null and extend is non-empty. A parse
         * failure is logged and leaves the cache null, so every later call tries again and returns
         * null until extend parses.
         */
        public Extend getExtendJsonCustom() {
            if (extendJsonCustom == null && !TextUtils.isEmpty(extend)) {
                try {
                    Gson gson = new Gson();
                    extendJsonCustom = gson.fromJson(extend, Extend.class);
                } catch (Throwable e) {
                    AppLog.warnWithTrace(TAG, "getExtendJsonCustom", e);
                }
            }

            return extendJsonCustom;
        }

        /**
         * Returns null for a null seat. Otherwise it copies the seat into a new record, moving
         * seat.title to nameCustom and using sn as title, so a seat with sn "A1" and title "T"
         * gives title "A1" and nameCustom "T".
         */
        public static BindedRecord convertBindedRecord(Context context, BindedDeviceList.Seat seat) {
            AppLog.warn(TAG, "convertBindedRecord seat = " + seat);
            if (seat == null) {
                return null;
            }

            BindedRecord bindedRecord = new BindedRecord();
            bindedRecord.categoryCustom = CATEGORY_KIDSEAT;
            bindedRecord.devType = CameraModel.DEV_TYPE_NORMAL;
            bindedRecord.sn = seat.sn;
            // A null or empty mac leaves the record's mac null; otherwise "aa:bb" becomes "AA:BB".
            if (!TextUtils.isEmpty(seat.mac)) {
                bindedRecord.mac = seat.mac.toUpperCase();
            }
            bindedRecord.hardware = seat.hardware;
            bindedRecord.icon = seat.icon;
            bindedRecord.thumbnail = seat.thumbnail;
            bindedRecord.configVersion = seat.configVersion;
            bindedRecord.nameCustom = seat.title;
            bindedRecord.title =  bindedRecord.sn;
            bindedRecord.extend = seat.extend;

            // Runs after mac is set, so the name lookup sees the upper-cased value.
            if (TextUtils.isEmpty(bindedRecord.nameCustom)) {
                bindedRecord.nameCustom = KidseatCommonUtils.getKidseatName(context, bindedRecord.mac);
            }

            AppLog.warn(TAG, "convertBindedRecord ret = " + bindedRecord);

            return bindedRecord;
        }
    }

    public static class Version implements Serializable {
        public int projectId;
        public String appId;
        public int versionCode;
        public String version;

        @Override
        public String toString() {
            return "Version{" +
                    "projectId=" + projectId +
                    ", appId='" + appId + '\'' +
                    ", versionCode=" + versionCode +
                    ", version='" + version + '\'' +
                    '}';
        }
    }

    public static class Extend {
        public Version firmwareVersion;
        public Version edogVersion;
        public int fwUpgradeSupport;

        @Override
        public String toString() {
            return "Extend{" +
                    "firmwareVersion=" + firmwareVersion +
                    ", edogVersion=" + edogVersion +
                    ", fwUpgradeSupport=" + fwUpgradeSupport +
                    '}';
        }

        /**
         * Only the exact value 1 counts as supported; 0, 2 or any other value reads as false.
         */
        public boolean isSupportFwUpgrade() {
            return fwUpgradeSupport == 1;
        }

        /**
         * Writes 1 or 0, so isSupportFwUpgrade reads back the flag that was set.
         */
        public void setSupportFwUpgrade(boolean supportFwUpgrade) {
            if (supportFwUpgrade) {
                fwUpgradeSupport = 1;
            } else {
                fwUpgradeSupport = 0;
            }
        }
    }

    /**
     * Flat list of converted entries: record entries first, then seat entries, each in source
     * order.
     */
    public List<BindedRecord> result;

    /**
     * Returns null only for a null deviceList. A null result or null lists give an empty list,
     * with the error fields still copied.
     */
    public static BindedRecordList convertBindedRecordListFromDeviceList(Context context, BindedDeviceList deviceList) {
        if (deviceList == null) {
            return null;
        }

        BindedRecordList record = new BindedRecordList();
        record.errorCode = deviceList.errorCode;
        record.errorMsg = deviceList.errorMsg;
        record.result = new ArrayList<>();
        try {
            if (deviceList.result != null) {
                if (deviceList.result.record != null) {
                    // Tags the same record objects the input list holds, so the caller's
                    // deviceList sees categoryCustom change too.
                    for (BindedRecordList.BindedRecord camera : deviceList.result.record) {
                        if (camera == null) {
                            continue;
                        }
                        camera.categoryCustom = BindedRecordList.CATEGORY_CARDVR;
                    }
                    record.result.addAll(deviceList.result.record);
                }

                if (deviceList.result.seat != null) {
                    // Each seat is converted with the given context, in the seat list's order.
                    for (BindedDeviceList.Seat seat : deviceList.result.seat) {
                        BindedRecordList.BindedRecord bindedRecord = BindedRecordList.BindedRecord.convertBindedRecord(context, seat);
                        record.result.add(bindedRecord);
                    }
                }
            }
        } catch (Throwable e) {
            // Any throwable stops the merge, and the method returns the list built so far.
            AppLog.warnWithTrace(TAG, "coverBindedRecordListFromDeviceList", e);
        }

        return record;
    }

}
