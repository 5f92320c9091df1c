/*
 * Full-screen connecting dialog that, once created, scans for one seat by MAC, connects over BLE,
 * then runs a license check and device activation before opening the seat main screen. The scan
 * callback starts the GATT connection and registers a token listener. A new token leads to
 * onGetSnSucess and the license check, an allowed licence leads to activation, and successful
 * activation launches KidSeatMainActivity. No match by the end of the scan, a GATT connect failure
 * or an activation failure goes through handleConnectFail, which may toast and then dismisses. A
 * refused licence exits instead.
 */
package com.qihoo.seat.childseatlib.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.qihoo.dr.pojo.CameraModel;
import com.qihoo.dr.pojo.MyCameraList;
import com.qihoo.dr.utils.KidseatCommonUtils;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.seat.childseatlib.R;
import com.qihoo.seat.childseatlib.manager.CheckUseLicenseHelper;
import com.qihoo.seat.childseatlib.manager.DeviceActiveHelper;
import com.qihoo.seat.childseatlib.manager.KidSeatConfigManager;
import com.qihoo.seat.childseatlib.manager.SeatBleControlManager;
import com.qihoo.seat.childseatlib.ui.activity.KidSeatDisconnectActivity;
import com.qihoo.seat.childseatlib.ui.activity.KidSeatMainActivity;
import com.qihoo.seat.childseatlib.utils.KidSeatUtils;

import java.util.List;

/**
 * 连接儿童座椅界面
 */
public class KidSeatConnectSeatDialog extends Dialog {

    private static final String TAG = "KidSeatConnectSeatDialog";
    private CheckUseLicenseHelper mCheckUseLicenseHelper;
    private DeviceActiveHelper mDeviceActiveHelper;
    private KidSeatConfigManager mKidSeatConfigManager;
    private SeatBleControlManager mSeatBleControlManager;
    private Context mContext;
    private ImageView loading;
    private View mView;
    private String sn;
    private BleDevice mBleDevice = null;

    /**
     * Set true only when a matching seat is seen during the scan, and reset at the start of each
     * connectBleDevice; onScanFinished reads it to decide whether the attempt failed.
     */
    private boolean hasConnected = false;
    private BleGattCallback bleGattCallback;

    /**
     * Only stores its arguments; the whole connect flow starts in onCreate, the first time the
     * dialog is shown.
     */
    public KidSeatConnectSeatDialog(Context context, BleDevice bleDevice, String sn) {
        super(context, R.style.fullscreen_dialog);
        this.mContext = context;
        this.sn = sn;
        this.mBleDevice = bleDevice;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        init();
    }

