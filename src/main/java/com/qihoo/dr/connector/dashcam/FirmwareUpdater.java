package com.qihoo.dr.connector.dashcam;

import com.qihoo.dr.connector.FirmwareUpdateListener;
import com.qihoo.dr.connector.FirmwareUploader;
import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.utils.AppLog;

import java.io.FileInputStream;
import java.util.Map;

/**
 * Runs one upload at a time on a background thread and relays callbacks to the listener. Cancel
 * and release both detach the listener.
 */
public class FirmwareUpdater implements FirmwareUploader, FirmwareUpdateListener {
    private static final String TAG = "FirmwareUpdate";
    /**
     * The task reads the fields when it runs, so uploadFirmware must set them before start().
     */
    private Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            FirmwareUpdater.this.doUpdate(FirmwareUpdater.this.model, FirmwareUpdater.this.stream, FirmwareUpdater.this.md5, FirmwareUpdater.this.size, FirmwareUpdater.this.isEdog);
        }
    };
    private Camera511Connector connector;
    private FileInputStream stream;
    private FirmwareUpdateListener listener;
    private String model;
    private String md5;
    private long size;
    private boolean isEdog;
    private Thread thread;
    private int percent;
    private boolean cancelled;

    public FirmwareUpdater(Camera511Connector camera511Connector) {
        this.connector = camera511Connector;
    }

    public void setStream(FileInputStream stream) {
        this.stream = stream;
    }

    public void setListener(FirmwareUpdateListener listener) {
        this.listener = listener;
    }

    public void start() {
        // A previous thread is only forgotten here. It is not interrupted and keeps running.
        if (this.thread != null) {
            this.thread = null;
        }
        this.thread = new Thread(this.updateTask);
        this.thread.start();
    }

    /**
     * A result of 0 means success and ends with onFinished(false). Any other value goes to
     * onOffset, including -1 when uploadFile throws.
     */
    private void doUpdate(String str, FileInputStream fileInputStream, String str2, long j, boolean z) {
        boolean z2 = false;
        this.percent = 0;
        long j2 = -1;
        try {
            j2 = this.connector.uploadFile(str, fileInputStream, str2, j, this, z);
            if (j2 == 0) {
                z2 = true;
                onFinished(false);
            }
        } catch (Exception e) {
            AppLog.warnWithTrace(TAG, "doupdate", e);
        }
        if (!z2) {
            onOffset(j2);
        }
    }

    @Override
    public void onOffset(long j) {
        FirmwareUpdateListener listener = this.listener;
        if (listener != null) {
            listener.onOffset(j);
        }
    }

    @Override
    public void onFinished(boolean z) {
        FirmwareUpdateListener listener = this.listener;
        if (listener != null) {
            listener.onFinished(z);
        }
    }

    @Override
    public void onPercent(int i) {
        // Clamps to 0..100. For example, 120 becomes 100 and -5 becomes 0.
        if (i < 0) {
            i = 0;
        }
        if (i > 100) {
            i = 100;
        }
        // only report progress that moves forward
        if (i > this.percent) {
            this.percent = i;
            FirmwareUpdateListener listener = this.listener;
            if (listener != null) {
                listener.onPercent(this.percent);
            }
        }
    }

    @Override
    public BaseResponse uploadFirmware(FileInputStream fileInputStream, Map<String, String> map, FirmwareUpdateListener firmwareUpdateListener) {
        BaseResponse baseResponse = new BaseResponse();
        // Result_OK only means the thread was started. The upload outcome arrives through the
        // listener.
        baseResponse.setResultStatus(BaseResponse.Result.Result_OK);
        try {
            setStream(fileInputStream);
            setListener(firmwareUpdateListener);
            // GZIPSIZE must be present and numeric. Otherwise parseLong throws, the result is
            // Result_Fail and no thread starts.
            this.size = Long.parseLong(map.get("GZIPSIZE"));
            this.md5 = map.get("MD5");
            this.model = map.get("MODEL");
            // IsEdog is optional and defaults to false. Any value other than "true"
            // (case-insensitive) also gives false.
            if (map.containsKey("IsEdog")) {
                this.isEdog = Boolean.parseBoolean(map.get("IsEdog"));
            } else {
                this.isEdog = false;
            }
            AppLog.warn(TAG, "updateFirmware isEDog = " + this.isEdog);
            start();
        } catch (Exception e) {
            baseResponse.setResultStatus(BaseResponse.Result.Result_Fail);
            baseResponse.setException(e);
        }
        return baseResponse;
    }

    @Override
    public void cancel() {
        // onOffset(-1) is sent before the listener is cleared, so the caller hears of the
        // cancellation. Callbacks from the still-running thread after this are dropped.
        this.cancelled = true;
        onOffset(-1L);
        Thread thread = this.thread;
        if (thread != null) {
            thread.interrupt();
            this.thread = null;
        }
        this.listener = null;
    }

    @Override
    public void release() {
        // Only detaches the listener; a running upload thread continues.
        this.listener = null;
    }
}
