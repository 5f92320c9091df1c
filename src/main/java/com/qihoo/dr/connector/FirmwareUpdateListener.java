package com.qihoo.dr.connector;

/**
 * onOffset receives a non-zero upload result code. onPercent values from FirmwareUpdater are
 * clamped to 0..100 and only increase.
 */
public interface FirmwareUpdateListener {
    void onFinished(boolean z);

    void onOffset(long j);

    void onPercent(int i);
}
