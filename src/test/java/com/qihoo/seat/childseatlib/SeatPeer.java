package com.qihoo.seat.childseatlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.qihoo.seat.childseatlib.manager.KidSeatConfigManager;
import com.qihoo.seat.childseatlib.manager.SeatBleControlManager;
import com.qihoo.seat.childseatlib.utils.KidSeatConvertUtil;
import com.qihoo.seat.kidutilslib.utils.CRC8Util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Test side only: a child seat as the phone's Bluetooth sees it under Robolectric. It advertises,
 * accepts a GATT link offering the seat's service, keeps every frame written to it (hex) and sends
 * notification frames. {@link #setUp} readies the phone the way the app does at start-up.
 */
public class SeatPeer {
    public final BluetoothDevice device;
    public final List<String> frames = new ArrayList<>();
    private final BluetoothGattCharacteristic notify;
    private final BluetoothGattService service;
    private BluetoothGatt gatt;
    private BluetoothGattCallback link;

    public SeatPeer(String mac) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(SeatBleControlManager.BLE_DEVICE_NAME);
        service = new BluetoothGattService(UUID.fromString(SeatBleControlManager.uuid_service), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(UUID.fromString(SeatBleControlManager.uuid_characteristic_notify),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(SeatBleControlManager.uuid_characteristic_write),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
    }

    /** Bluetooth on, fresh seat singletons (BleManager was set up by the app's own start). */
    public static void setUp(final Application app) throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        clear(SeatBleControlManager.class, "instance");
        clear(KidSeatConfigManager.class, "mSeatConfigManager");
        clear(com.qihoo.dr.pojo.MyCameraList.class, "mInstance");
        BleManager.getInstance().destroy();
    }

    /** Drops what the seat screens left in static singletons bound to this test's Application. */
    public static void tearDown() throws Exception {
        BleManager.getInstance().destroy();
        clear(android.support.v4.content.LocalBroadcastManager.class, "mInstance");
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A seat linked the way the seat dialogs link a known one (a scan for its MAC, then connect) and
     * holding token 0A0B0C0D and firmware 1.2.0005.
     */
    public static SeatPeer linked(Activity host, String mac) {
        final SeatBleControlManager manager = SeatBleControlManager.getInstance(host);
        SeatPeer seat = new SeatPeer(mac);
        manager.searchBLETargetDevice(mac, new BleScanCallback() {
            public void onScanStarted(boolean success) { }
            public void onScanning(BleDevice device) { manager.connectBleDevice(device); }
            public void onScanFinished(List<BleDevice> list) { }
        });
        seat.advertise();
        seat.acceptLink();
        seat.reply("11" + "0A0B0C0D" + "0205");
        return seat;
    }

    /** Answers every running LE scan with this seat's advertisement. */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            cb.onLeScan(device, -40, new byte[0]);
        }
        idle();
    }

    /** Accepts the phone's latest GATT connection: services found, notifications allowed. */
    public void acceptLink() {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        gatt = gatts.get(gatts.size() - 1);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(notify);
        link = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                link.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                link.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                frames.add(KidSeatConvertUtil.bytesToHexString(c.getValue()));
                link.onCharacteristicWrite(g, c, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                link.onDescriptorWrite(g, d, status);
            }
        });
        link.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
        idle();
    }

    /** The seat drops the link (out of range, switched off). */
    public void dropLink() {
        link.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle();
    }

    /** Sends one notification frame: HEAD, length, the given command and payload, CRC8, TAIL. */
    public void reply(String cmdAndPayload) {
        String len = String.format("%02X", cmdAndPayload.length() / 2);
        String crc = String.format("%02X", CRC8Util.calc_crc8(KidSeatConvertUtil.hexStringToByte(len + cmdAndPayload)) & 0xff);
        notify.setValue(KidSeatConvertUtil.hexStringToByte("AA" + len + cmdAndPayload + crc + "55"));
        link.onCharacteristicChanged(gatt, notify);
        idle();
    }

    public String lastFrame() {
        return frames.isEmpty() ? null : frames.get(frames.size() - 1);
    }
}
