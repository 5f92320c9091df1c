/*
 * Receives start, progress, bitmap and failure events from FrescoUtils loads.
 */
package com.qihoo.dr.utils.fresco;

import android.graphics.Bitmap;

public interface LoadCallback {
    void onStart();

    void onProgress(float progress);

    void onResult(Bitmap bitmap);

    void onFailure();
}
