/*
 * Connects the phone to a camera's Wi-Fi access point and logs in to the camera, all on a
 * dedicated looper thread. autoConnect and manualConnect start that thread. It installs a
 * ThreadHandler as the inner handler and then begins either a scan-driven search or a single-AP
 * attempt. Callbacks from the CameraAPMonitor base and the two failure timers only post messages
 * to that handler, so the state (READY, ING, FINISH), the candidate list and the current AP are
 * changed from the connect thread. Candidates are tried one at a time; a Wi-Fi connection leads to
 * a login, and results reach the UI handler as MessageID codes. connectFinish tears everything
 * down, and cancel reaches it by posting MSG_CONNECT_FINISH.
 */
package com.qihoo.dr;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.Jalvotro.smartphone.util.Log;
import com.qihoo.dr.exception.ResponseException;
import com.qihoo.dr.http.ConnectionException;
import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.pojo.ErrorResponse;
import com.qihoo.dr.pojo.LoginResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Uses the base monitor's Wi-Fi operations (startMonitor, openWifi, startAPScan, connectCameraAP,
 * forgetWifi) and overrides its scan, connect and password-error callbacks to feed the connect
 * thread.
 */
public class CameraConnector extends CameraAPMonitor {
	private static final String TAG = "CameraConnector";

	private CameraServiceMgr mCameraService = null;
	private Misc mMisc = null;
	/**
	 * Remaining candidates, consumed from index 0 by connectNext. It stays null until the first
	 * scan result is taken, and doCheckScanWifiFail relies on that to detect that no result has
	 * arrived.
	 */
	private List<CameraAP> mListCameraAP = null; 
	/**
	 * AP currently being attempted. Connect-success, password-error and timeout events are matched
	 * against its SSID so that events for other APs do nothing.
	 */
	private CameraAP mConnectingCameraAP = null;
	/**
	 * Set while a login is running, so a repeated connect-success event for the same AP does not
	 * start a second login.
	 */
	private boolean mIsLoging = false;
	
	// ========================================================================
	// connect thread
	// ========================================================================
	// message
	private final static int MSG_CONNECT_FINISH = 100;
	/**
	 * Codes posted to the inner handler. handleMessage switches on these together with the two
	 * timer ids, so all six values must stay distinct.
	 */
	private final static int MSG_SCAN_WIFI_SUCCESS = 101;
	private final static int MSG_CONNECT_WIFI_SUCCESS = 102;
	private final static int MSG_CONNECT_WIFI_PASSWORD_ERROR = 103;
	/**
	 * READY waits for the first scan result, ING means an AP is being tried, and FINISH means the
	 * list is used up or teardown happened.
	 */
	private enum CONNECT_STATE {
		READY, ING, FINISH
	}
	private CONNECT_STATE mConnectState = CONNECT_STATE.READY;
	private CONNECT_STATE getConnectState() {
		return mConnectState;
	}
	private void setConnectState(CONNECT_STATE state) {
		mConnectState = state;
	}

	// timer to check wifi scan failure
	private final int TIMER_ID_CHECK_SCAN_WIFI_FAIL = 151;
	/**
	 * 30 * 1000 = 30000 ms. The timer first fires after 30 s and would repeat every 30 s, but the
	 * handler cancels it on the first firing.
	 */
	private final int TIMER_INTERNAL_CHECK_SCAN_WIFI_FAIL = 30 * 1000; 
	private Timer mTimerCheckScanWifiFail = null;	

	// timer to check wifi connect failure
	private final int TIMER_ID_CHECK_CONNECT_WIFI_FAIL = 147;
	private final int TIMER_INTERNAL_CHECK_CONNECT_WIFI_FAIL = 30 * 1000; 
	private Timer mTimerCheckConnectWifiFail = null;	

	// ----------------------------------------------------------
	// inner thread
	private Handler mHandlerInner = null;
	/**
	 * Needed because timer threads and monitor callbacks post through mHandlerInner while the
	 * connect thread sets and clears it.
	 */
	private final Object mHandlerInnerLock = new Object();
    private Handler getHandlerInner() {
        synchronized (mHandlerInnerLock) {
            return mHandlerInner;
        }
    }
    private void setHandlerInner(Handler value) {
        synchronized (mHandlerInnerLock) {
            mHandlerInner = value;
        }
    }
    
