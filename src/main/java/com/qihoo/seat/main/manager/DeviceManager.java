/*
 * Static device helpers. addDevice picks an add path by device type constant. For a child seat it
 * checks Bluetooth through BleManager and either launches the seat guide through the application
 * or shows a Bluetooth-settings dialog on the caller's context. getDeviceType and isStory classify
 * device id strings.
 */
package com.qihoo.seat.main.manager;

import android.content.Context;
import android.content.Intent;

import com.clj.fastble.BleManager;
import com.qihoo.seat.R;
import com.qihoo.seat.application.KitSmartApplication;
import com.qihoo.seat.childseatlib.ui.activity.KidSeatGuideActivity;
import com.qihoo.seat.childseatlib.ui.dialog.KidSeatOpenBluetoothSettingDialog;

public class DeviceManager {

    public static final int DEVICE_TYPE_STORY = 1; //讲故事机器人
    public static final int DEVICE_TYPE_WATCH = 2; //儿童手表
    public static final int DEVICE_TYPE_CHILD_SEAT = 3; //儿童安全座椅
    public static final int DEVICE_TYPE_CHILD_CAR = 5; //儿童车内安全

    /**
     * Types other than story, watch and child seat, including DEVICE_TYPE_CHILD_CAR, do nothing.
     */
    public static void addDevice(int deviceType, Context context) {
        //根据设备类型添加设备
        if (deviceType == DEVICE_TYPE_STORY) {
            //TODO 声纹识别添加设备
            addDeviceByVoicePrintRecognition();
        } else if (deviceType == DEVICE_TYPE_WATCH) {
            //TODO 二维码扫描添加设备
            addDeviceByQRCode();
        } else if (deviceType == DEVICE_TYPE_CHILD_SEAT) {
            addKidSeat(context);
        }
    }

    private static void addKidSeat(Context context) {
        //蓝牙已打开则进入引导页，否则提示打开蓝牙
        if (BleManager.getInstance().isBlueEnable()) {
            Intent intent = new Intent(context, KidSeatGuideActivity.class);
            // NEW_TASK is required because the activity is started from the application context,
            // not from an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            KitSmartApplication.getInstance().startActivity(intent);
        } else {
            openBluetoothSettingsDialog(context);
        }

    }

    private static void openBluetoothSettingsDialog(Context context) {
        // Uses the caller's context, since a dialog needs a window token that the application
        // context lacks.
        new KidSeatOpenBluetoothSettingDialog(context, R.style.fullscreen_dialog).show();
    }

    private static void addDeviceByQRCode() {
        //TODO
    }
    private static void addDeviceByVoicePrintRecognition() {
        //TODO
    }


    /**
     *
     * @param deviceId
     *
     * @return DeviceId;null表示不是当前支持的类型
     */
    public static String getDeviceType(String deviceId) {
        // Returns the id unchanged for a story device and null otherwise; for example "S702" gives
        // "S702" and "S703" gives null.
        String DeviceType = "";
        //S702
        if (isStory(deviceId)) {
            DeviceType = deviceId;
        } else {  //don't surpport
            return null;
        }
        return DeviceType;
    }

    public static boolean isStory(String deviceId) {
        // Exact, case-sensitive matches; only S702 is accepted in both cases, so "KidStory" is
        // false. A null deviceId throws NullPointerException.
        return deviceId.equals("kidstory") || deviceId.equals("S702") || deviceId.equals("s702");
    }

}
