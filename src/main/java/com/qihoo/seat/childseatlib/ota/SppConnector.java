/*
 * A process-wide single connector. connect() creates an RFCOMM socket and hands it to a worker
 * thread. That thread connects, publishes the output stream, reports connected, and then reads
 * until the stream ends or fails. It then closes the socket, but only if that socket is still the
 * current one, and reports disconnected. Only connect, disconnect and that final check are
 * synchronized. write() works from any thread through the volatile output stream.
 */
package com.qihoo.seat.childseatlib.ota;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.seat.childseatlib.ota.callback.ConnectCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The classic-Bluetooth serial (SPP) link used for the seat's firmware update. One link at a time;
 * received bytes and link changes go to every registered callback on the main thread.
 */
public class SppConnector {
    private static final String TAG = "SppConnector";
    /**
     * The well-known Serial Port Profile service UUID.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final SppConnector INSTANCE = new SppConnector();

    /**
     * Copy-on-write, so the main-thread loops are not disturbed when callbacks are added or
     * removed from other threads.
     */
    private final List<ConnectCallback> mCallbacks = new CopyOnWriteArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothDevice mDevice;
    private volatile BluetoothSocket mSocket;
    private volatile OutputStream mOutput;

    public static SppConnector getConnector() {
        return INSTANCE;
    }

    public void addConnectCallback(ConnectCallback callback) {
        // A null callback, or one already registered, is ignored.
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeConnectCallback(ConnectCallback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * Starts connecting in the background; false when there is no device or a link is already up.
     */
    public synchronized boolean connect(final BluetoothDevice device) {
        // mSocket stays set from here until closeSocket, so it marks a link that is either pending
        // or up.
        if (device == null || mSocket != null) {
            return false;
        }
        mDevice = device;
        final BluetoothSocket socket;
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
        } catch (IOException e) {
            AppLog.warnWithTrace(TAG, "connect", e);
            return false;
        }
        mSocket = socket;
        // The thread keeps its own reference, so it goes on working on this socket even if mSocket
        // is later replaced.
        new Thread(() -> run(socket), TAG).start();
        return true;
    }

    private void run(BluetoothSocket socket) {
        try {
            socket.connect();
            // Set only after the connect succeeds, so write() returns false while connecting.
            mOutput = socket.getOutputStream();
            notifyState(true);
            InputStream input = socket.getInputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = input.read(buffer)) > 0) {
                // The buffer is reused by the next read, so each chunk is copied before it is
                // posted.
                final byte[] data = Arrays.copyOf(buffer, n);
                mHandler.post(() -> {
                    for (ConnectCallback callback : mCallbacks) {
                        callback.onReceive(data);
                    }
                });
            }
        } catch (IOException e) {
            AppLog.warn(TAG, "run " + e);
        }
        synchronized (this) {
            // After disconnect() and a new connect(), mSocket is a newer socket, which this thread
            // must not close.
            if (mSocket == socket) {
                closeSocket();
            }
        }
        // Also sent when the connect failed and connected was never reported.
        notifyState(false);
    }

    private void notifyState(final boolean connected) {
        mHandler.post(() -> {
            for (ConnectCallback callback : mCallbacks) {
                callback.onConnectionStateChanged(connected);
            }
        });
    }

    public synchronized void disconnect() {
        closeSocket();
    }

    private void closeSocket() {
        BluetoothSocket socket = mSocket;
        // The fields are cleared before close, so connect() accepts a new link at once and write()
        // stops using the old stream.
        mSocket = null;
        mOutput = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                AppLog.warn(TAG, "closeSocket " + e);
            }
        }
    }

    public boolean write(byte[] data) {
        OutputStream output = mOutput;
        if (output == null || data == null) {
            return false;
        }
        try {
            output.write(data);
            output.flush();
            return true;
        } catch (IOException e) {
            AppLog.warn(TAG, "write " + e);
            return false;
        }
    }

    /**
     * Answers a pairing request for the device being connected with the given PIN.
     */
    public void setPin(String pin) {
        if (mDevice != null && pin != null) {
            // Uses the platform default charset for the PIN bytes.
            mDevice.setPin(pin.getBytes());
        }
    }
}
