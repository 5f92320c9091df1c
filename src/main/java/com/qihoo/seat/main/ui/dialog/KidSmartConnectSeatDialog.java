/*
 * Shows a centred loading dialog while it finds and connects to one bound seat over BLE, starting
 * as soon as the dialog is created. A targeted scan looks for the item's MAC. The first result
 * whose name passes the kid-seat check and whose MAC matches is connected, and a 10-second
 * watchdog is armed that, while the dialog is still showing, cancels scanning, disconnects, runs a
 * full scan and then retries. Once the manager reports a new token, the serial is looked up by
 * MAC, the usage license is checked and the device is activated. Success opens the seat main
 * activity and dismisses; failures show a toast and dismiss. The hasConnected flag and a
 * main-looper handler are the shared state, and dismiss clears the watchdog and the helpers.
 */
package com.qihoo.seat.main.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.qihoo.dr.pojo.CameraModel;
import com.qihoo.dr.pojo.MyCameraList;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.KidseatCommonUtils;
import com.qihoo.seat.R;
import com.qihoo.seat.childseatlib.manager.CheckUseLicenseHelper;
import com.qihoo.seat.childseatlib.manager.DeviceActiveHelper;
import com.qihoo.seat.childseatlib.manager.KidSeatConfigManager;
import com.qihoo.seat.childseatlib.manager.SeatBleControlManager;
import com.qihoo.seat.childseatlib.ui.activity.KidSeatMainActivity;
import com.qihoo.seat.childseatlib.utils.KidSeatUtils;
import com.qihoo.seat.main.parser.bound.BoundDeviceItem;

import java.util.List;

public class KidSmartConnectSeatDialog extends Dialog {

    private final static String TAG = "KidSmartConnectSeatDialog";
    private Context mContext;
    private View mView;
    private LinearLayout root;
    private KidSeatConfigManager mKidSeatConfigManager;
    private SeatBleControlManager mSeatBleControlManager;
    private BleGattCallback bleGattCallback;
    private ImageView loading;
    private TextView tvSeatloading;
    /**
     * Kept for the whole dialog lifetime because both the first attempt and every watchdog rescan
     * reconnect to this same item.
     */
    private BoundDeviceItem mBoundDeviceItem = null;
    private CheckUseLicenseHelper mCheckUseLicenseHelper;
    private DeviceActiveHelper mDeviceActiveHelper;

    /**
     * The constructor only stores its arguments; no views are built and no Bluetooth work starts
     * until onCreate.
     */
    public KidSmartConnectSeatDialog(Context context, BoundDeviceItem boundDeviceItem) {
        super(context, R.style.fullscreen_dialog);
        this.mContext = context;
        this.mBoundDeviceItem = boundDeviceItem;
    }

