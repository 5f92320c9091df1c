/*
 * A Bluetooth LE screen with two buttons: the search button asks the shared SeatBleControlManager
 * to scan, and the info button asks that manager for device info about the device it currently
 * holds. The class also has its own FastBle flow built from callback fields. That flow runs a scan
 * with a ten-second timeout and connects to every result whose name begins with
 * BLE_DEVICE_NAME_START. Once a device is connected, it enables notifications and writes a token
 * request built from the device MAC. initCallback must create the callback fields before that
 * flow's scan or connect calls use them.
 */
package com.qihoo.seat.childseatlib.ui.activity;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.seat.childseatlib.R;
import com.qihoo.seat.childseatlib.manager.SeatBleControlManager;
import com.qihoo.seat.childseatlib.utils.KidSeatCommandUtil;
import com.qihoo.seat.kidwidgetlib.base.StoryBaseActivity;

import java.util.List;
import java.util.UUID;

public class KidSeatSearchActivity extends StoryBaseActivity implements View.OnClickListener {

    private static final String TAG = "KidSeatSearchActivity";
    private Button search;
    private Button getInfo;
    private SeatBleControlManager seatBleControlManager;

    private List<BleDevice> bleDeviceList = null;

    /**
     * Service and characteristic UUIDs are passed as strings to the FastBle notify and write calls
     * here. The notify string equals the read string, so notifications use the same characteristic
     * as reads.
     */
    private String uuid_service = "01000100-0000-1000-8000-009078563412";
    private String uuid_characteristic_write = "03000300-0000-1000-8000-009278563412";
    private String uuid_characteristic_read = "02000200-0000-1000-8000-009178563412";
    private String uuid_characteristic_notify = "02000200-0000-1000-8000-009178563412";

    /**
     * Set in onConnectSuccess and read by openBleNotify; when several devices connect, it holds
     * whichever one reported success last.
     */
    private BleDevice currentBleDevice = null;
    /**
     * Prefix matched against advertised device names in onScanFinished to pick which results get a
     * connection.
     */
    private static final String BLE_DEVICE_NAME_START = "36:03:60";
    private static final String BLE_DEVICE_NAME = "360Child-Seat";

    private BleScanCallback bleScanCallback;
    private BleGattCallback bleGattCallback ;
    private BleWriteCallback bleWriteCallback;
    private BleWriteCallback bleGetTokenCallback;
    private BleReadCallback bleReadTokenCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seat_search_main);
        init();
    }

    private void init() {
        initManager();
        initView();
        addListener();
    }

    private void addListener() {
        search.setOnClickListener(this);
        getInfo.setOnClickListener(this);
    }

    private void initManager() {
        seatBleControlManager = SeatBleControlManager.getInstance(this);
    }

    private void initView() {
        search = (Button) findViewById(R.id.tv_search_bluetooth);
        getInfo = (Button) findViewById(R.id.tv_get_info_bluetooth);
    }

    /**
     * Builds every callback object the FastBle flow hands to the library. The scan and connect
     * paths read these fields, so this must run before searchBLEDevice or ConnectBleDevice.
     */
    private void initCallback() {
        initListScanCallback();
        initConnectCallback();
        initBleWriteCallback();
        initGetTokenCallback();
        initBleReadTokenCallback();
    }

    /**
     * Subscribes to the notify characteristic on currentBleDevice, so that field must already be
     * set; onConnectSuccess assigns it just before calling this.
     */
    private void openBleNotify() {
        BleManager.getInstance().notify(
                currentBleDevice,
                uuid_service,
                uuid_characteristic_notify,
                new BleNotifyCallback() {

                    @Override
                    public void onNotifySuccess() {

                    }

                    @Override
                    public void onNotifyFailure(final BleException exception) {

                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {

                    }
                });
    }


    private void initBleReadTokenCallback() {
        bleReadTokenCallback = new BleReadCallback() {


            @Override
            public void onReadSuccess(byte[] data) {

            }

            @Override
            public void onReadFailure(final BleException exception) {

            }
        };
    }

    private void initGetTokenCallback() {
        bleGetTokenCallback = new BleWriteCallback() {

            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {

            }

            @Override
            public void onWriteFailure(final BleException exception) {
            }
        };
    }

    private void initBleWriteCallback() {
        bleWriteCallback = new BleWriteCallback() {

            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
            }

            @Override
            public void onWriteFailure(final BleException exception) {

            }
        };
    }

    private void initConnectCallback() {
        bleGattCallback = new BleGattCallback() {
            @Override
            public void onStartConnect() {
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                getUUid(gatt);
                // Assigned before openBleNotify, because that method reads the field instead of
                // taking the device as an argument.
                currentBleDevice = bleDevice;
                openBleNotify();
                sendGetTokenCommand(currentBleDevice);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
            }
        };
    }

    private void getUUid(BluetoothGatt gatt) {
        List<BluetoothGattService> gattServices = gatt.getServices();
        for (BluetoothGattService gattService : gattServices) {
            UUID mServiceUuid = gattService.getUuid();
            for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
                UUID mUuid = gattCharacteristic.getUuid();
            }
        }
    }
    private void initListScanCallback() {
        bleScanCallback = new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {

            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                super.onLeScan(bleDevice);
            }

            @Override
            public void onScanning(BleDevice result) {

            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // Runs once the scan ends, after the ten-second timeout set in initBleScan, with
                // every device seen. Each match starts its own connect, and all of them share
                // bleGattCallback.
                for (int i = 0; i < scanResultList.size(); i++) {

                    // A device that advertises no name has a null name, so the null check comes
                    // first; calling startsWith on null would throw and end the loop.
                    if (scanResultList.get(i).getName() != null && scanResultList.get(i).getName().startsWith(BLE_DEVICE_NAME_START)) {
                        ConnectBleDevice(scanResultList.get(i), bleGattCallback);
                    }

                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Compares view references, so only the two buttons wired in addListener are handled.
        if (v == search) {
            // 搜索蓝牙设备
            seatBleControlManager.searchBLEDevice();
        } else if (v == getInfo) {
            // The device passed comes from the manager itself, not from currentBleDevice in this
            // class.
            seatBleControlManager.sendGetBleDeviceInfo(seatBleControlManager.getCurrentBleDevice());
        }
    }

    private void searchBLEDevice() {
        // Cancels any scan already running before the rule is replaced and a new scan starts with
        // bleScanCallback.
        BleManager.getInstance().cancelScan();
        initBleScan();
        BleManager.getInstance().scan(bleScanCallback);
    }

    private void initBleScan() {
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                                                   .setScanTimeOut(10000)
                                                   .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
    }

    private void ConnectBleDevice(BleDevice bleDevice, BleGattCallback bleGattCallback) {
        BleManager.getInstance().connect(bleDevice, bleGattCallback);
    }

    private void sendGetTokenCommand(BleDevice bleDevice){
        try {
            // KidSeatCommandUtil derives the token command from the device MAC. Any Throwable from
            // building or writing it is logged with its trace instead of propagating into the
            // connect callback.
            byte[] getToken = KidSeatCommandUtil.getToken(bleDevice.getMac());
            BleManager.getInstance().write(bleDevice,
                    uuid_service,
                    uuid_characteristic_write,
                    getToken,
                    bleGetTokenCallback);
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "sendGetTokenCommand", e);
        }
    }
}