    private void init() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_seat_connecting, null);
        initManager();
        setContentView(mView);
        initView();
        initGif();
        // The GATT callback must exist before scanning starts, because the scan callback passes
        // bleGattCallback straight into connectBleDevice.
        initBleGattCallback();
        connectBleDevice(mBleDevice);
    }

    private void initGif() {
        try {
            // Any failure loading the animation is only logged; the dialog keeps working without
            // it.
            Glide.with(mContext).load(R.drawable.seat_connect_loading).diskCacheStrategy(DiskCacheStrategy.ALL).into(loading);
        } catch (Throwable throwable) {
            AppLog.warnWithTrace(TAG, "initGif", throwable);
        }
    }

    private void initView() {
        loading = (ImageView) findViewById(R.id.iv_seat_connect_loading);
        Window dialogWindow = getWindow();
        WindowManager windowManager = ((Activity) mContext).getWindowManager();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        //宽度为屏幕的60%
        Display defaultDisplay = windowManager.getDefaultDisplay();
        // Width is 60% and height 25% of the display width, e.g. 1920 px gives 1152 x 480.
        lp.width = (int) (defaultDisplay.getWidth() * 0.6);
        lp.height = (int) (defaultDisplay.getWidth() * 0.25);
        dialogWindow.setAttributes(lp);
    }

    private void initManager() {
        mKidSeatConfigManager = KidSeatConfigManager.getInstance(mContext);
        mSeatBleControlManager = SeatBleControlManager.getInstance(mContext);
    }

    private void connectBleDevice(final BleDevice bleDevice) {
        hasConnected = false;
        SeatBleControlManager.getInstance(mContext).searchBLETargetDevice(bleDevice.getMac(), new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
            }

            @Override
            public void onScanning(BleDevice result) {
                // Each filter returns early, so only a result with a non-null seat name and a MAC
                // equal, ignoring case, to the target's MAC goes on to connect.
                if (result.getName() == null) {
                    return;
                }

                if (!SeatBleControlManager.is360KidseatName(result.getName())) {
                    return;
                }

                if (result.getMac() == null) {
                    return;
                }

                if (!result.getMac().equalsIgnoreCase(bleDevice.getMac())) {
                    return;
                }

                AppLog.warn(TAG, "onScanning found!");
                //发现可用的车机蓝牙后才设置hasConnect为true。
                //如果没找到可用的车机蓝牙，走到onScanFinish中，去提示连接失败
                hasConnected = true;

                // The token listener passes the original bleDevice's MAC on, which the check above
                // has shown equals the result's MAC apart from case.
                SeatBleControlManager.getInstance(mContext).connectBleDevice(result, bleGattCallback);
                SeatBleControlManager.getInstance(mContext).setNewTokenReceivedListener(new SeatBleControlManager.NewTokenReceivedListener() {
                    @Override
                    public void onNewTokenReceived() {
                        onGetSnSucess(bleDevice.getMac(), bleDevice);
                    }
                });
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                AppLog.warn(TAG, "onScanFinished scanResultList = " + scanResultList);
                // The scan ended without any matching device, so the attempt is reported as
                // failed.
                if (!hasConnected) {
                    handleConnectFail();
                }
            }
        });
    }

    private void onGetSnSucess(String mac, final BleDevice bleDevice) {
        CameraModel cameraModel = MyCameraList.getInstance(mContext).findCameraModelByMac(mac);
        AppLog.warn(TAG, "onGetSnSucess cameraModel = " + cameraModel);
        // If no camera model matches the MAC, this returns without dismissing, and the dialog
        // stays open with no further step.
        if (cameraModel == null) {
            return;
        }

        // This local sn shadows the field. The license check uses the camera model's sn, while
        // startSeatMainView sends the sn given to the constructor.
        String sn = cameraModel.getSn();
        // Any earlier helper is destroyed before a new one is made, so only one license check is
        // live at a time.
        if (mCheckUseLicenseHelper != null) {
            mCheckUseLicenseHelper.onDestroy();
        }
        mCheckUseLicenseHelper = new CheckUseLicenseHelper(mContext);
        mCheckUseLicenseHelper.check(sn, new CheckUseLicenseHelper.Callback() {
            @Override
            public void onAllow() {
                activeDevice(bleDevice);
            }

            @Override
            public void onNotAllow() {
                exit();
            }
        });
    }

    private void exit() {
        // Tears down the BLE manager singleton before dismissing. The hosting activity is finished
        // only when it is a KidSeatDisconnectActivity, and any exception is logged.
        SeatBleControlManager.destroy(mContext);
        try {
            dismiss();
            if (mContext instanceof KidSeatDisconnectActivity) {
                ((Activity)mContext).finish();
            }
        } catch (Throwable throwable) {
            AppLog.warnWithTrace(TAG, "exit", throwable);
        }
    }

    private void activeDevice(final BleDevice bleDevice) {
        if (mDeviceActiveHelper != null) {
            mDeviceActiveHelper.destroy();
        }
        mDeviceActiveHelper = new DeviceActiveHelper(mContext);
        mDeviceActiveHelper.activeDevice(new SeatBleControlManager.ActiveListener() {
            @Override
            public void onSuccess() {
                // The order is: launch the main screen, close this dialog, then sync the seat's
                // info using its MAC and stored name.
                startSeatMainView(bleDevice);
                KidSeatConnectSeatDialog.this.dismiss();
                KidSeatUtils.syncKidSeatInfoWhenReconnect(mContext, bleDevice.getMac(),
                        KidseatCommonUtils.getKidseatName(mContext, bleDevice.getMac()));
            }

            @Override
            public void onFailed() {
                handleConnectFail();
            }
        });
    }

    @Override
    public void dismiss() {
        // Every dismissal, including those from handleConnectFail and exit, also releases
        // whichever helpers exist.
        super.dismiss();
        if (mDeviceActiveHelper != null) {
            mDeviceActiveHelper.destroy();
        }
        if (mCheckUseLicenseHelper != null) {
            mCheckUseLicenseHelper.onDestroy();
        }
    }

    private void initBleGattCallback() {
        bleGattCallback = new BleGattCallback() {
            @Override
            public void onStartConnect() {
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                handleConnectFail();
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // A successful connect only records the device and GATT in the manager; the flow
                // continues when the manager reports a new token.
                SeatBleControlManager.getInstance(mContext).setBleConnectSuccessValue(bleDevice, gatt);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
            }
        };
    }

    private void handleConnectFail() {
        // The toast appears only while the dialog is visible, but dismiss runs either way.
        if (this.isShowing()) {
            Toast.makeText(mContext, R.string.kid_connect_faild, Toast.LENGTH_SHORT).show();
        }
        dismiss();
    }


    private void startSeatMainView(final BleDevice bleDevice) {

        Intent kidSeatMainActivity = new Intent(mContext, KidSeatMainActivity.class);
        // The extra carries the sn given to the constructor.
        kidSeatMainActivity.putExtra("sn", sn);
        mContext.startActivity(kidSeatMainActivity);
    }
}
