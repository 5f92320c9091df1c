/*
 * Polls the camera's system status on a dedicated looper thread and reports the results. A caller
 * picks a refresh type and an optional handler; each RefreshTask copies that pending request under
 * a lock, fetches the status page for the type, stores it in the application's camera session and
 * broadcasts it. After a successful pass it schedules itself again 10 seconds later. Network-like
 * failures go to BanmaClient.handleNetException, while other error codes are sent to the caller's
 * handler as message 4100. The type NONE, cancel and message 100 each stop the chain in their own
 * way.
 */
package com.qihoo.drive;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.CameraSysStatus;
import com.qihoo.dr.pojo.Constants;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;

public class CameraStatusRefresher extends Thread {
    private static final String TAG = "CameraStatusRefresher";

    private BanmaClient cameraMgr = null;

    private Handler refreshHandler = null;
    private RefreshTask refreshTask = null;

    /**
     * Shared between callers and the refresh thread; always read and written under lock.
     */
    private PendingRequest pendingRequest = null;
    private final Object lock = new Object();

    private boolean cancelled;

    public enum RefreshType {
        NONE(0),
        CAMERA(1),
        VIDEO_PLAYBACK(2),
        SETTING(3);

        private int value = 0;

        private RefreshType(int value) {
            this.value = value;
        }
    }

    public CameraStatusRefresher(BanmaClient cameraMgr) {
        this.pendingRequest = new PendingRequest(RefreshType.NONE, null);
        this.cameraMgr = cameraMgr;
    }

    public void run() {
        Looper.prepare();

        // Created after Looper.prepare, so it is bound to this thread's looper.
        this.refreshHandler = new RefreshHandler();

        // Picks up a request made before the thread started, when postRefresh had returned false
        // for lack of a handler.
        postRefresh(true);

        Looper.loop();
    }

    public boolean requestRefresh(RefreshType refreshType, Handler refreshHandler) {
        cancelled = false;
        setPendingRequest(refreshType, refreshHandler);
        // Returns false until run has created the refresh handler; the request is still kept and
        // served when the thread starts.
        return postRefresh(true);
    }

    public boolean stopRefresh(boolean quitLooper) {
        // The type NONE makes the next RefreshTask return without rescheduling.
        setPendingRequest(RefreshType.NONE, null);
        // message 100 makes the refresh looper quit
        if (quitLooper &&
                this.refreshHandler != null) {
            this.refreshHandler.sendEmptyMessage(100);
        }
        return true;
    }

    public void cancel() {
        // Makes doRefresh return false, which ends the rescheduling chain; the next requestRefresh
        // clears the flag.
        cancelled = true;
        stopRefresh(false);
    }

    private boolean postRefresh(boolean now) {
        if (this.refreshHandler == null) {
            return false;
        }
        synchronized (lock) {
            // An immediate post replaces the task object, so an older task sees it is no longer
            // current and does not reschedule, leaving one polling chain.
            if (now && this.refreshTask != null) {
                this.refreshHandler.removeCallbacks(this.refreshTask);
                this.refreshTask = null;
            }
            if (this.refreshTask == null) {
                this.refreshTask = new RefreshTask();
            }
            boolean posted = now ?
                    this.refreshHandler.postDelayed(this.refreshTask, 0) :
                    this.refreshHandler.postDelayed(this.refreshTask, 10000);
            return posted;
        }
    }

    private boolean setPendingRequest(RefreshType refreshType, Handler refreshHandler) {
        synchronized (lock) {
            this.pendingRequest.type = refreshType;
            this.pendingRequest.handler = refreshHandler;
        }
        return true;
    }

    private boolean copyPendingRequest(PendingRequest targetRequest) {
        if (targetRequest == null) {
            return false;
        }
        synchronized (lock) {
            targetRequest.type = pendingRequest.type;
            targetRequest.handler = pendingRequest.handler;
        }
        return true;
    }

    private boolean doRefresh(RefreshType refreshType, Handler refreshHandler) {
        AppLog.warn(TAG, "doRefresh isCancel = " + cancelled);
        if (cancelled) {
            return false;
        }
        Constants.PAGE page = null;
        if (RefreshType.CAMERA == refreshType) {
            page = Constants.PAGE.VIEW;
        } else if (RefreshType.VIDEO_PLAYBACK == refreshType) {
            page = Constants.PAGE.ALBUM;
        } else if (RefreshType.SETTING == refreshType) {
            page = Constants.PAGE.SETUP;
        } else {
            return false;
        }
        AppLog.warn(TAG, "StatusRefresher: getCameraStatus(" + page + ")");
        try {
            CameraSysStatus r_status = cameraMgr.getCameraSysStatus(page);
            if (cancelled) {
                return false;
            }
            AppLog.warn(TAG, "refresh camera r_status " + r_status);

            DrApplication.getInstance().getCameraSession().updateCameraSysStatus(r_status);


            BroadcastUtils.sendCameraStatusBroadcast(DrApplication.getInstance());
            BaseResponse.Result result = r_status.getResultStatus();
            if (result.equals(BaseResponse.Result.Result_Fail)) {
                String errCode = r_status.getErrorCode();
                // These four codes are handled as a lost network; any other code goes to the
                // caller's handler when one was given.
                switch (errCode) {
                    case "-2":
                    case "TIMEOUT":
                    case "SOCKET_ERROR":
                    case "UNKNOWN":
                        handleNetError();
                        break;
                    default:
                        if (refreshHandler != null) {
                            Message msg = refreshHandler.obtainMessage();
                            msg.what = 4100;
                            msg.obj = errCode;
                            refreshHandler.sendMessage(msg);
                        }
                        break;
                }
            }
        } catch (Exception e) {
            AppLog.warnWithTrace(TAG, "refresh camera r_status error: ", e);
            // An exception is also handled as a network error, yet true is returned, so polling
            // continues.
            handleNetError();
        }
        return true;
    }

    private void handleNetError() {
        if (cameraMgr == null) {
            return;
        }
        cameraMgr.handleNetException();
    }

    private static class RefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null){
                return;
            }
            if (msg.what == 100) {
                try {
                    this.getLooper().quit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                super.handleMessage(msg);
            }
        }
    }

    private class RefreshTask implements Runnable {
        public void run() {
            PendingRequest pendingRequest = new PendingRequest(RefreshType.NONE, null);
            if (!copyPendingRequest(pendingRequest)) {
                return;
            }
            if (RefreshType.CAMERA != pendingRequest.type &&
                    RefreshType.VIDEO_PLAYBACK != pendingRequest.type &&
                    RefreshType.SETTING != pendingRequest.type) {
                return;
            }
            if (!doRefresh(pendingRequest.type, pendingRequest.handler)) {
                return;
            }

            // Only the current task reschedules; postRefresh takes the same lock again, which Java
            // allows.
            synchronized (lock) {
                if (this == refreshTask) {
                    postRefresh(false);
                }
            }
        }
    }

    private class PendingRequest {
        public RefreshType type;
        public Handler handler;

        public PendingRequest(RefreshType refreshType, Handler refreshHandler) {
            this.type = refreshType;
            this.handler = refreshHandler;
        }
    }
}
