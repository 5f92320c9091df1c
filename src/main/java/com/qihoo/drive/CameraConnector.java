/*
 * Connects the phone to a camera's Wi-Fi access point and logs in to the camera, trying candidate
 * APs one after another until one succeeds or the list runs out. runConnect starts a looper thread
 * that either scans (auto mode) or targets one AP (manual mode). Events from CameraApMonitor (scan
 * results, connected, password error) and ticks from two 30-second timers are posted as work
 * messages, and dispatchMessage handles them on that thread. State moves READY, then ING, then
 * FINISH. connectNextAp takes the head of candidateAps, and resetConnect ends a run by quitting
 * the looper and detaching the caller's handler. Results reach the caller's handler as messages
 * with codes 4097, 4098, 4099 and 4102.
 */
package com.qihoo.drive;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.dr.camera.CameraSwitch;
import com.qihoo.dr.connector.LoginCallback;
import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.pojo.LoginResponse;
import com.qihoo.dr.utils.AppLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This is a special class for connect to camera.
 * 
 * When connect fail, change next ap to connect, automation.
 */

public class CameraConnector extends CameraApMonitor {

    private static final String TAG = "CameraConnector";

    /**
     * READY waits for scan results, ING covers connecting and logging in to one AP, and FINISH
     * follows teardown; each do* handler drops messages that arrive in a state it does not expect.
     */
    private enum ConnectState {
        READY, ING, FINISH
    }

    /**
     * Client that performs the login and time sync, stores the session and camera, and saves
     * camera passwords.
     */
    private BanmaClient cameraClient = null;
    /**
     * Source of the locally stored cameras, which doScanWifiSuccess matches against scan results
     * so that known cameras are tried first.
     */
    private CloudCameraStore wifiController = null;
    /**
     * APs still to try; connectNextAp removes from index 0. It stays null until a scan result is
     * handled, and checkScanWifiFail relies on that to tell that a scan timed out.
     */
    private List<CameraAP> candidateAps = null;

    /**
     * The AP being connected now; connected, password-error and timeout events are compared with
     * its SSID so that late events for an earlier AP are ignored.
     */
    private CameraAP connectingAp = null;
    /**
     * Guards doConnectWifiSuccess against starting a second login while handleLoginResult is still
     * running.
     */
    private boolean logging = false;

    /**
     * AP of the latest tryLogin call, read by loginCallback because that callback only receives
     * the response.
     */
    private CameraAP loginAp;

    // Connect state.
    private ConnectState connectState = ConnectState.READY;

    /**
     * Both timers tick on their own threads and only post work messages, so the real handling
     * stays on the work thread.
     */
    private Timer scanTimer = null;
    private Timer connectWifiTimer = null;

    private Handler workHandler = null;
    /**
     * Guards workHandler, because timer threads and monitor callbacks post messages while the work
     * thread may quit the looper and null the handler.
     */
    private final Object workLock = new Object();

    /**
     * When null, results are dropped silently; stopConnect, resetConnect and failed starts set it
     * to null to detach the caller.
     */
    private Handler callbackHandler = null;
    private final Object callbackLock = new Object();

    // Callback
    private Runnable connectedCallback;

    /**
     * Constructor
     */
    public CameraConnector(BanmaClient cameraClient,
            Runnable connectedCallback) {
        // The monitor base class is built from the client's context before the fields are set, so
        // the monitor's receiver and Wi-Fi helpers use that context.
        super(cameraClient.getContext());

        this.cameraClient = cameraClient;
        // The store is created here once and reused by every later connect run.
        this.wifiController = new CloudCameraStore(this.cameraClient
                .getContext());
        this.connectedCallback = connectedCallback;
    }

    /**
     * Just scan ap and try connect
     * 
     * @param callbackHandler
     */
    public boolean autoConnect(Handler callbackHandler) {
        AppLog.warn(TAG, "autoConnect");

        // The handler is set before the thread starts so that an immediate failure inside
        // runConnect can still reach the caller.
        setCallbackHandler(callbackHandler);

        // Returns true as soon as the thread is started; success or failure arrives later as a
        // callback message.
        return runConnect(null, connectedCallback);
    }

    /**
     * Try to connect the given ap.
     * 
     * @param callbackHander
     *            Connect will call back connect result in this handler.
     * @param cameraAP
     *            The ap to connect.
     */
    public boolean manualConnect(Handler callbackHander, CameraAP cameraAP) {
        AppLog.warn(TAG, "manualConnect cameraAP = " + cameraAP);

        setCallbackHandler(callbackHander);

        // Same flow as autoConnect, but the non-null AP makes the work thread call tryConnectAp
        // instead of scanning.
        return runConnect(cameraAP, connectedCallback);
    }

    /**
     * After connect success and send the callback. Call this function.
     */
    public boolean stopConnect() {
        // The callback handler is detached first, so no result is delivered after the caller asks
        // to stop, even if a login is still finishing.
        setCallbackHandler(null);

        // The teardown runs as CONNECT_UNKNOWN on the work thread; if no work handler exists,
        // nothing is posted and only the handler is detached.
        sendWorkMessage(Msg.CONNECT_UNKNOWN, null);
        return true;
    }

