package com.qihoo.drive;

import static org.robolectric.Shadows.shadowOf;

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
import android.os.Handler;
import android.os.Looper;

import com.qihoo.seat.standin.SeatStandIn;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The phone's Bluetooth (Robolectric's adapter, device and GATT shadows), for the start and the
 * tests: it is on and has Bluetooth LE; a seat stand-in in its range advertises into every LE scan
 * (every 100 ms while no phone is linked to it), a GATT link to it is accepted with the seat's own
 * service, each frame the app writes goes to the seat and the seat's answers come back as
 * notifications; each exchange is printed ({@code == seat FRAME -> ANSWER ...}).
 */
public class PhoneBluetooth {
    private static final long ADVERTISING = 100;

    public final SeatStandIn seat;
    private final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback link;
    private BluetoothGattCharacteristic notify;

    /** Bluetooth on, with LE. */
    public static void on(Application app) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    /** The seat comes into range: it advertises and takes links. */
    public PhoneBluetooth(SeatStandIn seat) {
        this.seat = seat;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(seat.getMac());
        shadowOf(device).setName(seat.getName());
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isLinked()) {
                    for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
                        scan.onLeScan(device, -50, seat.advertisement());
                    }
                }
                handler.postDelayed(this, ADVERTISING);
            }
        });
    }

    /** Whether a phone's GATT link to the seat is up. */
    public boolean isLinked() {
        return gatt != null && !shadowOf(gatt).isClosed();
    }

    /** The seat drops the link (out of range, switched off). */
    public void drop() {
        if (gatt != null) shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    /** A new link: the seat's service is found, its notifications may be switched on, and it answers what is written. */
    private void accept(final BluetoothGatt newGatt) {
        final ShadowBluetoothGatt shadow = shadowOf(newGatt);
        BluetoothGattService service = seat.service();
        shadow.addDiscoverableService(service);
        notify = service.getCharacteristic(SeatStandIn.NOTIFY);
        shadow.allowCharacteristicNotification(notify);
        link = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                gatt = newState == BluetoothProfile.STATE_CONNECTED ? g : null;
                link.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                link.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                link.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] frame = c.getValue();
                link.onCharacteristicWrite(g, c, status);
                if (g != gatt || !isLinked()) return;
                try {
                    StringBuilder said = new StringBuilder();
                    for (byte[] answer : seat.answer(frame)) {
                        said.append(' ');
                        for (byte b : answer) said.append(String.format("%02X", b));
                        notify.setValue(answer);
                        link.onCharacteristicChanged(g, notify);
                    }
                    System.out.println("== seat " + seat.frames.get(seat.frames.size() - 1) + " ->" + (said.length() > 0 ? said : " nothing"));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                shadow.notifyConnection(device.getAddress());
            }
        });
    }
}
