/*
 * Keeps the Application and its context in static fields and sets up the BLE manager and other SDK
 * parts around them. init must run first: it stores the Application, registers lifecycle callbacks
 * that count started activities and configures BLE. onCreate then uses getInstance, which is null
 * until init has run, for the debug setup, SdkManager with a DefaultModule, BLE again and the QDas
 * manager.
 */
package com.qihoo.seat.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.sdk.core.SdkManager;
import com.sdk.core.module.impl.DefaultModule;
import com.clj.fastble.BleManager;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.seat.kidutilslib.manager.KidSmartQDasManager;
import com.qihoo.seat.kidutilslib.utils.DebugUtil;

public class KitSmartApplication {
    private static final String TAG = "KitSmartApplication";

    public static  boolean isUserCheckUpdate = false;

    private static Application instance;

    public static Context appContext;

    public void init(Application application){
        instance = application;
        appContext = instance.getApplicationContext();
        // The count goes up on each start and down on each stop; e.g. A starts (1), B starts (2),
        // A stops (1), so isRunForeground still returns true.
        instance.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                activityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        initBle();
    }

    public void onCreate() {
        initLog();
        SdkManager.init(getInstance());
        SdkManager.getInstance()
                .register(new DefaultModule());
        // initBle also runs at the end of init, so calling both methods configures BleManager
        // twice.
        initBle();
        initQDas();
    }

    private void initBle() {
        AppLog.warn(TAG,"initBle");
        BleManager.getInstance().init(instance);
        // Up to 100 reconnect tries 5000 ms apart, writes split into 20-byte pieces, a 10000 ms
        // connect timeout and a 5000 ms timeout per operation; logging follows AppLog.isLoggable.
        BleManager.getInstance()
                .enableLog(AppLog.isLoggable())
                .setReConnectCount(100, 5000)
                .setSplitWriteNum(20)
                .setConnectOverTime(10000).setOperateTimeout(5000);
    }

    private void initQDas() {
        KidSmartQDasManager.init(getInstance());
    }

    private void initLog() {
        DebugUtil.isDebug(getInstance());
    }

    public static Context getContext() {
        return appContext;
    }

    public static Application getInstance() {
        return instance;
    }

    /**
     * Only the lifecycle callbacks registered in init change this value.
     */
    private static int activityCount = 0;

    /*
     * 判断app是否在前台运行
     */
    public static boolean isRunForeground() {
        return activityCount > 0;
    }




}
