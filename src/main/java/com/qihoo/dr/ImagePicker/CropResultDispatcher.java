/*
 * Keeps one shared list of callbacks and hands each cropped picture, with its float value, to
 * every callback registered when dispatchResult runs. The copy-on-write list lets a callback
 * remove itself during a dispatch without disturbing the loop.
 */
package com.qihoo.dr.ImagePicker;

import android.graphics.Bitmap;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the picture cropped in CropActivity to every screen that waits for it.
 */
public class CropResultDispatcher {

    public interface ImageCallback {
        void onImageCropped(Bitmap bitmap, float v);
    }

    private static final CropResultDispatcher instance = new CropResultDispatcher();

    private final List<ImageCallback> callbacks = new CopyOnWriteArrayList<ImageCallback>();

    public static CropResultDispatcher getInstance() {
        return instance;
    }

    public void addCallback(ImageCallback callback) {
        // The contains check keeps a callback from being added twice, so it is called once per
        // result.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(ImageCallback callback) {
        callbacks.remove(callback);
    }

    public void dispatchResult(Bitmap bitmap, float v) {
        for (ImageCallback callback : callbacks) {
            callback.onImageCropped(bitmap, v);
        }
    }
}