    /**
     * Order matters: the content view must be set before initView looks up children, and the GATT
     * callback must exist before connectBleDevice hands it to the manager.
     */
    private void init() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_seat_connect, null);
        initManager();
        setContentView(mView);
        initView();
        initBleGattCallback();
        connectBleDevice(mBoundDeviceItem);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initGif();
    }

    /**
     * Reached from the success, failure and not-allowed paths. The helpers are null-checked
     * because any of them may not have been created yet, and removing the watchdog stops a pending
     * rescan from firing afterwards.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        removeRescanRunable();
        if (mDeviceActiveHelper != null) {
            mDeviceActiveHelper.destroy();
        }
        if (mCheckUseLicenseHelper != null) {
            mCheckUseLicenseHelper.onDestroy();
        }
    }

    /**
     * A failed image load is only logged; the connecting text is still set and made visible.
     */
    private void initGif() {
        try {
            Glide.with(mContext).load(R.drawable.seat_connect_loading).diskCacheStrategy(DiskCacheStrategy.ALL).into(loading);
        } catch (Throwable throwable) {
            AppLog.warnWithTrace(TAG, "initGif", throwable);
        }
        tvSeatloading.setText(R.string.seat_is_connecting_loading);
        tvSeatloading.setVisibility(View.VISIBLE);
    }

    /**
     * Sizes the window from the display width. For example, a width of 1080 gives 648 × 270. The
     * context is cast to Activity, so the dialog must be built with an Activity context.
     */
    private void initView() {
        loading = findViewById(R.id.iv_seat_connect_loading);
        tvSeatloading = findViewById(R.id.tv_seat_is_connecting_loading);
        Window dialogWindow = getWindow();
        WindowManager windowManager = ((Activity) mContext).getWindowManager();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        Display d = windowManager.getDefaultDisplay();
        lp.width = (int) (d.getWidth() * 0.6);
        lp.height = (int) (d.getWidth() * 0.25); // 设置属性
        dialogWindow.setAttributes(lp);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    private void initManager() {
        mKidSeatConfigManager = KidSeatConfigManager.getInstance(mContext);
        mSeatBleControlManager = SeatBleControlManager.getInstance(mContext);
    }


    /**
     * The scan results are ignored; when the full scan ends, the targeted connect attempt simply
     * runs again for the same item.
     */
    private void scanSeat() {
        SeatBleControlManager.getInstance(mContext).searchBLEDevice(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {

            }

            @Override
            public void onScanning(BleDevice bleDevice) {

            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                AppLog.warn(TAG, "scanSeat onScanFinished");
                connectBleDevice(mBoundDeviceItem);
            }
        });
    }

    /**
     * Cancelling the scan and dropping any connection first keeps the new scan from overlapping
     * the attempt that timed out.
     */
    private void startRescanBle() {
        AppLog.warn(TAG, "startRescanBle");
        SeatBleControlManager.getInstance(mContext).cancelScan();
        SeatBleControlManager.getInstance(mContext).disconnectBleDevice();
        scanSeat();
    }

    /**
     * Bound to the main looper, so the watchdog runs on the UI thread where isShowing and dismiss
     * are called.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable rescanBleRunnable = new Runnable() {

        @Override
        public void run() {
            AppLog.warn(TAG, "rescanBleRunnable run");
            if (!isShowing()) {//如果已经dismiss了，直接return
                return;
            }

            startRescanBle();

        }
    };

    private void removeRescanRunable() {
        mHandler.removeCallbacks(rescanBleRunnable);
    }

    /**
     * Reset at the start of every attempt and set on a match, so onScanFinished can tell whether
     * this scan found the seat.
     */
    private boolean hasConnected = false;

    private void connectBleDevice(final BoundDeviceItem item) {
        hasConnected = false;
        SeatBleControlManager.getInstance(mContext).searchBLETargetDevice(item.mac, new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {

            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                AppLog.warn(TAG, "onScanning bleDevice = " + bleDevice + " item = " + item);
                if (bleDevice != null) {
                    AppLog.warn(TAG, "onScanning bleDevice.getName = " + bleDevice.getName());
                    AppLog.warn(TAG, "onScanning bleDevice.getMac = " + bleDevice.getMac());
                }
                // A result must pass the kid-seat name check and match the bound MAC, compared
                // without case, so "aa:bb" matches "AA:BB".
                if (bleDevice.getName() != null && SeatBleControlManager.is360KidseatName(bleDevice.getName())) { //如果是kidseat
                    if (bleDevice.getMac() != null && bleDevice.getMac().equalsIgnoreCase(item.getMac())) {
                        AppLog.warn(TAG, "onScanning found!");
                        hasConnected = true;
                        SeatBleControlManager.getInstance(mContext).connectBleDevice(bleDevice, bleGattCallback);
                        // The watchdog is removed before it is posted so that at most one is
                        // pending. It fires after 10000 ms unless a connect success or failure
                        // removes it first.
                        removeRescanRunable();
                        mHandler.postDelayed(rescanBleRunnable, 10000);
                        // The listener is replaced on each match. The token event starts the
                        // serial lookup and license flow for this item.
                        SeatBleControlManager.getInstance(mContext).setNewTokenReceivedListener(new SeatBleControlManager.NewTokenReceivedListener() {
                            @Override
                            public void onNewTokenReceived() {
                                onGetSnSucess(item.getMac(), item);
                            }
                        });
                    }
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                AppLog.warn(TAG, "onScanFinished scanResultList = " + scanResultList + " hasConnected = " + hasConnected);
                if (!hasConnected) {
                    handleConnectFail();
                }
            }
        });
    }

    /**
     * The serial comes from the camera list entry found by MAC, not from the bound item. When no
     * entry exists, the method returns without checking the license or activating.
     */
    private void onGetSnSucess(String mac, BoundDeviceItem item) {
        CameraModel cameraModel = MyCameraList.getInstance(mContext).findCameraModelByMac(mac);
        AppLog.warn(TAG, "onGetSnSucess cameraModel = " + cameraModel);
        if (cameraModel == null) {
            return;
        }
        String sn = cameraModel.getSn();
        // Any earlier license helper is destroyed before a new one is made, so only the latest
        // check can call back.
        if (mCheckUseLicenseHelper != null) {
            mCheckUseLicenseHelper.onDestroy();
        }
        mCheckUseLicenseHelper = new CheckUseLicenseHelper(mContext);
        mCheckUseLicenseHelper.check(sn, new CheckUseLicenseHelper.Callback() {
            @Override
            public void onAllow() {
                activeDevice(item);
            }

            @Override
            public void onNotAllow() {
                exit();
            }
        });
    }

    /**
     * Tears down the shared BLE manager before closing; an exception from dismiss is logged
     * instead of thrown.
     */
    private void exit() {
        SeatBleControlManager.destroy(mContext);
        try {
            dismiss();
        } catch (Throwable throwable) {
            AppLog.warnWithTrace(TAG, "exit", throwable);
        }
    }

    /**
     * Like the license helper, an earlier activation helper is destroyed first so that a retried
     * match leaves only one activation running.
     */
    private void activeDevice(final BoundDeviceItem item) {
        if (mDeviceActiveHelper != null) {
            mDeviceActiveHelper.destroy();
        }
        mDeviceActiveHelper = new DeviceActiveHelper(mContext);
        mDeviceActiveHelper.activeDevice(new SeatBleControlManager.ActiveListener() {

            @Override
            public void onSuccess() {
                // The main activity is started before the dialog closes, and seat info is then
                // synced using the MAC and the locally known seat name.
                startSeatMainView(item);
                dismiss();
                KidSeatUtils.syncKidSeatInfoWhenReconnect(mContext, item.getMac(),
                        KidseatCommonUtils.getKidseatName(mContext, item.getMac()));
            }

            @Override
            public void onFailed() {
                handleConnectFail();
            }
        });
    }

    /**
     * A connection failure ends the attempt with a toast and dismiss. A success cancels the
     * watchdog and stores the device and GATT in the manager, which the token listener relies on.
     */
    private void initBleGattCallback() {
        bleGattCallback = new BleGattCallback() {
            @Override
            public void onStartConnect() {

            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                AppLog.warn(TAG, "initBleGattCallback onConnectFail");
                handleConnectFail();
                removeRescanRunable();
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                AppLog.warn(TAG, "initBleGattCallback onConnectSuccess");
                removeRescanRunable();
                SeatBleControlManager.getInstance(mContext).setBleConnectSuccessValue(bleDevice, gatt);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                AppLog.warn(TAG, "initBleGattCallback onDisConnected");
            }
        };
    }

    /**
     * The toast appears only while the dialog is visible, so repeated failures after closing stay
     * silent. dismiss still runs every time.
     */
    private void handleConnectFail() {
        AppLog.warn(TAG, "handleConnectFail");
        if (isShowing()) {
            AppLog.warn(TAG, "handleConnectFail isShowing()");
            Toast.makeText(mContext, R.string.kid_connect_faild, Toast.LENGTH_SHORT).show();
        }
        dismiss();
    }

    /**
     * The extras use the same keys as the adapter's launcher: "sn", "admin" and "story_title".
     */
    private void startSeatMainView(BoundDeviceItem deviceItem) {
        String sn = deviceItem.getSn();
        Intent intent = new Intent(mContext, KidSeatMainActivity.class);
        intent.putExtra("sn", sn);
        intent.putExtra("admin", deviceItem.getAdmin());
        intent.putExtra("story_title", deviceItem.getDeviceTitle());
        mContext.startActivity(intent);
        KidseatCommonUtils.reconnectKidseat(mContext, sn, deviceItem.getMac(), deviceItem.getDeviceTitle());
    }

}
