package com.qihoo.drive;

/**
 * App-wide helpers for the libraries.
 */
public class AppGlobals {
    public static final FirmwareHelper firmwareHelper = new FirmwareHelper();

    public static class FirmwareHelper {
        /** Saves the firmware description of a model and project, then runs onReady. */
        public void prepareDownload(String model, int projectId, Runnable onReady) {
            if (AppConfig2.downloader != null) {
                AppConfig2.downloader.saveFwInfoAsync(model, projectId, onReady);
            }
        }
    }
}
