/*
 * Runs a firmware upload on a background thread. uploadFirmware takes size, md5, model and IsEdog
 * from the parameter map, stores them with the stream and listener, and starts a thread. That
 * thread calls Camera511Connector.uploadFile and passes this object as its progress listener. A
 * result of 0 is reported as onFinished(false), and any other result or an exception is reported
 * through onOffset. Percentages pass through onPercent, which clamps them and forwards only
 * increases. cancel and release detach the listener, so nothing is reported afterwards.
 */
package com.qihoo.dr.connector.dashcam;

import com.qihoo.dr.connector.FirmwareUpdateListener;
import com.qihoo.dr.connector.FirmwareUploader;
import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.utils.AppLog;

import java.io.FileInputStream;
import java.util.Map;

public class FirmwareUpdater implements FirmwareUploader, FirmwareUpdateListener {
    private static final String TAG = "FirmwareUpdate";
    /**
     * Reads the fields that uploadFirmware fills in, so they must be set before start() launches
     * this task.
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
    /**
     * Highest percentage forwarded so far; doUpdate resets it to 0 at the start of each run.
     */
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

    /**
     * Each call launches a new thread running updateTask; an earlier thread is only dropped from
     * the field, not stopped.
     */
    public void start() {
        if (this.thread != null) {
            this.thread = null;
        }
        this.thread = new Thread(this.updateTask);
        this.thread.start();
    }

    /**
     * result stays -1 if uploadFile throws, so an exception reaches the listener as onOffset(-1);
     * a non-zero return code is passed on unchanged.
     */
    private void doUpdate(String model, FileInputStream fileInputStream, String md5, long size, boolean isEdog) {
        boolean succeeded = false;
        this.percent = 0;
        long result = -1;
        try {
            result = this.connector.uploadFile(model, fileInputStream, md5, size, this, isEdog);
            if (result == 0) {
                succeeded = true;
                onFinished(false);
            }
        } catch (Exception e) {
            AppLog.warnWithTrace(TAG, "doupdate", e);
        }
        if (!succeeded) {
            onOffset(result);
        }
    }

    @Override
    public void onOffset(long offset) {
        // Copied to a local so that cancel() or release() nulling the field between the check and
        // the call cannot cause a NullPointerException.
        FirmwareUpdateListener listener = this.listener;
        if (listener != null) {
            listener.onOffset(offset);
        }
    }

    @Override
    public void onFinished(boolean onlyDataTransmission) {
        FirmwareUpdateListener listener = this.listener;
        if (listener != null) {
            listener.onFinished(onlyDataTransmission);
        }
    }

    @Override
    public void onPercent(int newPercent) {
        // Example: with 40 already sent, 120 is clamped to 100 and forwarded, while a later 95 is
        // dropped because it does not exceed 100.
        if (newPercent < 0) {
            newPercent = 0;
        }
        if (newPercent > 100) {
            newPercent = 100;
        }
        // only report progress that moves forward
        if (newPercent > this.percent) {
            this.percent = newPercent;
            FirmwareUpdateListener listener = this.listener;
            if (listener != null) {
                listener.onPercent(this.percent);
            }
        }
    }

    @Override
    public BaseResponse uploadFirmware(FileInputStream fileInputStream, Map<String, String> map, FirmwareUpdateListener firmwareUpdateListener) {
        BaseResponse baseResponse = new BaseResponse();
        baseResponse.setResultStatus(BaseResponse.Result.Result_OK);
        try {
            setStream(fileInputStream);
            setListener(firmwareUpdateListener);
            this.size = Long.parseLong(map.get("GZIPSIZE"));
            this.md5 = map.get("MD5");
            this.model = map.get("MODEL");
            // Boolean.parseBoolean gives true only for "true" in any letter case; any other value,
            // like an absent key, means false.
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
        // The listener hears -1 before it is dropped, and then the worker thread is interrupted.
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
        // Only detaches the listener; a running upload continues, but its progress and result are
        // no longer reported.
        this.listener = null;
    }
}
