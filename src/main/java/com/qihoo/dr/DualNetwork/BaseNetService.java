/*
 * Abstract bound service behind IBaseNetServiceBinder. onBind hands every client the same
 * BaseNetServiceBinder, which forwards each remote call to a public method here. Those methods
 * fetch an image through FrescoUtils, run a string HTTP request through CommonHttpClient, or query
 * the connected camera for a page of emergency videos. The first two report through a
 * CommonHttpClient.RequestCallback and the third returns its result directly. Subclasses set up
 * the process network; CellularTransportNetService adds a cellular network binding.
 */
package com.qihoo.dr.DualNetwork;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.qihoo.drive.BanmaClient;
import com.qihoo.drive.DrApplication;
import com.qihoo.drive.R;
import com.qihoo.dr.pojo.VideoInfo;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonHttpClient;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.fresco.FrescoUtils;
import com.qihoo.dr.utils.fresco.LoadCallback;

import java.util.Map;

public abstract class BaseNetService extends Service {

    /**
     * Created with the service and holding a reference to it, so binder calls reach these methods.
     */
    private Binder binder = new BaseNetServiceBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The callback gets the Bitmap on success and onFailure(-1, "") on failure; a null callback drops
     * the result.
     */
    public void loadBitmapFromNet(String url, final Object obj, final CommonHttpClient.RequestCallback callback) {
        // Only onResult and onFailure reach the caller; start and progress events are just logged.
        FrescoUtils.loadImage(this, url, new LoadCallback() {
            @Override
            public void onStart() {
                AppLog.warn("BaseNetService", "loadBitmapFromNet onDownloadStart");
            }

            @Override
            public void onResult(Bitmap bitmap) {
                AppLog.warn("BaseNetService", "loadBitmapFromNet onDownloadSuccess");
                if (callback != null) {
                    callback.onSuccess(bitmap);
                }
            }

            @Override
            public void onProgress(float progress) {
                AppLog.warn("BaseNetService", "loadBitmapFromNet onProgressUpdate progress = " + progress);
            }

            @Override
            public void onFailure() {
                AppLog.warn("BaseNetService", "loadBitmapFromNet onDownloadFail");
                if (callback != null) {
                    callback.onFailure(-1, "");
                }
            }
        });
    }

    public void loadDataFromNet(String url, Map params, CommonHttpClient.RequestCallback callback) {
        // StringResponseTransformer makes the success object a String, which BaseNetServiceBinder
        // casts before forwarding.
        CommonHttpClient.startRequest(this, url, params, new CommonHttpClient.StringResponseTransformer(), callback);
    }

    /**
     * Returns null with a toast in two cases, no connected camera or a failed query, so callers
     * cannot tell them apart by the result.
     */
    public VideoInfo getCarEmergencyVideoList(String videoType, int page, int pageSize) throws RemoteException {
        VideoInfo videoInfo = null;
        BanmaClient cameraSession = DrApplication.getInstance().getCameraSession();
        if (cameraSession != null && cameraSession.isConnected()) {
            AppLog.warn("BaseNetService", "getCarEmergencyVideoList onProcess start");
            // Timing covers only the connector call, failed ones included.
            long start = System.currentTimeMillis();
            try {
                videoInfo = cameraSession.getConnector().getEventVideoList(videoType, page, pageSize);
                AppLog.info("BaseNetService", "getCarEmergencyVideoList videoInfo=" + videoInfo);
            } catch (Throwable e) {
                AppLog.warnWithTrace("BaseNetService", "getCarEmergencyVideoList", e);
                // Any Throwable is swallowed; videoInfo stays null and the method still returns
                // normally.
                ToastUtil.showToastById(DrApplication.getInstance(), R.string.local_drving_track_load_faild);
            }
            long duration = System.currentTimeMillis() - start;
            AppLog.warn("BaseNetService", "getCarEmergencyVideoList end duration = " + duration);
            return videoInfo;
        }
        ToastUtil.showToastById(DrApplication.getInstance(), R.string.ID_not_connect_camera_yet);
        return null;
    }

}
