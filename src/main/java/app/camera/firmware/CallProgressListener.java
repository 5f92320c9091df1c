package app.camera.firmware;

import com.qihoo.dr.connector.ProgressListener;
import com.squareup.okhttp.Call;

/**
 * Forwards transfer progress to a {@link ProgressListener} and cancels
 * the in-flight OkHttp call once that listener reports cancellation.
 */
public class CallProgressListener implements com.qihoo.dr.utils.progress.ProgressListener {
  private Call call;
  private ProgressListener listener;

  public CallProgressListener(ProgressListener listener) {
    this.listener = listener;
  }

  public void setCall(Call call) {
    this.call = call;
  }

  /**
   * setCall must be done before cancellation can be reported, or call is null. Progress is still
   * forwarded after the call is cancelled.
   */
  @Override
  public void onProgress(long readBytes, long totalBytes, boolean done) {
    if (listener != null) {
      if (listener.isCancelled()) {
        call.cancel();
      }
      listener.onProgress(readBytes, totalBytes);
    }
  }
}
