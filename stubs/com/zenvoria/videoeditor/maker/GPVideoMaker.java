package com.zenvoria.videoeditor.maker;

import android.os.Handler;
import android.os.Looper;

import com.zenvoria.videoeditor.command.GPCommandHandler;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Stand-in for the video editor SDK (native GPU video editing and encoding, not part of the project).
 * A plain stand-in of the encoder: saveToFile writes, on its own thread, the source clip it was
 * handed (the first video added to its command handler, a local file or an http address) to the
 * given path as it is, not trimmed, overlaid or re-encoded, and reports progress (state 0) and
 * done (state 1) on the main looper; with no clip or a failed copy it reports failure (-100).
 */
public class GPVideoMaker {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GPCommandHandler commandHandler;
    private GPVideoMakerCallback callback;
    private boolean hardwareEncode;
    private volatile boolean cancelled;

    public GPVideoMaker(GPCommandHandler commandHandler) {
        this.commandHandler = commandHandler;
    }

    public void setEnableHardwareEncode(boolean enable) {
        hardwareEncode = enable;
    }

    public void init(GPVideoMakerCallback callback) {
        this.callback = callback;
    }

    public void saveToFile(final String path) {
        final String source = commandHandler.getVideoFile();
        cancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = source.startsWith("http") ? new URL(source).openStream() : new FileInputStream(source);
                    try (OutputStream out = new FileOutputStream(path)) {
                        byte[] buf = new byte[64 * 1024];
                        int n;
                        while ((n = in.read(buf)) > 0 && !cancelled) {
                            out.write(buf, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                    report(cancelled ? 2 : 0, 100);
                    if (!cancelled) {
                        report(1, 100);
                    }
                } catch (IOException | RuntimeException e) {
                    report(-100, 0);
                }
            }
        }).start();
    }

    private void report(final int state, final float progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onMakerState(state, progress);
                }
            }
        });
    }

    public void cancelSaveToFile() {
        cancelled = true;
    }

    public void release() {
        cancelled = true;
        handler.removeCallbacksAndMessages(null);
        callback = null;
    }
}