    /**
     * Receiver of CAMERA_* results. Once it is null after cancel or finish, notifyUI drops further
     * results.
     */
    private Handler mHandlerUI = null;
    private final Object mHandlerUILock = new Object();
    private Handler getHandlerUI() {
        synchronized (mHandlerUILock) {
            return mHandlerUI;
        }
    }
    private void setHandlerUI(Handler value) {
        synchronized (mHandlerUILock) {
            mHandlerUI = value;
        }
    }
	// ========================================================================
	// construction
	// ========================================================================
	public CameraConnector(CameraServiceMgr cameraServiceMgr) {
		super(cameraServiceMgr.getContext());
		mCameraService = cameraServiceMgr;
		mMisc = new Misc(mCameraService.getContext());
	}

	// ========================================================================
	// connect interface for master
	// ========================================================================
	public boolean autoConnect(Handler handler) {
		// Set before the thread starts, because the thread may report a start failure at once.
		setHandlerUI(handler);
		return runConnect(null);
	}

	public boolean manualConnect(Handler handler, CameraAP cameraAP) {
		setHandlerUI(handler);
		return runConnect(cameraAP);
	}
	
	/**
	 * Clearing the UI handler first means nothing more is reported. If no connect thread is
	 * running, the inner handler is null and the finish message is skipped. Always returns true.
	 */
	public boolean cancel() {
		setHandlerUI(null);
		notifyInner(MSG_CONNECT_FINISH, null);
		return true;
	}

