/*
 * Contract for Bluetooth scanners: start with a callback, stop, then close.
 */
package com.qihoo.seat.childseatlib.scanner;

import com.qihoo.seat.childseatlib.ota.callback.ScanCallback;

public interface BtScanner {
    void startScan(ScanCallback scanCallback);
    void stopScan();
    void close();
}
