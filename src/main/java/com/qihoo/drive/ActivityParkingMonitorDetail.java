package com.qihoo.drive;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.qihoo.dr.utils.IotHttpClient;
import com.qihoo.dr.utils.SettingCommon;

/**
 * One parking-monitor alarm: the IoT cloud's H5 detail page for a camera (sn) and an alarm
 * (alarmId), taken from a push (ARG_PARKING_MONITOR_SN, ARG_PARKING_MONITOR_ALARMID) or from a row
 * of the alarm list (ARG_PARKING_MONITOR_DETAIL, as the cloud sent it).
 */
public class ActivityParkingMonitorDetail extends ActivityLianWangMokuaiWebView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String sn = intent.getStringExtra("ARG_PARKING_MONITOR_SN");
        String alarmId = intent.getStringExtra("ARG_PARKING_MONITOR_ALARMID");
        Parcelable item = intent.getParcelableExtra("ARG_PARKING_MONITOR_DETAIL");
        if (item != null) {
            JsonObject json = new Gson().toJsonTree(item).getAsJsonObject();
            sn = sn != null ? sn : string(json.get("sn"));
            alarmId = alarmId != null ? alarmId : string(json.get("alarmId"));
        }
        intent.putExtra("KEY_SN", sn);
        intent.putExtra("url", IotHttpClient.parkMonitorDetailUrl + "?sn=" + sn + "&alarmId=" + alarmId);
        intent.putExtra("usid", SettingCommon.getConfigString(this, IotHttpClient.IOT_LOGING_SESSION, ""));
        super.onCreate(savedInstanceState);
    }

    private static String string(JsonElement element) {
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
