// Stand-in for fastble (com.clj.fastble, a BLE library served by no registry): the called members
// only, over Android's own Bluetooth LE API. Scans filter by the scan rule and stop at its timeout;
// writes are split into packets and sent one after another; callbacks run on the main thread.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleManager {
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final BleManager INSTANCE = new BleManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Connection> connections = new LinkedHashMap<>();
    private Application context;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    private int reConnectCount;
    private long reConnectInterval;
    private int splitWriteNum = 20;
    private long connectOverTime = 10000;
    private int operateTimeout = 5000;

    private BluetoothAdapter.LeScanCallback leScanCallback;
    private BleScanCallback scanCallback;
    private List<BleDevice> scanResults;
    private final Runnable scanTimeout = this::cancelScan;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        context = application;
    }

    /**
     * The flag is ignored in this stub, whereas fastble's enableLog switches the library's log
     * output on or off.
     */
    public BleManager enableLog(boolean enable) {
        return this;
    }

    public BleManager setReConnectCount(int count, long interval) {
        reConnectCount = count;
        reConnectInterval = interval;
        return this;
    }

    public BleManager setSplitWriteNum(int num) {
        if (num > 0) splitWriteNum = num;
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        connectOverTime = time;
        return this;
    }

    public BleManager setOperateTimeout(int time) {
        operateTimeout = time;
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    private BluetoothAdapter adapter() {
        if (context == null) return null;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    public boolean isSupportBle() {
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBlueEnable() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    public void scan(final BleScanCallback callback) {
        cancelScan();
        BluetoothAdapter adapter = adapter();
        if (adapter == null || !adapter.isEnabled()) {
            callback.onScanStarted(false);
            return;
        }
        final String mac = scanRule.getDeviceMac();
        scanCallback = callback;
        scanResults = new ArrayList<>();
        leScanCallback = (device, rssi, scanRecord) -> handler.post(() -> {
            if (scanCallback != callback) return;
            BleDevice bleDevice = new BleDevice(device, rssi, scanRecord);
            callback.onLeScan(bleDevice);
            if (!TextUtils.isEmpty(mac) && !mac.equalsIgnoreCase(device.getAddress())) return;
            for (BleDevice found : scanResults) {
                if (found.getMac() != null && found.getMac().equals(bleDevice.getMac())) return;
            }
            scanResults.add(bleDevice);
            callback.onScanning(bleDevice);
            if (!TextUtils.isEmpty(mac)) cancelScan();
        });
        boolean started = adapter.startLeScan(leScanCallback);
        callback.onScanStarted(started);
        if (started) {
            handler.postDelayed(scanTimeout, scanRule.getScanTimeOut());
        } else {
            scanCallback = null;
            leScanCallback = null;
        }
    }

    public void cancelScan() {
        handler.removeCallbacks(scanTimeout);
        if (scanCallback == null) return;
        BluetoothAdapter adapter = adapter();
        if (adapter != null && leScanCallback != null) adapter.stopLeScan(leScanCallback);
        BleScanCallback callback = scanCallback;
        List<BleDevice> results = scanResults;
        scanCallback = null;
        leScanCallback = null;
        callback.onScanFinished(results);
    }

    /**
     * fastble reports onConnectFail and returns null when Bluetooth is off or the device is null;
     * this stub checks neither and goes straight to connectGatt, so a null bleDevice throws
     * NullPointerException at getMac.
     */
    public BluetoothGatt connect(BleDevice bleDevice, BleGattCallback callback) {
        Connection old = connections.remove(bleDevice.getMac());
        if (old != null) old.close();
        Connection connection = new Connection(bleDevice, callback);
        connections.put(bleDevice.getMac(), connection);
        callback.onStartConnect();
        return connection.connect();
    }

    public void disconnect(BleDevice bleDevice) {
        Connection connection = bleDevice == null ? null : connections.get(bleDevice.getMac());
        if (connection != null) connection.disconnect();
    }

    public boolean isConnected(String mac) {
        Connection connection = connections.get(mac);
        return connection != null && connection.connected;
    }

    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> list = new ArrayList<>();
        for (Connection connection : connections.values()) {
            if (connection.connected) list.add(connection.device);
        }
        return list;
    }

    public void notify(BleDevice bleDevice, String service, String characteristic, BleNotifyCallback callback) {
        Connection connection = bleDevice == null ? null : connections.get(bleDevice.getMac());
        BluetoothGattCharacteristic chr = connection == null ? null : connection.find(service, characteristic);
        if (chr == null || !connection.gatt.setCharacteristicNotification(chr, true)) {
            callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER, "characteristic not found or not notifiable"));
            return;
        }
        connection.notifyCallbacks.put(chr.getUuid(), callback);
        BluetoothGattDescriptor descriptor = chr.getDescriptor(CLIENT_CONFIG);
        // Without the client configuration descriptor this stub reports success at once, whereas
        // fastble reports onNotifyFailure because the descriptor is null.
        if (descriptor == null) {
            callback.onNotifySuccess();
            return;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!connection.gatt.writeDescriptor(descriptor)) {
            connection.notifyCallbacks.remove(chr.getUuid());
            callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_GATT, "descriptor write failed"));
        }
    }

    public void write(BleDevice bleDevice, String service, String characteristic, byte[] data, BleWriteCallback callback) {
        Connection connection = bleDevice == null ? null : connections.get(bleDevice.getMac());
        BluetoothGattCharacteristic chr = connection == null ? null : connection.find(service, characteristic);
        if (chr == null || data == null) {
            callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "not connected or characteristic not found"));
            return;
        }
        connection.enqueue(new WriteJob(chr, data, callback));
    }

    public void destroy() {
        cancelScan();
        for (Connection connection : new ArrayList<>(connections.values())) {
            connection.close();
        }
        connections.clear();
    }

    private static final class WriteJob {
        final BluetoothGattCharacteristic characteristic;
        final LinkedList<byte[]> packets = new LinkedList<>();
        final BleWriteCallback callback;
        final int total;

        WriteJob(BluetoothGattCharacteristic characteristic, byte[] data, BleWriteCallback callback) {
            this.characteristic = characteristic;
            this.callback = callback;
            int size = INSTANCE.splitWriteNum;
            for (int i = 0; i < data.length; i += size) {
                packets.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + size)));
            }
            total = packets.size();
        }
    }

    private final class Connection extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        final Map<UUID, BleNotifyCallback> notifyCallbacks = new HashMap<>();
        final LinkedList<WriteJob> writes = new LinkedList<>();
        BluetoothGatt gatt;
        boolean connected;
        boolean activeDisconnect;
        int retries;
        byte[] inFlight;
        final Runnable connectTimeout = () -> failConnect(new BleException(BleException.ERROR_CODE_TIMEOUT, "connect timeout"));
        final Runnable writeTimeout = () -> failWrite(new BleException(BleException.ERROR_CODE_TIMEOUT, "write timeout"));

        Connection(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        BluetoothGatt connect() {
            gatt = device.getDevice().connectGatt(context, scanRule.isAutoConnect(), this);
            handler.postDelayed(connectTimeout, connectOverTime);
            return gatt;
        }

        BluetoothGattCharacteristic find(String service, String characteristic) {
            if (!connected || gatt == null) return null;
            BluetoothGattService s = gatt.getService(UUID.fromString(service));
            return s == null ? null : s.getCharacteristic(UUID.fromString(characteristic));
        }

        void failConnect(BleException e) {
            handler.removeCallbacks(connectTimeout);
            if (gatt != null) gatt.close();
            if (retries++ < reConnectCount && connections.get(device.getMac()) == this) {
                handler.postDelayed(this::connect, reConnectInterval);
                return;
            }
            connections.remove(device.getMac());
            callback.onConnectFail(device, e);
        }

        void disconnect() {
            activeDisconnect = true;
            if (gatt != null) gatt.disconnect();
        }

        void close() {
            handler.removeCallbacks(connectTimeout);
            handler.removeCallbacks(writeTimeout);
            connected = false;
            if (gatt != null) gatt.close();
        }

        void enqueue(WriteJob job) {
            writes.add(job);
            if (writes.size() == 1) sendNext();
        }

        void sendNext() {
            WriteJob job = writes.peek();
            if (job == null) return;
            inFlight = job.packets.peek();
            job.characteristic.setValue(inFlight);
            if (!gatt.writeCharacteristic(job.characteristic)) {
                failWrite(new BleException(BleException.ERROR_CODE_GATT, "write failed"));
                return;
            }
            handler.postDelayed(writeTimeout, operateTimeout);
        }

        void failWrite(BleException e) {
            handler.removeCallbacks(writeTimeout);
            WriteJob job = writes.poll();
            if (job != null) job.callback.onWriteFailure(e);
            sendNext();
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    g.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (connected) {
                        close();
                        connections.remove(device.getMac());
                        callback.onDisConnected(activeDisconnect, device, g, status);
                    } else if (!activeDisconnect) {
                        failConnect(new BleException(BleException.ERROR_CODE_GATT, "gatt status " + status));
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> {
                handler.removeCallbacks(connectTimeout);
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    g.disconnect();
                    failConnect(new BleException(BleException.ERROR_CODE_GATT, "discover services " + status));
                    return;
                }
                connected = true;
                callback.onConnectSuccess(device, g, status);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic chr, int status) {
            handler.post(() -> {
                WriteJob job = writes.peek();
                if (job == null) return;
                handler.removeCallbacks(writeTimeout);
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    failWrite(new BleException(BleException.ERROR_CODE_GATT, "write status " + status));
                    return;
                }
                job.packets.poll();
                job.callback.onWriteSuccess(job.total - job.packets.size(), job.total, inFlight);
                if (job.packets.isEmpty()) writes.poll();
                sendNext();
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            handler.post(() -> {
                BleNotifyCallback cb = notifyCallbacks.get(descriptor.getCharacteristic().getUuid());
                if (cb == null) return;
                if (status == BluetoothGatt.GATT_SUCCESS) cb.onNotifySuccess();
                else cb.onNotifyFailure(new BleException(BleException.ERROR_CODE_GATT, "descriptor status " + status));
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic chr) {
            final byte[] value = chr.getValue();
            handler.post(() -> {
                BleNotifyCallback cb = notifyCallbacks.get(chr.getUuid());
                if (cb != null) cb.onCharacteristicChanged(value);
            });
        }
    }
}
