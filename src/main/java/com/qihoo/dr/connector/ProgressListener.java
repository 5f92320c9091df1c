/*
 * Receives transfer progress and lets the receiver request cancellation.
 */
package com.qihoo.dr.connector;

public interface ProgressListener {
    boolean isCancelled();

    void onProgress(long progress, long total);
}
