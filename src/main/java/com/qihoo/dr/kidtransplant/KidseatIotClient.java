/*
 * Wraps one lazily created IotClient to send seat requests (licence check, seat-info lookup,
 * binding) and offers a static music-list fetch. Each request method creates the client on first
 * use with error tips turned off, copies the account's user name, session key and device id onto
 * it when an AccountManager instance exists, installs a callback and then sends. The client is
 * shared across calls, so setCallback is invoked on the same object before every send. In
 * international builds bindSeat never touches the network and saves the seat locally instead.
 * destroy releases the client.
 */
package com.qihoo.dr.kidtransplant;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.kidtransplant.musicList.KidseatMusicListGetter2;
import com.qihoo.dr.pojo.CameraModel;
import com.qihoo.dr.pojo.MyCameraList;
import com.qihoo.dr.pojo.SeatSnInfoParams;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BindRecordInfoUtils;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.IotClient;
import com.qihoo.dr.utils.IotHttpClient;
import com.qihoo.dr.utils.KidseatCommonUtils;
import com.qihoo.dr.utils.pojo.JavaBean.BindedRecordList;

public class KidseatIotClient {
    private static final String TAG = "KidseatIotClient";

    /**
     * Created by the first request method to run and reused by every later one; null until then.
     */
    private IotClient mIotClient;

    public void checkUseLicense(Context context, String sn, IotHttpClient.RequestCallback callback) {
        if (mIotClient == null) {
            mIotClient = new IotClient(context, "");
            mIotClient.setShowErrorTips(false);
        }

        // Only non-international builds attach account credentials before the licence check,
        // whereas getSeatModel attaches them in every build.
        if(!CommonUtils.isInternational(context)) {
            AccountManager manager = AccountManager.getInstance();
            if (manager != null) {
                mIotClient.setUserName(manager.getUserName());
                mIotClient.setSessionKey(manager.getSessionKey());
                mIotClient.setDeviceId(manager.getDeviceId());
            }
        }

        mIotClient.setCallback(callback);

        SeatSnInfoParams params = new SeatSnInfoParams();
        params.sn = sn;
        mIotClient.sendWithCallback("/seat/useLicense", params, false);
    }

    public void getSeatModel(Context context, String sn, IotHttpClient.RequestCallback callback) {
        if (mIotClient == null) {
            mIotClient = new IotClient(context, "");
            mIotClient.setShowErrorTips(false);
        }

        AccountManager manager = AccountManager.getInstance();
        if (manager != null) {
            mIotClient.setUserName(manager.getUserName());
            mIotClient.setSessionKey(manager.getSessionKey());
            mIotClient.setDeviceId(manager.getDeviceId());
        }

        mIotClient.setCallback(callback);

        SeatSnInfoParams params = new SeatSnInfoParams();
        params.sn = sn;
        mIotClient.sendWithCallback("/seat/snInfo", params, true);
    }

    public void bindSeat(Context context, BindRecordInfoUtils.BindRecordInfo info, IotHttpClient.RequestCallback callback) {
        // International builds build a bound-record entry from the bind info, save it into the
        // local camera list and report onSuccess with no results, so no server call is made.
        if (CommonUtils.isInternational(context)) {
            BindedRecordList.BindedRecord bindedInfo = new BindedRecordList.BindedRecord();
            bindedInfo.categoryCustom = 1;
            bindedInfo.devType = CameraModel.DEV_TYPE_NORMAL;
            // The sn doubles as the displayed title.
            bindedInfo.title = info.sn;
            bindedInfo.sn = info.sn;
            bindedInfo.mac = info.mac;
            bindedInfo.hardware = info.model;
            bindedInfo.nameCustom = info.ssid;
            bindedInfo.extend = info.extend;
            // The ssid is the preferred custom name; when it is empty, a name derived from the mac
            // by KidseatCommonUtils is used.
            if (TextUtils.isEmpty(bindedInfo.nameCustom)) {
                bindedInfo.nameCustom = KidseatCommonUtils.getKidseatName(context, info.mac);
            }

            AppLog.warn(TAG, "bindSeat info = " + info);
            AppLog.warn(TAG, "bindSeat bindedInfo = " + bindedInfo);

            MyCameraList.getInstance(context).saveBindedCameras(context, "", bindedInfo);

            if (callback != null) {
                callback.onSuccess();
            }

        } else {
            if (mIotClient == null) {
                mIotClient = new IotClient(context, "");
                mIotClient.setShowErrorTips(false);
            }

            // Declared final so the anonymous callback below can read the same credentials when it
            // reloads the bound list.
            final AccountManager manager = AccountManager.getInstance();
            if (manager != null) {
                mIotClient.setUserName(manager.getUserName());
                mIotClient.setSessionKey(manager.getSessionKey());
                mIotClient.setDeviceId(manager.getDeviceId());
            }

            // Once bound, the seat is kept as the account's cloud list gives it (kept at once
            // above in international builds); the callback hears how that list was loaded.
            mIotClient.setCallback(new IotHttpClient.RequestCallback() {
                @Override
                public void onSuccess(Object... results) {
                    IotHttpClient.getBindedRecordList(context, manager.getUserName(), manager.getSessionKey(), callback);
                }

                @Override
                public void onFail(int code, String msg) {
                    // A failed bind is passed straight to the caller; a null caller callback means
                    // failures are dropped.
                    if (callback != null) {
                        callback.onFail(code, msg);
                    }
                }
            });

            // The bind result arrives at the wrapper callback installed just above, not at the
            // caller's callback directly.
            mIotClient.bindRecord(info);
        }
    }

    /**
     * Does nothing when no request method has run yet, because the client is only created on first
     * use.
     */
    public void destroy() {
        if(mIotClient != null) {
            mIotClient.release();
        }
    }

    /**
     * Static and independent of the shared IotClient: each call builds a new
     * KidseatMusicListGetter2 with a cookie derived from the current session key.
     */
    public static void getKidseatMusicList(Context context, String sn, String mac, String fwVersion, IotHttpClient.RequestCallback callback) {
        AppLog.warn(TAG, "1011getKidseatMusicList sn = " + sn + " mac = " + mac + " fwVsersion = " + fwVersion);

        // Null sn, mac or firmware version become empty strings so every query parameter sent is a
        // non-null string.
        if(sn == null) {
            sn = "";
        }

        if(mac == null) {
            mac = "";
        }

        if(fwVersion == null) {
            fwVersion = "";
        }

        AccountManager account = AccountManager.getInstance();
        // With no AccountManager instance, an empty session key is used to build the cookie.
        String fullCookie = IotHttpClient.getFullCookie(context, account != null ? account.getSessionKey() : "");

        KidseatMusicListGetter2 musicListGetter = new KidseatMusicListGetter2(context, fullCookie);
        musicListGetter.getKidseatMusicList(sn, mac, fwVersion, callback);
    }
}