    /**
     * Handler for work thread. use setWorkHandler / sendWorkMessage /
     * quitWorkLooper() Callback for main thread. use setCallbackHandler
     * /sendCallbackMessage
     * 
     * dispatchMessage() get the messages, and handle them in work thread.
     */
    private static class Msg {
        /**
         * These what-values are used only on the work handler and are separate from the 4097 to
         * 4102 codes sent to the caller.
         */
        public final static int CONNECT_UNKNOWN = 100;

        public final static int CONNECT_SCAN_WIFI_SUCCESS = 101;
        public final static int CONNECT_CONNECT_WIFI_SUCCESS = 102;

        public final static int CONNECT_CONNECT_PASSWORD_ERROR = 103;
        public final static int CHECK_CONNECT_WIFI_FAIL = 147;
        public final static int CHECK_SCAN_WIFI_FAIL = 151;

    }

    private ConnectState getConnectState() {
        return connectState;
    }

    private void setConnectState(ConnectState connectState) {
        this.connectState = connectState;
    }

    /**
     * Set the handler for work thread.
     * 
     * @param workHandler
     *            null to stop sending work messages.
     */
    private void setWorkHandler(Handler workHandler) {
        // Written from the work thread and read by timer and receiver threads, so access goes
        // through workLock.
        synchronized (workLock) {
            this.workHandler = workHandler;
        }
    }

    /**
     * Get the call back handler.
     */
    private Handler getCallbackHandler() {
        // Snapshot under the lock; sendCallbackMessage then posts outside it.
        synchronized (callbackLock) {
            return callbackHandler;
        }
    }

    /**
     * Set the call back handler.
     * 
     * @param callbackHandler
     *            null to quit the call back.
     */
    public void setCallbackHandler(Handler callbackHandler) {
        synchronized (callbackLock) {
            this.callbackHandler = callbackHandler;
        }
    }

