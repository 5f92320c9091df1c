/*
 * Re-sends a seat's binding to the server after its device reconnects. The mac is looked up in the
 * stored camera list, the serial found there is cached in the shared seat info, and the bind
 * request then runs asynchronously, with its outcome only logged.
 */
package com.qihoo.seat.childseatlib.utils;

import android.content.Context;
import android.text.TextUtils;

import com.lzy.okgo.callback.StringCallback;
import com.qihoo.drive.AppConfig2;
import com.qihoo.dr.pojo.CameraModel;
import com.qihoo.dr.pojo.MyCameraList;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.seat.kidnetlib.httputils.OkHttpUtilsManager;

import okhttp3.Call;
import okhttp3.Response;

public class KidSeatUtils {

    private static final String TAG = "KidSeatUtils";


    /**
     * 设备连接  断开 then connect ,同步一波bind接口
     *
     * @param context
     * @param mac
     * @param qid
     */
    public static void syncKidSeatInfoWhenReconnect(Context context, String mac, String qid) {
        // The lookup is by mac only; an unknown mac ends the sync here with nothing cached or
        // sent.
        CameraModel cameraModel = MyCameraList.getInstance(context).findCameraModelByMac(mac);
        AppLog.error(TAG, "syncKidSeatInfoWhenReconnect cameraModel = " + cameraModel);
        if (cameraModel == null) return;
        String sn = cameraModel.getSn();
        // An empty or null serial skips both the cache update and the bind call.
        if (!TextUtils.isEmpty(sn)) {
            AppConfig2.kidseatInfo.setSeatSn(sn);
            OkHttpUtilsManager okHttpUtilsManager = new OkHttpUtilsManager(context);
            // qid fills bindSeat's name slot, which doBindSeat stores as the record's ssid; both
            // callbacks only log, so the caller never learns the result.
            okHttpUtilsManager.bindSeat(new StringCallback() {
                @Override
                public void onSuccess(String jsonData, Call call, Response response) {
                    AppLog.error(TAG, "syncKidSeatInfoWhenReconnect onSuccess");
                }

                @Override
                public void onError(Call call, Response response, Exception exception) {
                    AppLog.error(TAG, "syncKidSeatInfoWhenReconnect onError");
                }
            }, sn, qid, mac);
        }
    }
}
