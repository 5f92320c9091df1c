package com.qihoo.dr.utils.pojo.JavaBean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * The e-rail (geofence) list of a device: fence 1 is home, fence 2 is the company; alertConfig
 * holds the alert time window as a JSON text. Times go to the server as "HHmm" and are shown as
 * "HH:mm".
 */
public class ERailList implements Serializable {
    public int errorCode = -1;
    public Result result;

    public static class Result implements Serializable {
        public List<Data> data;
        public String alertConfig;
        public AlertConfig alertConfigObj;
    }

    public static class Data implements Serializable {
        public String id;
        public String qid;
        public String sn;
        public String fenceNo;
        public String name;
        public String address;
        public String centerLat;
        public String centerLng;
        /** In km. */
        public String radius;
    }

    public static class AlertConfig implements Serializable {
        /** 0 all day, 1 between beginTime and endTime, 2 off. */
        public int alertSwitch;
        public String beginTime;
        public String endTime;
    }

    /** Parses result.alertConfig into result.alertConfigObj. */
    public void genAlertConfiObj() {
        if (result != null && result.alertConfig != null) {
            result.alertConfigObj = new Gson().fromJson(result.alertConfig, AlertConfig.class);
        }
    }

    /** "08:30" gives "0830". */
    public static String converTimeToServer(String time) {
        return time == null ? null : time.replace(":", "");
    }

    /** "0830" gives "08:30"; other texts are returned as they are. */
    public static String converTimeToDisplay(String time) {
        if (time == null || time.length() != 4 || time.contains(":")) {
            return time;
        }
        return time.substring(0, 2) + ":" + time.substring(2);
    }
}
