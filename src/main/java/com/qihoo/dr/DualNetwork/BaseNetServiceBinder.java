/*
 * Service-side implementation of IBaseNetServiceBinder that adapts each incoming call to the
 * owning BaseNetService. Each request wraps the client's remote callback in a
 * CommonHttpClient.RequestCallback and casts the success object to Bitmap or String before
 * forwarding it. Anything thrown while calling back, such as a RemoteException after the client
 * process dies, is logged and dropped so it never reaches the service's loaders.
 */
package com.qihoo.dr.DualNetwork;

import android.graphics.Bitmap;
import android.os.RemoteException;

import com.qihoo.dr.pojo.VideoInfo;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonHttpClient;

import java.util.Map;

public class BaseNetServiceBinder extends IBaseNetServiceBinder.Stub {

    private BaseNetService service;

    public BaseNetServiceBinder(BaseNetService service) {
        this.service = service;
    }

    @Override
    public void loadBitmapFromNet(String url, Map params, final IBitmapNetCallback callback) throws RemoteException {
        // Without a service the request is dropped and the callback never fires.
        if (service != null) {
            service.loadBitmapFromNet(url, params, new CommonHttpClient.RequestCallback() {
                @Override
                public void onSuccess(Object obj) {
                    if (callback != null) {
                        try {
                            // The file path is always sent as null; clients get only the Bitmap.
                            callback.onSuccess((Bitmap) obj, null);
                        } catch (Throwable e) {
                            AppLog.warnWithTrace("BaseNetServiceBinder", "onSuccess", e);
                        }
                    }
                }

                @Override
                public void onFailure(int reason, String reasonDes) {
                    if (callback != null) {
                        try {
                            // For bitmaps this is reason -1 with an empty description.
                            callback.onFail(reason, reasonDes);
                        } catch (Throwable e) {
                            AppLog.warnWithTrace("BaseNetServiceBinder", "onFail", e);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void loadDataFromNet(String url, Map params, final INetCallback callback) throws RemoteException {
        if (service != null) {
            service.loadDataFromNet(url, params, new CommonHttpClient.RequestCallback() {
                @Override
                public void onSuccess(Object obj) {
                    if (callback != null) {
                        try {
                            // A non-String result would throw ClassCastException inside this try
                            // and be logged.
                            callback.onSuccess((String) obj);
                        } catch (Throwable e) {
                            AppLog.warnWithTrace("BaseNetServiceBinder", "onSuccess", e);
                        }
                    }
                }

                @Override
                public void onFailure(int reason, String reasonDes) {
                    if (callback != null) {
                        try {
                            callback.onFail(reason, reasonDes);
                        } catch (Throwable e) {
                            AppLog.warnWithTrace("BaseNetServiceBinder", "onFail", e);
                        }
                    }
                }
            });
        }
    }

    @Override
    public VideoInfo getCarEmergencyVideoList(String videoType, int page, int pageSize) throws RemoteException {
        if (service != null) {
            // The proxy call is synchronous, so the client blocks until the camera query returns
            // or fails.
            return service.getCarEmergencyVideoList(videoType, page, pageSize);
        }
        return null;
    }
}