	// ========================================================================
	// run in new thread
	// ========================================================================	
	private boolean runConnect(final CameraAP cameraAP) {
		// Always returns true. A start failure is reported to the UI as CAMERA_LOGIN_FAIL, not
		// through the return value.
		Thread myThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// create connect thread handler
				Looper.prepare();
				// The no-argument Handler binds to the current thread's Looper, so Looper.prepare
				// must run first.
				Handler handler = new ThreadHandler(CameraConnector.this);
				setHandlerInner(handler);

				// start 
				boolean bStartOK = false;
				if (cameraAP == null){
					bStartOK = startAutoConnect();
				} else {
					bStartOK = startManualConnect(cameraAP);
				}

				// The loop never starts on failure, so both handlers are cleared here and the
				// thread ends. In the auto case there is no AP, so a placeholder carries error
				// code "UNKNOWN".
				if (!bStartOK) {
					CameraAP failedAP = cameraAP;
					if (null == failedAP){
						failedAP = new CameraAP();
						failedAP.setLoginErrorcode("UNKNOWN");
					}
					notifyUI(MessageID.CAMERA_LOGIN_FAIL, failedAP);
					setHandlerUI(null);
					setHandlerInner(null);
				} else {
					// Blocks until exitConnectThread quits this looper.
					Looper.loop();
				}
			}
		});
		myThread.start();
		return true;
	}

	/**
	 * Holds the connector only weakly, and logs any exception from message handling so the looper
	 * keeps processing later messages.
	 */
	private static class ThreadHandler extends Handler {
		private final WeakReference<CameraConnector> mParent;

		public ThreadHandler(CameraConnector parent) {
			mParent = new WeakReference<CameraConnector>(parent);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				mParent.get().handleMessage(msg);
			} catch (Exception ex) {
				Log.e(TAG, "ThreadHandler.handleMessage", ex);
			}
		}
	}

	/**
	 * Order: start the monitor, open Wi-Fi, set READY, start the scan, then arm the 30 s scan
	 * timer. Returns false if any step fails. The monitor is stopped when openWifi or the scan
	 * fails, but not when startMonitor itself fails.
	 */
	private boolean startAutoConnect() {
		boolean bRetCode = false;
		if (super.startMonitor()) {
			if (super.openWifi()){
				setConnectState(CONNECT_STATE.READY);
				bRetCode = super.startAPScan();
				if (bRetCode){
					setCheckScanWifiFailTimer(true);
				} else {
					super.stopMonitor();
					setConnectState(CONNECT_STATE.FINISH);
				}
			} else {
				super.stopMonitor();
			}
		}
		return bRetCode;
	}

	/**
	 * Skips scanning: the list is reset to just the given AP and tried at once. Returns true
	 * whenever the monitor starts, because a failed attempt is reported through connectNext's own
	 * path.
	 */
	private boolean startManualConnect(CameraAP cameraAP) {
		boolean bRetCode = false;
		if (super.startMonitor()) {
			bRetCode = true;
			if (mListCameraAP != null){
				mListCameraAP.clear();
			} else {
				mListCameraAP = new ArrayList<CameraAP>();
			}
			mListCameraAP.add(cameraAP);
			connectNext();
		}
		return bRetCode;
	}

	// ========================================================================
	// send message to parent
	// ========================================================================
	private void notifyUI(int msgID, Object msgObject){
		// Reads the handler under its lock; the message is silently dropped when no UI handler is
		// set.
		Handler handler = getHandlerUI();
		if (handler != null){
			Message msg = handler.obtainMessage();
			msg.what = msgID;
			msg.obj = msgObject;
			try {
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// ========================================================================
	// send message to inner
	// ========================================================================
	private void notifyInner(int msgID, Object msgObj){
		// Sends while holding the lock, so exitConnectThread cannot clear the handler between the
		// null check and the send.
		synchronized (mHandlerInnerLock) {
			if (mHandlerInner != null){
				Message msg = mHandlerInner.obtainMessage();
				msg.what = msgID;
				msg.obj = msgObj;
				try {
					mHandlerInner.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}			
			}
		}
	}

	// ========================================================================
	// exit thread
	// ========================================================================
	private boolean exitConnectThread(){
		// Quitting the looper makes Looper.loop in runConnect return, so the connect thread ends
		// once the current message is handled. Messages still queued are discarded.
		synchronized (mHandlerInnerLock) {
			if (mHandlerInner != null) {
				try {
					mHandlerInner.getLooper().quit();
				} catch(Exception ex){}
				mHandlerInner = null;
			}
		}
		return true;
	}

	// ========================================================================
	// message handle
	// ========================================================================
	private void handleMessage(Message msg) {
		// Runs on the connect thread. Codes not listed are ignored.
		switch (msg.what) {
			case MSG_SCAN_WIFI_SUCCESS:
				// obj is the list posted by onAPScanResultsAvailable.
				doScanWifiSuccess((List<CameraAP>)msg.obj);
				break;

			case MSG_CONNECT_WIFI_SUCCESS:
				doConnectWifiSuccess((CameraAP)msg.obj);
				break;

			case MSG_CONNECT_WIFI_PASSWORD_ERROR:
				doConnectWifiPasswordError((CameraAP)msg.obj);
				break;

			case TIMER_ID_CHECK_SCAN_WIFI_FAIL:
				doCheckScanWifiFail();
				break;

			case TIMER_ID_CHECK_CONNECT_WIFI_FAIL:
				// obj is the SSID captured by the timer task when it was armed.
				doCheckConnectWifitFail((String)msg.obj);
				break;

			case MSG_CONNECT_FINISH:
				connectFinish();
				break;
		}
	}

	// ------------------------------------------------------------------------
	// timer tasks
	// ------------------------------------------------------------------------
	private void setCheckScanWifiFailTimer(boolean bStart) {
		if (mTimerCheckScanWifiFail != null) {
			mTimerCheckScanWifiFail.cancel();
			mTimerCheckScanWifiFail = null;
		}

		if (bStart) {
			mTimerCheckScanWifiFail = new Timer();
			mTimerCheckScanWifiFail.schedule(new TimerTask() {
				@Override
				public void run() {
					notifyInner(TIMER_ID_CHECK_SCAN_WIFI_FAIL, null);
				}
			}, TIMER_INTERNAL_CHECK_SCAN_WIFI_FAIL, TIMER_INTERNAL_CHECK_SCAN_WIFI_FAIL);
		}
	}
	
	/**
	 * Captures the SSID so that, when it fires, the handler can tell whether that AP is still the
	 * one being tried.
	 */
	private void setCheckConnectWifiFailTimer(boolean bStart, final String ssid) {
		if (mTimerCheckConnectWifiFail != null) {
			mTimerCheckConnectWifiFail.cancel();
			mTimerCheckConnectWifiFail = null;
		}

		if (bStart) {
			mTimerCheckConnectWifiFail = new Timer();
			mTimerCheckConnectWifiFail.schedule(new TimerTask() {
				@Override
				public void run() {
					notifyInner(TIMER_ID_CHECK_CONNECT_WIFI_FAIL, ssid);
				}
			}, TIMER_INTERNAL_CHECK_CONNECT_WIFI_FAIL, TIMER_INTERNAL_CHECK_CONNECT_WIFI_FAIL);
		}
	}
	
	// ========================================================================
	// CameraAPMonitor events
	// ========================================================================
	@Override
	public void onWifiOpened() {
		// When Wi-Fi comes on, the scan is started again.
		startAPScan();
	}

	@Override
	protected void onAPScanResultsAvailable(List<CameraAP> listCameraAP) {
		Log.e("zzz", "onAPScanResultsAvailable, sys");
		// Handed to the connect thread instead of being processed on the callback's thread.
		notifyInner(MSG_SCAN_WIFI_SUCCESS, listCameraAP);
	}

	@Override
	protected void onAPConnected(CameraAP cameraAP) {
		Log.e("zzz", "onAPConnected, sys");
		notifyInner(MSG_CONNECT_WIFI_SUCCESS, cameraAP);
	}
	
	@Override
	protected void onAPDisconnected(CameraAP cameraAP){
		// Only logs. It returns early unless an AP is being tried, and logs only when the dropped
		// AP is the current one.
		if ((null == getConnectState())
		|| (CONNECT_STATE.READY == getConnectState())
		|| (CONNECT_STATE.FINISH == getConnectState())) {
			return;
		}
		if (null == mConnectingCameraAP) {
			return;
		}
		if (mConnectingCameraAP.getSSID().equals(cameraAP.getSSID())) {
			Log.e("zzz", "onAPDisconnected, ssid: " + cameraAP.getSSID());
		}
	}

	@Override
	protected void onAPConnectPasswordError(CameraAP cameraAP) {
		Log.e("zzz", "onAPConnectPasswordError, sys");
		notifyInner(MSG_CONNECT_WIFI_PASSWORD_ERROR, cameraAP);
	}

	// ========================================================================
	// handle events
	// ========================================================================
	private void doCheckScanWifiFail() {
		// Counts as a timeout only while still READY with no list taken. An empty list is then fed
		// through the normal scan path, so doScanWifiSuccess reports CAMERA_NOT_FIND and
		// connectNext finishes without a LOGIN_FAIL.
		boolean bTimeout = false;
		// check state is ready and list is null
		if ((CONNECT_STATE.READY == getConnectState()) && (mListCameraAP == null)) {
			bTimeout = true;		
		}
		Log.e("zzz", "doCheckScanWifiFail, bTimeout: " + bTimeout);
		// Cancelled in every case, since the repeating timer would otherwise post again every 30
		// s.
		setCheckScanWifiFailTimer(false);
		if (bTimeout){
			List<CameraAP> listEmpty = new ArrayList<CameraAP>();
			onAPScanResultsAvailable(listEmpty);
		}
	}

	/**
	 * Times out only if the timer's SSID is still the current AP and the state is ING. Example: a
	 * timer armed for "A" fires while "B" is current; "A" does not equal "B", so nothing advances.
	 * On a real timeout the AP keeps the "UNKNOWN" code that connectNext gave it, and the next
	 * candidate is tried.
	 */
	private void doCheckConnectWifitFail(String ssid) {
		boolean bTimeout = false;
		// check last connectting ap
		if ((ssid != null)
		&& (mConnectingCameraAP != null)
		&& (mConnectingCameraAP.getSSID() != null)
		&& (mConnectingCameraAP.getSSID().equals(ssid))
		&& (CONNECT_STATE.ING == getConnectState())) {
			bTimeout = true;		
		}
		Log.e("zzz", "doCheckConnectWifitFail, bTimeout: " + bTimeout  + ", last ap: "+ ssid + ", cur ap: "+ (mConnectingCameraAP == null ? "" : mConnectingCameraAP.getSSID()));
		setCheckConnectWifiFailTimer(false, ssid);
		
		if (bTimeout){
			connectNext();
		}
	}

	/**
	 * Only the first result is used; once connectNext sets ING or FINISH, later scans are ignored.
	 * Locally known APs found in the scan are preferred, in local-list order, and receive their
	 * saved passwords. Example: local [A,B] with scan [C,B] gives candidates [B]; local [A] with
	 * scan [C] gives [C].
	 */
	private void doScanWifiSuccess(List<CameraAP> listCameraAP) {
		// just handle first scan result
		if (CONNECT_STATE.READY == getConnectState()) {
			Log.e("zzz", "doScanWifiSuccess.....");
			setCheckScanWifiFailTimer(false);

			List<CameraAP> listLocalCameraAP = mMisc.getLocalConnectedCameraAP();
			List<CameraAP> listOnlineLocalCameraAP = new ArrayList<CameraAP>();
			for (int nIndex = 0; ((listLocalCameraAP != null) && (nIndex < listLocalCameraAP.size())); nIndex++){
				CameraAP local = listLocalCameraAP.get(nIndex);
				Log.e("zzz", "local camera(" + nIndex + "): " + local.getSSID());
				CameraAP online = findCameraAP(listCameraAP, local.getSSID());
				if (online != null){
					online.setPassword(local.getPassword());
					listOnlineLocalCameraAP.add(online);
					Log.e("zzz", "local online camera(" + nIndex + "): " + online.getSSID());
				}
			}
			if (listOnlineLocalCameraAP.isEmpty() == true){
				mListCameraAP = listCameraAP;
			} else {
				mListCameraAP = listOnlineLocalCameraAP;
			}
			// CAMERA_NOT_FIND is sent, and then connectNext on the empty list finishes without a
			// LOGIN_FAIL because no AP was tried.
			if ((mListCameraAP == null) || (mListCameraAP.isEmpty() == true)){
				Log.e("zzz", "do not find any camera ap");
				notifyUI(MessageID.CAMERA_NOT_FIND, null);
			}
			connectNext();
		}
	}

	/**
	 * Ignores events for other SSIDs or outside ING. The login runs synchronously on the connect
	 * thread, retries included, so other messages wait in the queue until it returns.
	 */
	private void doConnectWifiSuccess(CameraAP cameraAP) {
		if ((CONNECT_STATE.ING == getConnectState())
		&& (mConnectingCameraAP != null) 
		&& (mConnectingCameraAP.getSSID().equals(cameraAP.getSSID()))) {
			// stop checking wifi connect failure of this ap
			setCheckConnectWifiFailTimer(false, cameraAP.getSSID());		
			Log.e("zzz", "doConnectWifiSuccess......, ssid: " + cameraAP.getSSID() + ", mIsLoging: " + mIsLoging);

			if (mIsLoging == false){
				mIsLoging = true;
				Log.e("zzz", "doConnectWifiSuccess start login, ssid: " + cameraAP.getSSID());
				loginCamera(mConnectingCameraAP);
			}
		}
	}
	
	/**
	 * A password rejection marks the AP with "-1" and moves straight to the next candidate,
	 * without waiting for the 30 s timer.
	 */
	private void doConnectWifiPasswordError(CameraAP cameraAP) {
		if ((CONNECT_STATE.ING == getConnectState())
		&& (mConnectingCameraAP != null)
		&& (mConnectingCameraAP.getSSID().equals(cameraAP.getSSID()))) {
			// stop checking wifi connect failure of this ap
			setCheckConnectWifiFailTimer(false, cameraAP.getSSID());		
			Log.e("zzz", "doConnectWifiPasswordError, ssid: " + cameraAP.getSSID());
			
			mConnectingCameraAP.setLoginErrorcode("-1");
			connectNext();
		}
	}

	/**
	 * The UI handler is cleared first, so nothing is reported after teardown. The monitor is
	 * stopped, the looper is quit (the thread exits after the current message), both timers are
	 * cancelled, and the list and current AP are reset before the state becomes FINISH.
	 */
	private boolean connectFinish(){
		// clear handler and close thread
		setHandlerUI(null);
		super.stopMonitor();
		exitConnectThread();

		// clear timer
		if (mTimerCheckScanWifiFail != null){
			mTimerCheckScanWifiFail.cancel();
			mTimerCheckScanWifiFail = null;
		}
		if (mTimerCheckConnectWifiFail != null){
			mTimerCheckConnectWifiFail.cancel();
			mTimerCheckConnectWifiFail = null;
		}

		// clear parameters
		mConnectingCameraAP = null;
		if (mListCameraAP != null){
			mListCameraAP.clear();
			mListCameraAP = null;
		}
		setConnectState(CONNECT_STATE.FINISH);
		return true;
	}

	/**
	 * Pops the head candidate, resets its error code and starts a connection. If connect fails at
	 * once, it recurses to the next candidate. Example: list [A,B] where connect(A) is false and
	 * connect(B) is true arms B's timer and returns true. If B also fails, the empty list sends
	 * LOGIN_FAIL for B and finishes, returning false.
	 */
	private boolean connectNext() {
		boolean bConnected = false;
		
		// Reports CAMERA_LOGIN_FAIL only for the last AP that was tried. After a successful login
		// mConnectingCameraAP is already null, so no failure is sent.
		if ((mListCameraAP == null) || (mListCameraAP.isEmpty() == true)){
			setConnectState(CONNECT_STATE.FINISH);
			mListCameraAP = null;
			if (mConnectingCameraAP != null) {
				notifyUI(MessageID.CAMERA_LOGIN_FAIL, mConnectingCameraAP);
				mConnectingCameraAP = null;
			}
			connectFinish();
			Log.e("zzz", "connectFinish");
		} else {
			setConnectState(CONNECT_STATE.ING);
			mConnectingCameraAP = mListCameraAP.remove(0);
			mConnectingCameraAP.setLoginErrorcode("UNKNOWN");
			Log.e("zzz", "start connect camera: " + mConnectingCameraAP.getSSID());

			// True only means an attempt started or the AP was already joined. The outcome arrives
			// later through a callback or the 30 s timer.
			if (connect(mConnectingCameraAP) == true){
				setCheckConnectWifiFailTimer(true, mConnectingCameraAP.getSSID());
				bConnected = true;
			} else {
				bConnected = connectNext();			
			}
		}
		return bConnected;
	}

	/**
	 * Three cases: already on this SSID, encrypted, or open. For an encrypted AP, a blank password
	 * is replaced by a built-in default, which is also stored on the AP. A password shorter than
	 * the 8-character WPA minimum is not tried: error "-1" is set and false returned, so
	 * connectNext moves on. Example: "abc" has length 3, which is below 8.
	 */
	private boolean connect(CameraAP cameraAP) {
		boolean bConnected = false;

		if (cameraAP != null){
			if (super.isCurrentConnectedAP(cameraAP.getSSID())){
				Log.e("zzz", "start connet wifi: " + cameraAP.getSSID() + ", need pwd: " + cameraAP.getEncrypted() + ", already connected");
				onAPConnected(cameraAP);		// does not have real connecting process, so send message directly to jump over connecting
				bConnected = true;
			} else if (cameraAP.getEncrypted() == true){
				String pwd = cameraAP.getPassword();
				if ((null == pwd) || (pwd.isEmpty())){
					cameraAP.setPassword("12345678");
					Log.e("zzz", "start connet wifi: " + cameraAP.getSSID() + ", need pwd:" + cameraAP.getEncrypted() + ", use default pwd");
					bConnected = connectCameraAP(cameraAP.getSSID(), "12345678");
				} else if (pwd.length() < 8) {
					Log.e("zzz", "start connet wifi: " + cameraAP.getSSID() + ", need pwd:" + cameraAP.getEncrypted() + ", too short pwd");
					cameraAP.setLoginErrorcode("-1");
				} else {
					Log.e("zzz", "start connet wifi: " + cameraAP.getSSID() + ", need pwd:" + cameraAP.getEncrypted());
					bConnected = connectCameraAP(cameraAP.getSSID(), pwd);
				} 
			} else {
				Log.e("zzz", "start connet wifi: " + cameraAP.getSSID() + ", need pwd:" + cameraAP.getEncrypted());
				bConnected = connectCameraAP(cameraAP.getSSID());
			}
		}
		return bConnected;
	}

	/**
	 * Linear search returning the first non-null AP with an equal SSID. A null list, or a null or
	 * empty SSID, gives null.
	 */
	private CameraAP findCameraAP(List<CameraAP> listCameraAP, String ssid){
		if ((null == listCameraAP) || (null == ssid) || (ssid.isEmpty())){
			return null;
		}
		for (int nIndex = 0; nIndex < listCameraAP.size(); nIndex++){
			CameraAP ap = listCameraAP.get(nIndex);
			if  ((null != ap) && (ap.getSSID().equals(ssid))){
				return ap;
			}
		}
		return null;
	}
	
	/**
	 * On success the remaining list is cleared, so the following connectNext finishes without
	 * sending LOGIN_FAIL. On failure the Wi-Fi network is forgotten, the error code is recorded on
	 * the AP, and the next candidate is tried.
	 */
	private void loginCamera(CameraAP cameraAP) {
		mIsLoging = true;
		Object result = doLoginCamera(cameraAP);
		mIsLoging = false;

		if (result instanceof Camera){
			Log.e("zzz", "login success, mHandler");
			notifyUI(MessageID.CAMERA_LOGIN_SUCCESS, result);
			mConnectingCameraAP = null;
			mListCameraAP.clear();
			connectNext();
		} else {
			MyErrorHandler myErrorHandler = new MyErrorHandler((Exception) result);
			Log.e("zzz", "login error: " + myErrorHandler.getErrorCode());
			forgetWifi(cameraAP.getSSID());
			cameraAP.setLoginErrorcode(myErrorHandler.getErrorCode());					
			connectNext();
		}
	}

	/**
	 * Returns a filled Camera on success, or an exception describing the failure, or null. A
	 * ResponseException is returned at once, while other exceptions are retried every 500 ms.
	 */
	private Object doLoginCamera(CameraAP cameraAP) {
		Object cameraResult = null;

		if (cameraAP != null)
		{
			Camera camera = new Camera();
			cameraResult = camera;
			camera.setIp("192.168.1.1");
			camera.setName(cameraAP.getSSID());
			camera.setPort("80");
			camera.setRtspPort("554");

			int nCount = 0;
			LoginResponse mLoginResponse = null;
			while (true) {
				try {
					mLoginResponse = tryLoginCamera(camera, cameraAP);
					break;
				} catch (ResponseException re) {
					Log.e(TAG, "doLoginCamera", re);
					return re;
				} catch (Exception ex) {
					Log.e(TAG, "doLoginCamera", ex);
					// nCount goes 0..9 across ten failed tries, each followed by a sleep. The
					// eleventh failure sees nCount == 10 and returns a ConnectionException with
					// code 404, after about 5 s of sleeping.
					if (nCount >= 10) {
						ConnectionException mCameraException = new ConnectionException("login retry 3 errors",
								404);
						return mCameraException;
					}

					try {
						Thread.sleep(500);
					} catch (InterruptedException ie) {
						Log.e(TAG, "doLoginCamera", ie);
					}
					nCount++;
				}
			}

			if (mLoginResponse == null) {
				return null;
			} else if (mLoginResponse.getResultStatus().equals("OK")) {
				// An OK status with an empty session is turned into a ResponseException with error
				// code "-10".
				if (mLoginResponse.getSession().equals("")) {
					ErrorResponse mErrorResponse = new ErrorResponse();
					mErrorResponse.setErrorCode("-10");
					ResponseException mResponseException = new ResponseException(mErrorResponse);
					return mResponseException;
				}

				// Only four model strings are accepted; any other model is logged out and null is
				// returned.
				if ((mLoginResponse.getModel() != null)
				&& (mLoginResponse.getModel().equals("R40") || mLoginResponse.getModel().equals("R50") || mLoginResponse.getModel().equals("R60") || mLoginResponse.getModel().equals("J501"))) {

					camera.setFwVersion(mLoginResponse.getFwVer());
					camera.setModel(mLoginResponse.getModel());
					camera.setSession(mLoginResponse.getSession());
					camera.setMode(mLoginResponse.getMode());
					camera.setPn(mLoginResponse.getPn());
					camera.setCameraID(mLoginResponse.getCameraID());
					camera.setCameraName(mLoginResponse.getCameraName());
					camera.setMAC(mLoginResponse.getMAC());
					camera.setH264Path(true);

					// This is the password that actually worked, because tryLoginCamera writes it
					// back onto cameraAP.
					camera.setCameraPassword(cameraAP.getPassword());
					mCameraService.saveCameraPassword(camera.getCameraID(), camera.getName(), camera.getCameraPassword());
					mCameraService.setSessionKey(camera.getSession());
					mCameraService.setCamera(camera);
					Log.e("zzz", "setCameraTimeInfo start...");				
					// The result is not checked, so a failed time update does not fail the login.
					setCameraTimeInfo();
					Log.e("zzz", "setCameraTimeInfo end...");				
					return cameraResult;
				} else {
					try {
						mCameraService.remoteControl(Constants.RemoteControlAction.LOGOUT);
					} catch (Exception ex) {
						Log.e(TAG, "doLoginCamera", ex);
					}
					return null;
				}
			}			
		}
		
		return null;
	}

	/**
	 * The first try uses the AP's password if it is encrypted, otherwise an empty one. Only error
	 * "-1" leads to a second try with the other choice, and only if that password is non-null and
	 * different. Example: an encrypted AP rejected with "-1" retries with an empty password; an
	 * open AP with no stored password has nothing to retry, so it rethrows. Other exceptions
	 * propagate to doLoginCamera's retry loop.
	 */
	private LoginResponse tryLoginCamera(Camera camera, CameraAP cameraAP) throws Exception {
		LoginResponse mLoginResponse = null;
		String loginPassword = "";
		boolean bTryAgain = false;
		
		if (cameraAP.getEncrypted()){
			loginPassword = cameraAP.getPassword();
		} else {
			loginPassword = "";
		}

		try {
			// first try
			Log.e("zzz", "first try login, need pwd:" + cameraAP.getEncrypted());
			mLoginResponse = mCameraService.loginCamera(camera, loginPassword, true);
			cameraAP.setPassword(loginPassword);
		} catch (ResponseException re){
			MyErrorHandler errorHandler = new MyErrorHandler(re);
			String lastPassword = loginPassword;
			if (errorHandler.getErrorCode().equals("-1")){
				if (cameraAP.getEncrypted()){
					loginPassword = "";
				} else {
					loginPassword = cameraAP.getPassword();
				}

				if ((loginPassword != null) && (loginPassword.equals(lastPassword) == false)){
					bTryAgain = true;
				}
			}
			if (bTryAgain == false){
				throw re;
			}
		}

		if ((bTryAgain == true) && (loginPassword != null)){
			try {
				// second try
				Log.e("zzz", "second try login");
				mLoginResponse = mCameraService.loginCamera(camera, loginPassword);
				cameraAP.setPassword(loginPassword);
			} catch(ResponseException re){
				throw re;
			} catch(com.qihoo.dr.http.ConnectionException re){
				throw re;
			} catch(Exception ex){
				throw ex;
			}
		}
		return mLoginResponse;
	}
	
	/**
	 * Sends the phone's current local time as XML. Calendar.MONTH is zero-based, so March (2) is
	 * written as 3. The hour is on a 24-hour clock, and values are not zero-padded, so minute 7 is
	 * written as "7".
	 */
	private boolean setCameraTimeInfo() {
		boolean bSuccess = true;
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		String strXML = "<Time>";
		strXML += "<Year>" + year + "</Year>";			
		strXML += "<Month>" + (month + 1) + "</Month>";			
		strXML += "<Day>" + day + "</Day>";			
		strXML += "<Hour>" + hour + "</Hour>";			
		strXML += "<Minute>" + minute + "</Minute>";
		strXML += "</Time>";

		// set time 
		BaseResponse mBaseResponse = null;
		int count = 0;
		int maxCount = 5;
		// The pre-increment bounds it to attempts with count 1 through 5, stopping at the first
		// non-null response. Exceptions are logged and count as failed attempts.
		while( mBaseResponse == null && ++count <= maxCount ){
			try {
				mBaseResponse = mCameraService.setCameraGeneralSetup(strXML);
			} catch (Exception ex) {
				Log.e(TAG, "setCameraTimeInfo", ex);
			}
		}			
		if (mBaseResponse == null)	bSuccess = false;
		return bSuccess;
	}
}
