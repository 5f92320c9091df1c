/*
 * Binds an Android service of the class given to the constructor and hands out its
 * IBaseNetServiceBinder once the connection is up. connect starts a bind only while no binder is
 * held, storing the two callbacks so the ServiceConnection can run the success one on connect, and
 * bindCellularService can run the failure one when bindService returns false or throws. Each
 * stored callback runs at most once and is then cleared. release unbinds and drops the binder and
 * the failure callback.
 */
package com.qihoo.dr.DualNetwork;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.qihoo.dr.utils.AppLog;

/**
 * <p>
 * 连接多网服务的封装，bindService 和 unbindService 需成对调用。
 */

public class NetServiceHelper {
    public static final Class<?> MainProcessServiceClass = MainProcessNetService.class;
    public static final Class<?> CellularServiceClass = CellularTransportNetService.class;

    private IBaseNetServiceBinder netService;
    private Context context;
    private Class<?> serviceClass;
    private Runnable onConnectedCallback;
    private Runnable onFailedCallback;
    // 创建服务连接的回调
    private ServiceConnection connection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            AppLog.warn("NetServiceHelper", "bindCellularTransportNetServiceIfNeed onServiceConnected");
            // Converts the raw IBinder into the AIDL interface; getService returns null until this
            // runs.
            netService = IBaseNetServiceBinder.Stub.asInterface(service);
            runOnConnected();
        }

        public void onServiceDisconnected(ComponentName className) {
            AppLog.warn("NetServiceHelper", "bindCellularTransportNetServiceIfNeed onServiceDisconnected");
            // Dropping the binder makes the next connect bind again instead of running its
            // callback at once.
            netService = null;
        }

    };

    public NetServiceHelper(Context context, Class<?> serviceClass) {
        this.context = context;
        this.serviceClass = serviceClass;
    }

    private Context getContext() {
        return context;
    }

    public void release() {
        unbindCellularService();
        connection = null;
        netService = null;
        onFailedCallback = null;
    }

    /**
     * 解绑网络服务。
     */
    private void unbindCellularService() {
        try {
            getContext().unbindService(connection);
        } catch (Throwable e) {
            AppLog.warnWithTrace("NetServiceHelper", "unbindCellularTransportNetService", e);
        }
    }

    /**
     * 绑定网络服务，绑定出错时执行失败回调。
     */
    private void bindCellularService() {
        try {
            Intent servIntent = new Intent(getContext(), serviceClass);
            // bindService returns false when the service cannot be bound, and onServiceConnected
            // never fires then, so the failure callback is the caller's only signal.
            if (!getContext().bindService(servIntent, connection, Context.BIND_AUTO_CREATE)) {
                runOnFailed();
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace("NetServiceHelper", "bindCellularTransportNetService", e);
            runOnFailed();
        }
    }

    public void connect(Runnable connected, Runnable failed) {
        if (null == netService) {
            onConnectedCallback = connected;
            onFailedCallback = failed;
            bindCellularService();
            return;
        }
        // Already bound: the success callback runs synchronously and the failure callback is
        // neither stored nor run.
        if (null != connected) connected.run();
    }

    private void runOnConnected() {
        if (null != onConnectedCallback) {
            onConnectedCallback.run();
            onConnectedCallback = null;
        }
    }

    private void runOnFailed() {
        if (null != onFailedCallback) {
            onFailedCallback.run();
            onFailedCallback = null;
        }
    }

    public IBaseNetServiceBinder getService() {
        return netService;
    }
}
