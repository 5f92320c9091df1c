package com.zenvoria.videoeditor.maker;

import android.os.Handler;
import android.os.Looper;

import com.zenvoria.videoeditor.command.GPCommandHandler;

/**
 * Stand-in for the video editor SDK (native GPU video editing and encoding, not part of the project).
 * A plain stand-in: it encodes nothing, so saveToFile reports failure (-100) on the main looper.
 */
public class GPVideoMaker {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GPCommandHandler commandHandler;
    private GPVideoMakerCallback callback;
    private boolean hardwareEncode;

    public GPVideoMaker(GPCommandHandler commandHandler) {
        this.commandHandler = commandHandler;
    }

    public void setEnableHardwareEncode(boolean enable) {
        hardwareEncode = enable;
    }

    public void init(GPVideoMakerCallback callback) {
        this.callback = callback;
    }

    public void saveToFile(String path) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onMakerState(-100, 0);
                }
            }
        });
    }

    public void cancelSaveToFile() {
        handler.removeCallbacksAndMessages(null);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        callback = null;
    }
}