    /**
     * Start the loop.
     * 
     * @param cameraAp
     */
    private boolean runConnect(final CameraAP cameraAp, final Runnable connectCallback) {
        AppLog.warn(TAG, "runConnect cameraAP = " + cameraAp);

        // Each call starts a new thread with its own looper, and that looper lives until
        // quitWorkLooper is called from resetConnect.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                // Must run before ThreadHandler is built, because the Handler binds to the looper
                // of the thread that creates it.
                Looper.prepare();

                ThreadHandler threadHandler = new ThreadHandler(CameraConnector.this);
                // Published before any work starts, so messages posted during startAutoConnect or
                // tryConnectAp (for example by onApListUpdated or checkAlreadyConnected) queue
                // here and are handled once Looper.loop runs.
                setWorkHandler(threadHandler);

                boolean bRetCode = false;
                if (cameraAp == null) {
                    bRetCode = startAutoConnect();
                } else {
                    bRetCode = tryConnectAp(cameraAp, connectCallback);
                }

                // On a failed start, the caller gets 4098 with the manual AP, or in auto mode with
                // a placeholder AP whose login error code is "UNKNOWN". Both handlers are cleared
                // and the thread ends without looping.
                if (!bRetCode) {
                    CameraAP failedAp = cameraAp;
                    if (failedAp == null) {
                        failedAp = new CameraAP();
                        failedAp.setLoginErrorcode("UNKNOWN");
                    }
                    sendCallbackMessage(4098, failedAp);

                    setCallbackHandler(null);
                    setWorkHandler(null);
                    return;
                }

                // Blocks and handles work messages until resetConnect quits this looper.
                Looper.loop();
            }
        });

        thread.start();

        return true;
    }

    /**
     * Scan wifi, and connect.
     */
    private boolean startAutoConnect() {
        // Check WiFi connection state.
        boolean bRetCode = super.enableWifi();
        // If Wi-Fi cannot be enabled, the monitor's receiver is unregistered and runConnect
        // reports the failure.
        AppLog.warn(TAG, "startAutoConnect bRetCode = " + bRetCode);

        if (!bRetCode) {
            super.unregisterReceiver();
            return false;
        }

        // READY is required for doScanWifiSuccess to accept the scan result that follows.
        setConnectState(ConnectState.READY);

        List<CameraAP> listCameraAP = getCameraApList();
        AppLog.warn(TAG, "startAutoConnect listCameraAP = "
                + listCameraAP);

        // A non-empty list already held by the monitor is used at once without a new scan; it
        // still reaches doScanWifiSuccess through a work message.
        if (listCameraAP != null && listCameraAP.size() > 0) {
            registerScanReceiver(false);

            onApListUpdated(listCameraAP);

            return true;
        } else {
            registerScanReceiver(true);

            // A scan that fails to start ends the run as FINISH, and the false result makes
            // runConnect send 4098.
            bRetCode = super.startScan();

            if (!bRetCode) {
                super.unregisterReceiver();

                setConnectState(ConnectState.FINISH);
            } else {
                // The first tick comes 30 s after the scan starts; if no result has arrived by
                // then, checkScanWifiFail posts an empty list.
                setScanTimer(true);
            }
        }

        return bRetCode;
    }

    /**
     * Connect the specify ap.
     * 
     * @param cameraAp
     * @param connectedCallback
     */
    private boolean tryConnectAp(CameraAP cameraAp, Runnable connectedCallback) {
        // When the phone is already on this network, checkAlreadyConnected has set ING and posted
        // a connected event. Setting connectingAp here, before the looper runs, lets
        // doConnectWifiSuccess match the SSID and log in.
        if (checkAlreadyConnected(cameraAp)) {
            /* WiFi connected */
            connectingAp = cameraAp;
            connectingAp.setLoginErrorcode("UNKNOWN");
            return true;
        }

        boolean bRetCode = super.registerScanReceiver(false);
        if (!bRetCode) {
            return false;
        }

        // Only one AP.
        if (candidateAps != null) {
            candidateAps.clear();
        } else {
            candidateAps = new ArrayList<CameraAP>();
        }

        candidateAps.add(cameraAp);

        connectNextAp(connectedCallback);
        return true;
    }

    /**
     * This should be only called in work thread.
     */
    private boolean quitWorkLooper() {
        synchronized (workLock) {
            if (workHandler != null) {
                try {
                    // Quitting ends Looper.loop in runConnect, so the work thread exits after the
                    // current message. Errors from quit are ignored.
                    workHandler.getLooper().quit();
                } catch (Exception e) {

                }

                workHandler = null;
            }

            return true;
        }
    }

    private void sendCallbackMessage(int nResultCode, Object object) {
        // Without a caller handler the result is discarded.
        Handler handler = getCallbackHandler();
        if (handler == null) {
            return;
        }

        Message message = handler.obtainMessage();
        message.what = nResultCode;
        message.obj = object;
        try {
            handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendWorkMessage(int nResultCode, Object object) {
        // The whole send stays under workLock so that it cannot interleave with quitWorkLooper
        // clearing the handler.
        synchronized (workLock) {
            if (workHandler != null) {
                Message message = workHandler.obtainMessage();
                message.what = nResultCode;
                message.obj = object;
                try {
                    workHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void dispatchMessage(Message message) {
        // Runs on the work thread through ThreadHandler. The local connectedCallback declared in
        // the first case is in scope for the whole switch; only the scan-success branch passes the
        // field value.
        switch (message.what) {
        case Msg.CHECK_CONNECT_WIFI_FAIL:
            String ssid = (String) message.obj;
            Runnable connectedCallback = null;
            doCheckConnectWifiFail(ssid, connectedCallback);
            break;
        case Msg.CHECK_SCAN_WIFI_FAIL:
            checkScanWifiFail();
            break;
        case Msg.CONNECT_CONNECT_PASSWORD_ERROR: {
            CameraAP cameraAP = (CameraAP) message.obj;
            connectedCallback = null;
            doConnectWifiPasswordError(cameraAP, connectedCallback);
            break;
        }
        case Msg.CONNECT_CONNECT_WIFI_SUCCESS: {
            CameraAP cameraAP = (CameraAP) message.obj;
            connectedCallback = null;
            doConnectWifiSuccess(cameraAP, connectedCallback);
            break;
        }
        case Msg.CONNECT_SCAN_WIFI_SUCCESS: {
            List<CameraAP> listCameraAP = (List<CameraAP>) message.obj;
            doScanWifiSuccess(listCameraAP, this.connectedCallback);
            break;
        }
        // Posted by stopConnect; resetConnect runs here on the work thread, which also quits this
        // looper.
        case Msg.CONNECT_UNKNOWN: {
            resetConnect();
            break;
        }
        default:
            break;
        }
    }

    /**
     * Start / Stop scan timer.
     * 
     * @param bStart
     */
    private void setScanTimer(boolean bStart) {
        // Any running timer is cancelled first, so at most one scan timer exists.
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }

        if (bStart) {
            try {
                scanTimer = new Timer();

                scanTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The timer repeats every 30 s, but checkScanWifiFail cancels it on the
                        // first tick it handles.
                        sendWorkMessage(Msg.CHECK_SCAN_WIFI_FAIL, null);
                    }
                }, 30000L, 30000L);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Stop the connect wifi fail timer.
     */
    public void stopConnectWifiTimer() {
        // Public so that code outside the work thread can cancel the timeout.
        setConnectWifiFailTimer(false, null);
    }

    public void startConnectWifiTimer() {
        // With no current AP the timer carries an empty SSID, and doCheckConnectWifiFail then only
        // cancels the timer without moving on.
        String ssid = "";
        if (connectingAp != null) {
            ssid = connectingAp.getSSID();
        }
        setConnectWifiFailTimer(true, ssid);

    }

    /**
     * Start / Stop connect timer.
     * 
     * @param bStart
     * @param ssid
     */
    private void setConnectWifiFailTimer(boolean bStart, final String ssid) {
        AppLog.warn(TAG, "setCheckConnectWifiFailTimer" + " bStart = "
                + bStart + " ssid = " + ssid);

        // Cancels the previous timer, so only the latest AP's timeout is pending.
        if (connectWifiTimer != null) {
            connectWifiTimer.cancel();
            connectWifiTimer = null;
        }

        if (bStart) {
            connectWifiTimer = new Timer();

            connectWifiTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The SSID is captured when the timer is scheduled, so a late tick for an AP
                    // that was already replaced fails the SSID check and is ignored.
                    sendWorkMessage(Msg.CHECK_CONNECT_WIFI_FAIL, ssid);
                }
            }, 30000L, 30000L);

        }
    }

    /*
     * (non-Javadoc)
     * @see com.qihoo.drive.CameraApMonitor#onWifiOpened()
     */
    @Override
    public void onWifiOpened() {
        // Once the radio is on, the scan runs again; its results come back through
        // onApListUpdated.
        startScan();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.qihoo.drive.CameraApMonitor#onApListUpdated(java.util.List)
     */
    @Override
    protected void onApListUpdated(List<CameraAP> listCameraAP) {
        AppLog.error("zzz", "onAPScanResultsAvailable, sys");
        // Also called directly by startAutoConnect with a cached list, and by checkScanWifiFail
        // with an empty list; each path ends up in doScanWifiSuccess on the work thread.
        sendWorkMessage(Msg.CONNECT_SCAN_WIFI_SUCCESS, listCameraAP);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.qihoo.drive.CameraApMonitor#onApConnected(com.qihoo.dr.pojo.CameraAP)
     */
    @Override
    protected void onApConnected(CameraAP ap) {
        AppLog.error("zzz", "onAPConnected, sys");
        sendWorkMessage(Msg.CONNECT_CONNECT_WIFI_SUCCESS, ap);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.qihoo.drive.CameraApMonitor#onApDisconnected(com.qihoo.dr.pojo.CameraAP)
     */
    @Override
    protected void onApDisconnected(CameraAP ap) {
        // Only logs a drop of the AP being connected; recovery is left to the connect timeout.
        if (ConnectState.ING != getConnectState()) {
            return;
        }

        if (connectingAp != null
                && connectingAp.getSSID().equals(ap.getSSID())) {
            AppLog.error("zzz", "onAPDisconnected, ssid: " + ap.getSSID());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.qihoo.drive.CameraApMonitor#onApPasswordError(com.qihoo.dr.pojo.CameraAP)
     */
    @Override
    protected void onApPasswordError(CameraAP ap) {
        AppLog.error("zzz", "onAPConnectPasswordError, sys");
        // A null AP falls back to the current one so that the SSID check in
        // doConnectWifiPasswordError can match.
        if (ap == null) {
            ap = connectingAp;
        }
        sendWorkMessage(Msg.CONNECT_CONNECT_PASSWORD_ERROR, ap);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.qihoo.drive.CameraApMonitor#onConnectFailed()
     */
    @Override
    protected void onConnectFailed() {
        super.onConnectFailed();

        // Reports 4098 for the AP in progress, if any, and then tears the run down without trying
        // the remaining candidates.
        if (connectingAp != null) {
            sendCallbackMessage(4098, connectingAp);
            connectingAp = null;
        }
        resetConnect();
    }

    /**
     * Handle scan time out event.
     */
    private void checkScanWifiFail() {
        // Check if have a unfinished scan action.
        boolean bTimeout = (ConnectState.READY == getConnectState() && candidateAps == null);

        AppLog.error("zzz", "doCheckScanWifiFail, bTimeout: " + bTimeout);

        // Stops the repeating timer whether or not the scan timed out.
        setScanTimer(false);

        // Example: no result after 30 s. The empty list reaches doScanWifiSuccess, which sends
        // 4099; connectNextAp finds no candidates, sends no 4098 because connectingAp is null, and
        // resets.
        if (bTimeout) {
            onApListUpdated(new ArrayList<CameraAP>());
        }
    }

    /**
     * Handle after connect wifi fail.
     */
    private void doCheckConnectWifiFail(String ssid, Runnable connectedCallback) {
        AppLog.warn(TAG, "doCheckConnectWifitFail" + " ssid = " + ssid
                + " mConnectingCameraAP = " + connectingAp
                + " getConnectState = " + getConnectState());

        boolean bTimeout = false;
        // A tick counts as a timeout only if it is for the AP still being connected and the state
        // is still ING.
        if (ssid != null
                && connectingAp != null
                && connectingAp.getSSID() != null
                && connectingAp.getSSID().equals(ssid)
                && ConnectState.ING == getConnectState()) {
            bTimeout = true;
            AppLog.warn(TAG, "doCheckConnectWifitFail timeout !!!!");
        }

        String connectingSsid = (connectingAp != null) ? connectingAp.getSSID()
                : "";
        AppLog.error(TAG, "doCheckConnectWifitFail, bTimeout: " + bTimeout
                + ", last ap: " + ssid + ", cur ap: " + connectingSsid);

        // The timer is stopped whether or not this tick counted as a timeout.
        setConnectWifiFailTimer(false, ssid);

        if (bTimeout) {
            // The timed-out AP is dropped and the next candidate is tried.
            connectNextAp(connectedCallback);
        }
    }

    /**
     * Scan the wifi, then connect next.
     * 
     * @param listCameraAP
     * @param connectedCallback
     */
    private void doScanWifiSuccess(List<CameraAP> listCameraAP,
            Runnable connectedCallback) {
        // Only the first result in a run is used; once candidates are chosen, the state is ING and
        // later scan results are dropped.
        if (ConnectState.READY != getConnectState()) {
            return;
        }
        AppLog.error("zzz", "doScanWifiSuccess.....");

        setScanTimer(false);

        // Stored cameras set the order, and the matching scanned entry is what gets added.
        // Example: stored [A, B] and scanned [B, C] give candidates [B]; stored [X] and scanned
        // [B, C] give [B, C].
        List<CameraAP> cameraAPs = wifiController.getCameras();

        List<CameraAP> onlineCameraAPs = new ArrayList<CameraAP>();

        for (int i = 0; cameraAPs != null && i < cameraAPs.size(); i++) {
            CameraAP cameraAP = cameraAPs.get(i);
            AppLog.error("zzz", "local camera(" + i + "): "
                    + cameraAP.getSSID() + ", pwd:***");
            CameraAP onlineCamera = findApBySsid(listCameraAP,
                    cameraAP.getSSID());
            if (onlineCamera != null) {
                onlineCameraAPs.add(onlineCamera);
                AppLog.error("zzz", "local online camera(" + i + "): "
                        + onlineCamera.getSSID() + ", pwd:***");
            }
        }
        if (onlineCameraAPs.isEmpty()) {
            candidateAps = listCameraAP;
        } else {
            candidateAps = onlineCameraAPs;
        }

        // 4099 tells the caller nothing was found; connectNextAp still runs so the empty list
        // finishes the run and resets.
        if (candidateAps == null || candidateAps.isEmpty()) {
            AppLog.error("zzz", "do not find any camera ap");
            sendCallbackMessage(4099, null);
        }
        connectNextAp(connectedCallback);
    }

    /**
     * Handle connect wifi success, then login the camera.
     */
    private void doConnectWifiSuccess(CameraAP cameraAP,
            Runnable connectedCallback) {
        // Ignores connect events that arrive before a candidate is chosen or after the run
        // finished.
        if (ConnectState.ING != getConnectState()) {
            return;
        }

        if (connectingAp == null
                || !connectingAp.getSSID().equals(cameraAP.getSSID())) {
            return;
        }

        // The login later reads connectingAp, so the IP reported by the event is copied onto it.
        connectingAp.setIP(cameraAP.getIp());

        // The timeout is cancelled before the login, because the login can run for several
        // seconds.
        setConnectWifiFailTimer(false, cameraAP.getSSID());

        AppLog.error("zzz", "doConnectWifiSuccess......, ssid: "
                + cameraAP.getSSID() + ", mIsLoging: " + logging);
        if (logging) {
            return;
        }

        logging = true;

        AppLog.error("zzz", "doConnectWifiSuccess start login, ssid: "
                + cameraAP.getSSID());

        // The login runs synchronously on the work thread, so other work messages wait until it
        // returns.
        handleLoginResult(connectingAp, connectedCallback);
    }

    /**
     * Handle connect wifi password error.
     */
    private void doConnectWifiPasswordError(CameraAP cameraAP,
            Runnable connectedCallback) {
        if (ConnectState.ING != getConnectState()) {
            return;
        }

        if (connectingAp == null
                || !connectingAp.getSSID().equals(cameraAP.getSSID())) {
            return;
        }

        setConnectWifiFailTimer(false, cameraAP.getSSID());

        AppLog.error("zzz",
                "doConnectWifiPasswordError, ssid: " + cameraAP.getSSID());

        // "-1" is the error code reported if this AP turns out to be the last one tried.
        connectingAp.setLoginErrorcode("-1");

        connectNextAp(connectedCallback);
    }

    /**
     * Clear the connect result and timer, unregister receiver, for next
     * connect. Change the state.
     */
    private boolean resetConnect() {
        // The caller is detached first so that nothing further is reported; the looper quits after
        // the current message.
        setCallbackHandler(null);
        super.unregisterReceiver();

        quitWorkLooper();

        // Both timers are cancelled so that no tick posts into a run that has ended.
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }

        if (connectWifiTimer != null) {
            connectWifiTimer.cancel();
            connectWifiTimer = null;
        }

        connectingAp = null;

        if (candidateAps != null) {
            candidateAps.clear();
            candidateAps = null;
        }

        // FINISH makes the do* handlers ignore any message still queued.
        setConnectState(ConnectState.FINISH);

        return true;
    }

    /**
     * Start to connect ap in the list.
     */
    private boolean connectNextAp(Runnable connectedCallback) {
        if (candidateAps != null && !candidateAps.isEmpty()) {
            setConnectState(ConnectState.ING);
            // The head is removed, so each AP is tried at most once per run.
            connectingAp = candidateAps.remove(0);
            connectingAp.setLoginErrorcode("UNKNOWN");

            AppLog.error("zzz",
                    "start connect camera: " + connectingAp.getSSID());

            boolean bResult = connectAp(connectingAp, connectedCallback);
            if (bResult) {
                // The 30 s timeout starts only after the connect request is accepted.
                setConnectWifiFailTimer(true, connectingAp.getSSID());
                return true;
            }

            // An AP with isNeedCloseMobileData set ends the run when its connect fails, instead of
            // moving to the next candidate.
            if (connectingAp.isNeedCloseMobileData) {
                candidateAps.clear();
            }
            // The recursion takes one AP per level, so its depth is bounded by the list size.
            return connectNextAp(connectedCallback);
        }

        // Connect finish.
        setConnectState(ConnectState.FINISH);
        candidateAps = null;

        // A non-null connectingAp here means the last AP tried failed; the success, -17 and -19
        // paths clear it first and so skip the 4098.
        if (connectingAp != null) {
            WifiManager wm = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                enableConfiguredNetworks(wm);
            }

            // The AP carries its loginErrorcode ("-1", "ERROR_CODE_NEED_PASSWORD", a login code,
            // and so on) to the caller.
            sendCallbackMessage(4098, connectingAp);
            connectingAp = null;
        }

        resetConnect();

        AppLog.error("zzz", "connectFinish");
        return false;
    }

    /**
     * Check whether the ap already connected.
     * 
     * @param cameraAP
     */
    public boolean checkAlreadyConnected(CameraAP cameraAP) {
        // Marks the AP as encrypted or open from the scan results before deciding how to connect.
        WifiManager wm = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            cameraAP.setEncrypted(isScanResultSecured(wm, cameraAP.getSSID()));
        }

        if (CameraApMonitor.isCurrentConnectedAp(context, cameraAP.getSSID())) {
            // Binds to the already joined network; the IP is then taken from the DHCP gateway
            // address.
            requestNetwork(buildInternetRequest(), cameraAP,
                    cameraAP.getSSID(), false);

            DhcpInfo dhcpInfo = wm.getDhcpInfo();
            cameraAP.setIP(ipToString(dhcpInfo.gateway));

            AppLog.error("zzz", "checkIfConnectedAndSetEncrypted: "
                    + cameraAP.getSSID() + ", getEncrypted: "
                    + cameraAP.getEncrypted() + ", already connected, IP = "
                    + cameraAP.getIp());

            // Sets ING and posts a connected event, so an existing connection goes through the
            // normal doConnectWifiSuccess login path.
            setConnectState(ConnectState.ING);
            onApConnected(cameraAP);

            return true;
        }
        return false;
    }

    /**
     * Connect camera and get the camera ip.
     * 
     * @param cameraAP
     * @param connectedCallback
     */
    private boolean connectAp(CameraAP cameraAP, Runnable connectedCallback) {
        if (cameraAP == null) {
            return false;
        }

        // Returns true so that connectNextAp still starts the timeout; the connected event is
        // already queued and cancels it.
        if (checkAlreadyConnected(cameraAP)) {
            return true;
        }

        AppLog.warn(TAG,
                "connect cameraAP.getEncrypted() = "
                        + cameraAP.getEncrypted()
                        + " cameraAP.getPassword() = ***");

        // An encrypted AP with no password is not attempted: its code is set to
        // ERROR_CODE_NEED_PASSWORD and false is returned, so the next candidate is tried.
        if (cameraAP.getEncrypted()) {
            String pwd = cameraAP.getPassword();

            if (pwd == null || pwd.isEmpty()) {
                AppLog.error(TAG, "start connet wifi: " + cameraAP.getSSID()
                        + ", need pwd:" + cameraAP.getEncrypted()
                        + ", no pwd");

                boolean isTryConnectOld = false;
                AppLog.warn(TAG, "connect pwd.isEmpty() exist wifiConfiguration"
                        + " isTryConnectOld = " + isTryConnectOld);

                cameraAP.setLoginErrorcode("ERROR_CODE_NEED_PASSWORD");
            } else {
                // Passwords shorter than 8 characters, the WPA passphrase minimum, are rejected
                // with "-1" without a connect attempt.
                if (pwd.length() < 8) {
                    AppLog.error(TAG, "start connet wifi: "
                            + cameraAP.getSSID() + ", need pwd:"
                            + cameraAP.getEncrypted() + ", too short pwd:***");

                    cameraAP.setLoginErrorcode("-1");
                    return false;
                }

                AppLog.info(TAG, "start connet wifi: " + cameraAP.getSSID()
                        + ", need pwd:" + cameraAP.getEncrypted() + ", pwd:***");

                return connectCameraAp(cameraAP.getSSID(), pwd,
                        connectedCallback, cameraAP);
            }
            return false;
        }

        AppLog.error("zzz", "start connet wifi: " + cameraAP.getSSID()
                + ", need pwd:" + cameraAP.getEncrypted());

        // Open networks connect with a null password.
        return connectCameraAp(cameraAP.getSSID(), null, connectedCallback,
                cameraAP);
    }

    /**
     * Find a CameraAP from list which SSID is ssid.
     * 
     * @param listCameraAP
     * @param ssid
     */
    private CameraAP findApBySsid(List<CameraAP> listCameraAP, String ssid) {
        // Returns the first entry whose SSID matches; a null or empty SSID matches nothing.
        if (listCameraAP != null && ssid != null && !ssid.isEmpty()) {
            for (int i = 0; i < listCameraAP.size(); i++) {
                CameraAP cameraAP = listCameraAP.get(i);

                if (cameraAP != null && cameraAP.getSSID().equals(ssid)) {
                    return cameraAP;
                }
            }
        }
        return null;
    }

    /**
     * Handle after login camera.
     * 
     * @param cameraAp
     */
    public void handleLoginResult(CameraAP cameraAp, Runnable connectedCallback) {
        // The cancel flag is reset, so only a cancel raised during this login counts.
        cameraAp.setCancelConformDlg(false);
        logging = true;
        Object o = loginCamera(cameraAp);
        logging = false;
        // On success the caller gets 4097 with the camera. Clearing connectingAp and the
        // candidates makes connectNextAp finish quietly and reset.
        if (o instanceof Camera) {
            AppLog.error("zzz", "login success, mHandler");
            Camera camera = (Camera) o;
            camera.connectCameraWifiError = cameraAp.connectCameraWifiError;
            /* callback with the logged-in camera. */
            sendCallbackMessage(4097, o);
            connectingAp = null;

            /* no more aps to try; finish. */
            if (candidateAps != null) {
                candidateAps.clear();
            }

            connectNextAp(connectedCallback);
        } else {
            // A cancelled login tears down without any result message.
            if (cameraAp.getCancelConformDlg()) {
                resetConnect();
                return;
            }
            LoginResponse loginResponse = (LoginResponse) o;
            AppLog.error(TAG, "login error: " + loginResponse.getErrorCode());

            // "-17" sends 4102 with the AP and ends the run without trying other candidates.
            if (loginResponse.getErrorCode().equals("-17")) {
                AppLog.info(TAG, "login, camera need conform.");

                /* Send the need conform in connect callback. */
                sendCallbackMessage(4102, cameraAp);

                connectingAp = null;

                /* no more aps to try; finish. */
                if (candidateAps != null) {
                    candidateAps.clear();
                }

                connectNextAp(connectedCallback);
            } else if (loginResponse.getErrorCode().equals("-19")) {
                AppLog.info(TAG, "login, ERROR_CODE_CAMERA_NEED_CONFORM_SELECT_NO");

                cameraAp.setLoginErrorcode(loginResponse.getErrorCode());
                sendCallbackMessage(4098, cameraAp);

                connectingAp = null;

                /* no more aps to try; finish. */
                if (candidateAps != null) {
                    candidateAps.clear();
                }

                connectNextAp(connectedCallback);
            } else {
                cameraClient.setLoggingIn(true);
                removeSavedSsid(cameraAp.getSSID());
                cameraAp.setLoginErrorcode(loginResponse.getErrorCode());
                connectNextAp(connectedCallback);
            }
        }
    }

    // Callback for loginCamera.
    private LoginCallback loginCallback = new LoginCallback() {
        @Override
        public void onLoginResult(LoginResponse loginResponse) {
            AppLog.info("CameraConnector",
                    "mLoginCallback onLoginBlockError loginResponse = "
                            + loginResponse);
            // Can fire while a login is still running, so 4102 may reach the caller before
            // handleLoginResult returns.
            if (loginResponse != null
                    && loginResponse.getErrorCode().equals("-17")) {
                sendCallbackMessage(4102, loginAp);
            }
        }

    };

    /**
     * Login Camera. Try to get session id.
     * 
     * @param cameraAP
     * @return the logged-in camera, or the failed login response.
     */
    private Object loginCamera(CameraAP cameraAP) {
        if (cameraAP == null) {
            return null;
        }

        // The camera record starts with the SSID as its name and ID and fixed ports; a successful
        // login response overrides these fields later.
        CameraSwitch camera = new CameraSwitch();
        camera.setCameraName(cameraAP.getSSID());
        camera.setName(cameraAP.getSSID());
        camera.setCameraID(cameraAP.getSSID());
        camera.setIp(cameraAP.getIp());
        camera.setPort("80");
        camera.setRtspPort("554");
        camera.setEnabled(cameraAP.getEncrypted());

        LoginResponse loginResponse = null;
        boolean bLoginAgain = true;
        int i = 0;

        // At most 12 attempts: i runs from 0 to 11, the check i > 10 ends the loop on the twelfth
        // failure, and the 11 pauses of 500 ms add about 5.5 s.
        while (true) {
            loginResponse = tryLogin(camera, cameraAP);
            if (loginResponse.getResultStatus().equals(
                    BaseResponse.Result.Result_OK)) {
                break;
            }

            if (cameraAP.getCancelConformDlg()) {
                return loginResponse;
            }

            String errorCode = loginResponse.getErrorCode();

            // These errors are not retried.
            switch (errorCode) {
            case "-1":
            case "-17":
            case "-19":
            case "-3":
            case "-4":
            case "-16":
            case "-9":
                bLoginAgain = false;
                break;
            default:
                break;
            }
            if (!bLoginAgain) {

                break;
            }

            if (i > 10) {
                AppLog.warn(TAG, "doLoginCamera break over retry !!!! i = " + i);
                break;
            }

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                AppLog.warnWithTrace(TAG, "doLoginCamera", e);
            }
            i++;
        }

        // A failed response is returned as it is; handleLoginResult treats any non-Camera result
        // as a LoginResponse.
        if (loginResponse == null
                || loginResponse.getResultStatus().equals(
                        BaseResponse.Result.Result_Fail)) {
            return loginResponse;
        }

        // An OK response with an empty session is turned into a "-10" failure.
        if (loginResponse.getSession().equals("")) {
            loginResponse = new LoginResponse();
            loginResponse.setErrorCode("-10");
            loginResponse.setResultStatus(BaseResponse.Result.Result_Fail);
            return loginResponse;
        }

        camera.setFwVersion(loginResponse.getFwVer());
        camera.setModel(loginResponse.getModel());

        camera.setSession(loginResponse.getSession());
        camera.setMode(loginResponse.getMode());
        camera.setPn(loginResponse.getPn());
        // Values from the camera replace the SSID-based defaults only when they are non-empty.
        if (!TextUtils.isEmpty(loginResponse.getCameraID())) {
            camera.setCameraID(loginResponse.getCameraID());
        }
        if (!TextUtils.isEmpty(loginResponse.getCameraName())) {
            camera.setCameraName(loginResponse.getCameraName());
        }
        if (!TextUtils.isEmpty(loginResponse.getMAC())) {
            camera.setMAC(loginResponse.getMAC());
        }
        if (!TextUtils.isEmpty(cameraAP.getMac())) {
            camera.setMac(cameraAP.getMac());
        }
        if (!TextUtils.isEmpty(loginResponse.getSN())) {
            camera.setSn(loginResponse.getSN());
        }
        camera.setH264Path(true);

        camera.setCameraPassword(cameraAP.getPassword());

        if (camera.getModel().equals("J501")) {
            camera.setBluetoothStatus(loginResponse.getBtStatus());
        }

        if (TextUtils.isEmpty(camera.support_fw_upgrade)) {
            camera.support_fw_upgrade = "on";
        }

        // The password, session and camera are stored in the client before the time sync, which
        // goes through the client.
        cameraClient.saveCameraPassword(camera.getCameraID(),
                camera.getCameraName(), camera.getCameraPassword());
        cameraClient.setSession(camera.getSession());
        cameraClient.setCamera(camera);

        AppLog.error("zzz", "setCameraTimeInfo start...");
        // The sync result is ignored; a failed sync does not fail the login.
        syncCameraTime();
        AppLog.error("zzz", "setCameraTimeInfo end...");

        return camera;
    }

    /**
     * Login camera with password, retry once with the saved password.
     * 
     * @param camera
     * @param cameraAP
     */
    private LoginResponse tryLogin(CameraSwitch camera, CameraAP cameraAP) {
        LoginResponse loginResponse;

        // Open APs log in with an empty password; encrypted ones use the AP's password.
        String password = "";
        if (cameraAP.getEncrypted()) {
            password = cameraAP.getPassword();
        }

        // Set before the call so that loginCallback can report this AP.
        loginAp = cameraAP;
        AppLog.error(TAG, "first try login, need pwd:"
                + cameraAP.getEncrypted() + "pwd:***");

        loginResponse = cameraClient.loginCamera(camera, password, cameraAP,
                loginCallback);

        AppLog.warn(TAG, "tryLoginCamera loginResponse = " + loginResponse);

        boolean needRelogin = false;

        if (loginResponse.getResultStatus().equals(
                BaseResponse.Result.Result_OK)) {
            // The password that worked is written back to the AP.
            cameraAP.setPassword(password);
        } else if (loginResponse.getErrorCode().equals("-1")) {
            String savedpass = (cameraAP.getEncrypted()) ? "" : cameraAP
                    .getPassword();
            if (savedpass != null && !savedpass.equals(password)) {
                password = savedpass;
                needRelogin = true;
            }
        }

        if (needRelogin) {
            AppLog.error(TAG, "second try login, pwd:***");
            loginResponse = cameraClient.loginCamera(camera, password,
                    cameraAP, loginCallback);
            if (loginResponse.getResultStatus().equals(
                    BaseResponse.Result.Result_OK)) {
                cameraAP.setPassword(password);
            }
        }

        return loginResponse;
    }

    /**
     * Set camera time info
     */
    private boolean syncCameraTime() {
        boolean retry = true;
        BaseResponse response = null;
        int i = 0;
        // Up to 5 calls: i reaches 6 on the sixth pass, which clears retry and ends the loop. A
        // thrown exception is logged and retried at once, without delay.
        while (retry && response == null) {
            if (++i > 5) {
                retry = false;
                continue;
            }
            try {
                response = cameraClient.syncTime(Calendar.getInstance());
            } catch (Exception ex) {
                AppLog.warnWithTrace(TAG, "setCameraTimeInfo", ex);
            }
        }

        // True once any call returned a non-null response.
        return (response != null) ? true : false;
    }

    private static class ThreadHandler extends Handler {
        /**
         * The weak reference keeps queued messages from holding the connector alive after callers
         * drop it.
         */
        private final WeakReference<CameraConnector> ownerRef;

        public ThreadHandler(CameraConnector owner) {
            this.ownerRef = new WeakReference<CameraConnector>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            try {
                CameraConnector owner = this.ownerRef.get();
                // Any exception from dispatchMessage is logged and swallowed so the looper keeps
                // handling messages.
                owner.dispatchMessage(msg);

            } catch (Exception e) {
                // Ignore any expceptions
                AppLog.warnWithTrace(TAG, "ThreadHandler.handleMessage", e);
            }
        }

    };
}
