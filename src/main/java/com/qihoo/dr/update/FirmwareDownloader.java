/*
 * Contract for checking newer firmware by serial number and for saving firmware info
 * asynchronously.
 */
package com.qihoo.dr.update;

public interface FirmwareDownloader {

    void checkFwNewVersionOta(final String sn, final FirmwareUpdateListener listener);

    void saveFwInfoAsync(String sn, int projectId, final Runnable onInstallApk);
}
