/*
 * Runs a GATT session in steps, each started by the callback of the one before. connect() releases
 * any earlier session and opens a new one. On connect an MTU exchange is requested. Its result
 * leads to service discovery, which looks up the write and notify characteristics and turns
 * notifications on. Connected is reported only after the descriptor write finishes, or straight
 * away if a step cannot start. Every upward call (state, received bytes, write results) is posted
 * to the main-looper handler. That handler is created only in initConfig, so initConfig must have
 * run before any GATT callback fires.
 */
package com.qihoo.seat.childseatlib.ota;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.seat.childseatlib.manager.SeatBleControlManager;
import com.qihoo.seat.childseatlib.ota.callback.ConnectCallback;
import com.qihoo.seat.childseatlib.ota.util.SPHelper;

import java.util.UUID;

/**
 * BLE connector for the seat in OTA mode: a GATT link over the seat's service, with notifications
 * from its notify characteristic and packets written to its write characteristic. The MTU is
 * raised to the default before the link is reported up.
 */
public class LeConnectorWrapper extends AbsConnector {
    private static final String TAG = "LeConnectorWrapper";
    private static final String KEY_OTA_DEVICE_NAME = "le_ota_device_name";
    private static final String KEY_OTA_DEVICE_ADDRESS = "le_ota_device_addr";
    /**
     * Standard Client Characteristic Configuration descriptor (0x2902); writing
     * ENABLE_NOTIFICATION_VALUE to it makes the peripheral send notifications.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** The BLE minimum ATT MTU, used until a larger one is agreed. */
    private static final int BLE_MIN_MTU = 23;

    /**
     * Moves every report from the GATT callback thread to the main thread.
     */
    private Handler mHandler;
    /**
     * The open session, or null when there is none.
     */
    private BluetoothGatt mGatt;
    /**
     * Set only by service discovery, so sendData returns false until discovery has found it.
     */
    private BluetoothGattCharacteristic mWriteCharacteristic;
    /**
     * Stays 0 until an MTU exchange succeeds; it is written on the GATT callback thread.
     */
    private int mMtu;

    public LeConnectorWrapper(Context context, ConnectCallback callback, IConnectorCaller caller) {
        super(context, callback, caller);
    }

    @Override
    public void initConfig() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public boolean isBle() {
        return true;
    }

    @Override
    public int getMtu() {
        // Example: before any exchange this gives 23; after onMtuChanged succeeds with 247 it
        // gives 247.
        return mMtu > 0 ? mMtu : BLE_MIN_MTU;
    }

    @Override
    public void connect() {
        BluetoothDevice device = getDevice();
        if (device == null) {
            return;
        }
        // Releases any previous session first, so an earlier BluetoothGatt is not left open beside
        // the new one.
        disconnect();
        mGatt = device.connectGatt(getContext(), false, mGattCallback);
        onConnecting();
    }

    @Override
    public void disconnect() {
        if (mGatt != null) {
            mGatt.disconnect();
            mGatt.close();
            mGatt = null;
        }
        mWriteCharacteristic = null;
    }

    @Override
    public boolean sendData(byte[] bytes) {
        // Local copies, so a disconnect() that nulls the fields between the check and the use
        // cannot cause a null dereference.
        BluetoothGatt gatt = mGatt;
        BluetoothGattCharacteristic characteristic = mWriteCharacteristic;
        if (gatt == null || characteristic == null) {
            return false;
        }
        characteristic.setValue(bytes);
        // True only means the write was queued; its result arrives later through
        // onCharacteristicWrite and onWritten.
        return gatt.writeCharacteristic(characteristic);
    }

    /**
     * Writes are paced by the GATT write confirmations, so the next packet goes out at once.
     */
    @Override
    public boolean sendNextPacket(long packetIndex) {
        otaNextDelayed(0);
        return true;
    }

    @Override
    public boolean onConnectorStateChanged(boolean connected) {
        return false;
    }

    @Override
    public void onDestroy() {
        disconnect();
    }

    @Override
    public void onPause() {
        disconnect();
    }

    @Override
    public void saveLastDeviceAddress(String address) {
        SPHelper.putPreference(getContext(), KEY_OTA_DEVICE_ADDRESS, address);
    }

    @Override
    public void saveLastDeviceName(String name) {
        SPHelper.putPreference(getContext(), KEY_OTA_DEVICE_NAME, name);
    }

    @Override
    public String loadLastDeviceAddress() {
        // Returns "--" when nothing was saved.
        return SPHelper.getPreference(getContext(), KEY_OTA_DEVICE_ADDRESS, "--").toString();
    }

    @Override
    public String loadLastDeviceName() {
        return SPHelper.getPreference(getContext(), KEY_OTA_DEVICE_NAME, "--").toString();
    }

    private void reportState(final boolean connected) {
        mHandler.post(() -> {
            // The callback is read when the task runs, so a callback cleared in the meantime is
            // skipped.
            if (getConnectCallback() != null) {
                getConnectCallback().onConnectionStateChanged(connected);
            }
        });
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            AppLog.warn(TAG, "onConnectionStateChange status = " + status + " newState = " + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // If the MTU request cannot be started, no onMtuChanged will follow, so discovery
                // is started here instead.
                if (!gatt.requestMtu(getMtuDefault())) {
                    gatt.discoverServices();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Covers every disconnect, including the one that a failed discovery triggers.
                reportState(false);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            // A failed exchange keeps the earlier MTU, and discovery goes ahead either way.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mMtu = mtu;
            }
            gatt.discoverServices();
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(UUID.fromString(SeatBleControlManager.uuid_service));
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                // Dropping the link leads to STATE_DISCONNECTED, so a failed discovery is reported
                // as disconnected and never as connected.
                gatt.disconnect();
                return;
            }
            mWriteCharacteristic = service.getCharacteristic(UUID.fromString(SeatBleControlManager.uuid_characteristic_write));
            BluetoothGattCharacteristic notify = service.getCharacteristic(UUID.fromString(SeatBleControlManager.uuid_characteristic_notify));
            BluetoothGattDescriptor descriptor = notify == null ? null : notify.getDescriptor(CLIENT_CONFIG);
            // If the notify characteristic or its descriptor is missing, or enabling fails, or the
            // descriptor write cannot start, connected is reported at once. Otherwise the report
            // waits for onDescriptorWrite. Connected can be reported while mWriteCharacteristic is
            // null.
            if (notify != null && gatt.setCharacteristicNotification(notify, true) && descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                if (gatt.writeDescriptor(descriptor)) {
                    return;
                }
            }
            reportState(true);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Reports connected whatever the descriptor write status was.
            reportState(true);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            final boolean ok = status == BluetoothGatt.GATT_SUCCESS;
            mHandler.post(() -> onWritten(ok));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Read on the callback thread before posting, so the task delivers the value present
            // at this notification.
            final byte[] value = characteristic.getValue();
            mHandler.post(() -> {
                if (getConnectCallback() != null) {
                    getConnectCallback().onReceive(value);
                }
            });
        }
    };
}
