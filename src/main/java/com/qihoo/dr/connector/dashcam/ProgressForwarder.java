/*
 * Forwards progress from the utils ProgressListener to the connector ProgressListener, and cancels
 * the OkHttp Call once that listener reports isCancelled. The done flag is not passed on, and
 * progress keeps being forwarded after a cancel.
 */
package com.qihoo.dr.connector.dashcam;

import com.squareup.okhttp.Call;
import com.qihoo.dr.connector.ProgressListener;

public class ProgressForwarder implements com.qihoo.dr.utils.progress.ProgressListener {
    private Call call;
    private ProgressListener progressListener;

    public ProgressForwarder(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setCall(Call call) {
        this.call = call;
    }

    @Override
    public void onProgress(long progress, long total, boolean done) {
        ProgressListener progressListener = this.progressListener;
        if (progressListener != null) {
            if (progressListener.isCancelled()) {
                // setCall must have run before the first cancelled report, or call is null here.
                this.call.cancel();
            }
            this.progressListener.onProgress(progress, total);
        }
    }
}
