/*
 * Receives firmware upload progress as percentages, offset values and completion.
 */
package com.qihoo.dr.connector;

public interface FirmwareUpdateListener {
    void onFinished(boolean onlyDataTransmission);

    void onOffset(long offset);

    void onPercent(int percent);
}
