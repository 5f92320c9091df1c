/*
 * Connects the phone to a camera's Wi-Fi access point, either automatically from a scan or from
 * one AP the caller picks, and then logs into the camera over HTTP. Results reach the caller's
 * Handler as CAMERA_NOT_FIND, CAMERA_LOGIN_FAIL or CAMERA_LOGIN_SUCCESS messages. Callbacks from
 * CameraAPMonitor move mConnectState from READY to ING to FINISH, and connectNext pops candidates
 * from mListCameraAP one by one. Two 30-second watchdog timers handle scans and joins that never
 * report back, and a Connector AsyncTask runs the login off the main thread. A run starts with
 * autoConnect or manualConnect, and stopConnect tears all of it down.
 */
package com.qihoo.dr;

import android.os.AsyncTask;
import android.os.Handler;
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

public class CameraConnectorAuto extends CameraAPMonitor {
	private static final String TAG = "CameraConnectorAuto";
	private CameraServiceMgr mCameraService = null;
	private Handler mHandler = null;
	private Misc mMisc = null;

	// 扫描，连接状态
	private enum CONNECT_STATE {
		READY, ING, FINISH
	};

	private Connector mConnector = null;

	/**
	 * Queue of candidate APs still to try; connectNext removes from the front, and null means no
	 * run is holding a list.
	 */
	private List<CameraAP> mListCameraAP = null;
	/**
	 * The AP now being joined or logged into. It is kept after a failure so that an exhausted
	 * queue can report it, with its error code, to the caller.
	 */
	private CameraAP mConnectingCameraAP = null;
	/**
	 * Each callback checks this state and ignores events that arrive outside the phase it expects.
	 */
	private CONNECT_STATE mConnectState = CONNECT_STATE.READY;

	// 连接超时定时器
	private final int TIMER_ID_CHECK_SCAN_WIFI_FAIL = 0x0097;
	/**
	 * 30 000 ms. The timers are scheduled to repeat at this period, but each timeout handler
	 * cancels its timer on the first firing.
	 */
	private final int TIMER_INTERNAL_CHECK_SCAN_WIFI_FAIL = 1000 * 30;
	private Timer mTimerCheckScanWifiFail = null;

	private final int TIMER_ID_CHECK_CONNECT_WIFI_FAIL = 0x0093;
	private final int TIMER_INTERNAL_CHECK_CONNECT_WIFI_FAIL = 1000 * 30;
	private Timer mTimerCheckConnectWifiFail = null;
	/**
	 * TimerTask.run executes on the Timer's own thread. Posting through this Handler moves timeout
	 * handling onto the Looper thread the object was created on, where the other callbacks also
	 * change shared state.
	 */
	private Handler mHandlerTimer = new TimerHander(this);

	// #### 初始化
	public CameraConnectorAuto(CameraServiceMgr cameraServiceMgr) {
		super(cameraServiceMgr.getContext());

		mCameraService = cameraServiceMgr;

		mMisc = new Misc(mCameraService.getContext());
	}

	// #### 定时器
	private static class TimerHander extends Handler {
		/**
		 * Held weakly so that queued timer messages don't keep the connector alive. If it has been
		 * collected, get() returns null and the resulting exception is caught below.
		 */
		private final WeakReference<CameraConnectorAuto> mParent;

		public TimerHander(CameraConnectorAuto parent) {
			mParent = new WeakReference<CameraConnectorAuto>(parent);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			try {
				mParent.get().handleMessageOfTimer(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void handleMessageOfTimer(Message msg) {
		int msgId = msg.what;

		switch (msgId) {
		// 定时器process
		case TIMER_ID_CHECK_SCAN_WIFI_FAIL:
			// 扫描发生超时，则触发一次找不到WIFI事件
			doCheckScanWifiFail();
			break;
		case TIMER_ID_CHECK_CONNECT_WIFI_FAIL:
			// The SSID travels with the message so a timeout meant for an AP that is no longer
			// being joined can be recognised as stale.
			String ssid = (String) msg.obj;
			doCheckConnectWifitFail(ssid);
			break;
		}
	}

	/**
	 * Any earlier timer is cancelled first, so at most one scan watchdog is pending; passing false
	 * only cancels.
	 */
	private void setCheckScanWifiFail(boolean bStart) {
		if (mTimerCheckScanWifiFail != null) {
			mTimerCheckScanWifiFail.cancel();
			mTimerCheckScanWifiFail = null;
		}

		if (bStart == true) {
			mTimerCheckScanWifiFail = new Timer();
			mTimerCheckScanWifiFail.schedule(new TimerTask() {
				public void run() {
					Message message = new Message();
					message.what = TIMER_ID_CHECK_SCAN_WIFI_FAIL;
					mHandlerTimer.sendMessage(message);
				}
			}, TIMER_INTERNAL_CHECK_SCAN_WIFI_FAIL, TIMER_INTERNAL_CHECK_SCAN_WIFI_FAIL);
		}
	}

	private void setCheckConnectWifiFailTimer(boolean bStart, final String ssid) {
		if (mTimerCheckConnectWifiFail != null) {
			mTimerCheckConnectWifiFail.cancel();
			mTimerCheckConnectWifiFail = null;
		}

		if (bStart == true) {
			mTimerCheckConnectWifiFail = new Timer();
			mTimerCheckConnectWifiFail.schedule(new TimerTask() {
				public void run() {
					Message message = new Message();
					message.what = TIMER_ID_CHECK_CONNECT_WIFI_FAIL;
					message.obj = ssid;
					mHandlerTimer.sendMessage(message);
				}
			}, TIMER_INTERNAL_CHECK_CONNECT_WIFI_FAIL, TIMER_INTERNAL_CHECK_CONNECT_WIFI_FAIL);
		}
	}

	private void doCheckScanWifiFail() {
		boolean bTimeout = false;

		// A scan result would already have set mListCameraAP and cancelled this timer, so only a
		// still-missing result counts as a timeout.
		if (CONNECT_STATE.READY == getConnectState() && mListCameraAP == null) {
			// 处于扫描状态，且没有收到扫描到AP的通知，则视为超时
			bTimeout = true;
		}

		Log.e("zzz", "doCheckScanWifiFail, bTimeout: " + bTimeout);
		// 关闭定时器
		setCheckScanWifiFail(false);

		if (bTimeout == true) {
			List<CameraAP> listEmpty = new ArrayList<CameraAP>();
			// An empty list goes through the normal result path, which sends CAMERA_NOT_FIND and
			// then finishes through connectNext.
			onAPScanResultsAvailable(listEmpty);
		}
	}

	private void doCheckConnectWifitFail(final String ssid) {
		boolean bTimeout = false;

		// The timeout counts only if the same SSID is still being joined in state ING. Otherwise
		// the firing is stale and just cancels the timer.
		if (ssid != null && mConnectingCameraAP != null && mConnectingCameraAP.getSSID() != null && mConnectingCameraAP.getSSID().equals(ssid) == true
				&& CONNECT_STATE.ING == getConnectState()) {
			// 连接AP发生超时
			bTimeout = true;
		}

		Log.e("zzz", "doCheckConnectWifitFail, bTimeout: " + bTimeout);
		// 关闭定时器
		setCheckConnectWifiFailTimer(false, ssid);

		if (bTimeout == true) {
			// 连接发生超时，则尝试连接下一个
			connectNext();
		}
	}

	/**
	 * Returns false without touching the state if the monitor can't start or Wi-Fi can't be
	 * opened. Scan results then arrive later through onAPScanResultsAvailable.
	 */
	public boolean autoConnect(Handler handler) {
		boolean bRetCode = false;

		mHandler = handler;

		if (startMonitor() == true && openWifi() == true) {
			setConnectState(CONNECT_STATE.READY);
			bRetCode = startAPScan();
			if (bRetCode == false) {
				setConnectState(CONNECT_STATE.FINISH);
			} else {
				setCheckScanWifiFail(true);
			}
		}

		return bRetCode;
	}

	/**
	 * Skips scanning: the queue becomes just this AP and connectNext starts at once. Since the
	 * queue is non-null, connectNext returns true even if the join fails immediately.
	 */
	public boolean manualConnect(CameraAP cameraAP, Handler handler) {
		boolean bRetCode = false;

		mHandler = handler;
		if (mListCameraAP != null)
			mListCameraAP.clear();
		else
			mListCameraAP = new ArrayList<CameraAP>();

		mListCameraAP.add(cameraAP);

		bRetCode = connectNext();

		return bRetCode;
	}

	/**
	 * The Handler is dropped first so the caller gets no further messages. cancel(true) means
	 * AsyncTask calls onCancelled instead of onPostExecute, so a running login no longer advances
	 * the queue. FINISH makes late monitor callbacks fail their state checks.
	 */
	public boolean stopConnect() {
		mHandler = null;

		stopMonitor();

		if (mTimerCheckScanWifiFail != null) {
			mTimerCheckScanWifiFail.cancel();
			mTimerCheckScanWifiFail = null;
		}

		if (mTimerCheckConnectWifiFail != null) {
			mTimerCheckConnectWifiFail.cancel();
			mTimerCheckConnectWifiFail = null;
		}

		if (mConnector != null) {
			mConnector.cancel(true);
			mConnector = null;
		}
		mConnectingCameraAP = null;
		if (mListCameraAP != null) {
			mListCameraAP.clear();
			mListCameraAP = null;
		}

		setConnectState(CONNECT_STATE.FINISH);

		return true;
	}

	/**
	 * Pops the next AP and starts joining it; if the join can't even start, it recurses to the
	 * following one. For example, with [A, B], where A is encrypted with a 6-character password, A
	 * gets code "-1" and B is tried. An empty queue ends the run. Returns false only when there is
	 * no queue.
	 */
	private boolean connectNext() {
		boolean bResult = false;

		if (mListCameraAP != null) {
			// An exhausted list ends the run and reports the last AP tried, with its error code,
			// as CAMERA_LOGIN_FAIL.
			if (mListCameraAP.isEmpty() == true) {
				// 连接结束
				setConnectState(CONNECT_STATE.FINISH);

				mConnector = null;
				mListCameraAP = null;
				if (mConnectingCameraAP != null && mHandler != null) {
					// 通知最后一个尝试连接的AP
					Message message = mHandler.obtainMessage();
					message.what = MessageID.CAMERA_LOGIN_FAIL;
					message.obj = mConnectingCameraAP;
					mHandler.sendMessage(message);
					mConnectingCameraAP = null;
				}

				bResult = true;
			} else {
				setConnectState(CONNECT_STATE.ING);

				mConnectingCameraAP = mListCameraAP.remove(0);
				if (connect(mConnectingCameraAP) == true) {
					// Starts the 30 s join watchdog for this SSID, which any later call here
					// replaces.
					setCheckConnectWifiFailTimer(true, mConnectingCameraAP.getSSID());

					bResult = true;
				} else {
					// 连接失败，则尝试下一个
					bResult = connectNext();
				}
			}
		}

		return bResult;
	}

	/**
	 * There are three cases. An AP that is already connected goes straight to onAPConnected, and
	 * that check passes because connectNext set ING beforehand. An encrypted AP needs a password
	 * of at least 8 characters, the WPA passphrase minimum, and otherwise gets code "-1" and
	 * returns false. An open AP is joined without a password.
	 */
	private boolean connect(CameraAP cameraAP) {
		boolean bConnected = false;

		if (cameraAP != null) {
			{
				Log.e("zzz", "start connet wifi: " + cameraAP.getSSID());

				if (super.isCurrentConnectedAP(cameraAP.getSSID()) == true) {
					onAPConnected(cameraAP);

					bConnected = true;
				} else if (cameraAP.getEncrypted() == true) {
					String pwd = cameraAP.getPassword();

					if (pwd != null && pwd.length() >= 8) {
						bConnected = connectCameraAP(cameraAP.getSSID(), pwd);
					} else {
						cameraAP.setLoginErrorcode("-1");
					}
				} else {
					bConnected = connectCameraAP(cameraAP.getSSID());
				}
			}
		}

		return bConnected;
	}

	private CONNECT_STATE getConnectState() {
		return mConnectState;
	}

	private void setConnectState(CONNECT_STATE state) {
		mConnectState = state;
	}

	public void onWifiOpened() {
		startAPScan();
	}

	/**
	 * Linear search returning the first entry whose SSID matches exactly; a null or empty ssid
	 * returns null.
	 */
	private CameraAP findCameraAP(List<CameraAP> listCameraAP, String ssid) {
		if (listCameraAP != null && ssid != null && ssid.isEmpty() == false) {
			for (int nIndex = 0; nIndex < listCameraAP.size(); nIndex++) {
				CameraAP ap = listCameraAP.get(nIndex);
				if (ap != null && ap.getSSID().equals(ssid) == true) {
					return ap;
				}
			}
		}
		return null;
	}

	/**
	 * Acts only in READY, so scans that arrive mid-connection are ignored. APs this phone has
	 * connected to before, and that show up in the scan, go first, taking their stored password
	 * and in stored order. For example, stored [CamA with pwd1, CamX] and scanned [CamB, CamA]
	 * give [CamA with pwd1]. If none are seen, the whole scan list is used as the queue.
	 */
	protected void onAPScanResultsAvailable(List<CameraAP> listCameraAP) {
		if (CONNECT_STATE.READY == getConnectState()) {
			setCheckScanWifiFail(false);

			List<CameraAP> listLocalCameraAP = mMisc.getLocalConnectedCameraAP();
			List<CameraAP> listOnlineLocalCameraAP = new ArrayList<CameraAP>();
			for (int nIndex = 0; listLocalCameraAP != null && nIndex < listLocalCameraAP.size(); nIndex++) {
				CameraAP la = listLocalCameraAP.get(nIndex);
				CameraAP ca = findCameraAP(listCameraAP, la.getSSID());
				if (ca != null) {
					ca.setPassword(la.getPassword());
					listOnlineLocalCameraAP.add(ca);
				}
			}

			if (listOnlineLocalCameraAP.isEmpty()) {
				// The caller's list becomes the queue itself, so connectNext's remove(0) changes
				// it.
				mListCameraAP = listCameraAP;
			} else {
				mListCameraAP = listOnlineLocalCameraAP;
			}

			// No candidates sends CAMERA_NOT_FIND, and connectNext then sets FINISH.
			if ((mListCameraAP == null || mListCameraAP.isEmpty() == true) && mHandler != null) {
				Message message = mHandler.obtainMessage();
				message.what = MessageID.CAMERA_NOT_FIND;
				mHandler.sendMessage(message);
			}

			connectNext();
		}
	}

	protected void onAPConnected(CameraAP cameraAP) {
		// The SSID match ignores connection events for other networks.
		if (CONNECT_STATE.ING == getConnectState() && mConnectingCameraAP != null && mConnectingCameraAP.getSSID().equals(cameraAP.getSSID()) == true) {
			Log.e("zzz", "onAPConnected, ssid: " + cameraAP.getSSID());

			// Stops a repeated connected event from starting a second login while one is still
			// running.
			if (mConnector == null || mConnector.getStatus() != AsyncTask.Status.RUNNING) {
				Log.e("zzz", "onAPConnected start login, ssid: " + cameraAP.getSSID());
				// 已经连接到AP，停止连接超时定时器
				setCheckConnectWifiFailTimer(false, cameraAP.getSSID());

				mConnector = new Connector();
				mConnector.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mConnectingCameraAP);
			}
		}
	}

	protected void onAPDisconnected(CameraAP cameraAP) {
		if (CONNECT_STATE.ING == getConnectState() && mConnectingCameraAP != null
				&& mConnectingCameraAP.getSSID().equals(cameraAP.getSSID()) == true) {
			Log.e("zzz", "onAPDisconnected, ssid: " + cameraAP.getSSID());
			// 不做处理
		}
	}

	/**
	 * The rejected AP is marked "-1" and the run moves on. Its pending join watchdog is either
	 * replaced by the next AP's timer or later judged stale.
	 */
	protected void onAPConnectPasswordError(CameraAP cameraAP) {

		if (CONNECT_STATE.ING == getConnectState() && mConnectingCameraAP != null
				&& mConnectingCameraAP.getSSID().equals(cameraAP.getSSID()) == true) {
			Log.e("zzz", "onAPConnectPasswordError, ssid: " + cameraAP.getSSID());
			mConnectingCameraAP.setLoginErrorcode("-1");

			// 尝试连接下一个
			connectNext();
		}
	}

	/**
	 * doInBackground logs in on a pool thread, and onPostExecute, on the main thread, moves the
	 * queue along. The result is a Camera on success, or an Exception or null on failure.
	 */
	class Connector extends AsyncTask<CameraAP, CameraAP, Object> {
		private CameraAP mCurConnectCameraAP = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(CameraAP... values) {
			super.onProgressUpdate(values);

			if (values != null && values.length > 0) {
				CameraAP cameraAP = values[0];

			}
		}

		@Override
		protected Object doInBackground(CameraAP... params) {
			Object result = null;

			if (params != null && params.length > 0) {
				mCurConnectCameraAP = params[0];

				if (mCurConnectCameraAP != null) {
					this.publishProgress(mCurConnectCameraAP);

					Camera camera = new Camera();
					result = camera;
					{
						// Every camera AP is reached at the same fixed address and ports.
						camera.setIp("192.168.1.1");
						camera.setName(mCurConnectCameraAP.getSSID());
						camera.setPort("80");
						camera.setRtspPort("554");
					}

					LoginResponse mLoginResponse = null;
					int retryCount = 0;
					// A ResponseException means the camera answered with an error, so it stops at
					// once. Other exceptions are retried after 500 ms, up to 3 retries, which
					// makes 4 attempts. After that the result becomes a ConnectionException.
					while (true) {
						try {
							mLoginResponse = tryLoginCamera(camera, mCurConnectCameraAP);
						} catch (ResponseException e) {
							e.printStackTrace();
							result = e;

							break;
						} catch (Exception e) {
							e.printStackTrace();

							if (retryCount < 3) {
								retryCount++;

								try {
									Thread.sleep(500);
								} catch (InterruptedException ie) {
									ie.printStackTrace();
								}
							} else {
								result = new ConnectionException("http://192.168.1.1", 404);
								break;
							}

							continue;
						}

						if (mLoginResponse != null) {
							if (mLoginResponse.getResultStatus().equals("OK")) {

								// An OK status with an empty session is turned into a failure with
								// error code "-10".
								if (mLoginResponse.getSession().equals("")) {
									ErrorResponse res = new ErrorResponse();
									res.setErrorCode("-10");
									result = new ResponseException(res);
									break;
								} else if (mLoginResponse.getModel() == null
										|| (mLoginResponse.getModel().equals("R40") || mLoginResponse.getModel().equals("R50")
												|| mLoginResponse.getModel().equals("R60") || mLoginResponse.getModel().equals("J501")) == false) {

									// A null model, or one outside the four listed, is logged out
									// and treated as a failed login.
									result = null;

									try {
										mCameraService.remoteControl(Constants.RemoteControlAction.LOGOUT);
									} catch (Exception e) {
										e.printStackTrace();
									}

									break;
								} else {
									// 登陆成功，
									camera.setFwVersion(mLoginResponse.getFwVer());
									camera.setModel(mLoginResponse.getModel());
									camera.setSession(mLoginResponse.getSession());
									camera.setMode(mLoginResponse.getMode());
									camera.setPn(mLoginResponse.getPn());
									camera.setCameraID(mLoginResponse.getCameraID());
									camera.setCameraName(mLoginResponse.getCameraName());
									camera.setMAC(mLoginResponse.getMAC());
									camera.setH264Path(true);
									camera.setCameraPassword(mCurConnectCameraAP.getPassword());

									// save password
									mCameraService.saveCameraPassword(camera.getCameraID(), camera.getName(), camera.getCameraPassword());

									// The session and camera are stored on the service before
									// setTimeAndTVCodeInfo sends setup requests through it.
									mCameraService.setSessionKey(camera.getSession());
									mCameraService.setCamera(camera);

									setTimeAndTVCodeInfo();

									break;
								}

							} else {
								// 登陆失败
								result = null;
								break;
							}
						} else {
							// 登陆失败
							result = null;
							break;
						}
					}
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			// Clearing the AP and the queue before connectNext means the run finishes without
			// sending CAMERA_LOGIN_FAIL.
			if (result instanceof Camera) {
				// 连接成功，则清理掉连接数据集
				mConnectingCameraAP = null;
				// The list is emptied and the current AP cleared first, so the following
				// connectNext finishes without sending CAMERA_LOGIN_FAIL. Only CAMERA_LOGIN_SUCCESS
				// is sent for a success.
				mListCameraAP.clear();

				// 尝试连接下一个
				connectNext();

				Log.e("zzz", "login success, mHandler");
				if (mHandler != null) {
					// 通知找到新的摄像头
					Message message = mHandler.obtainMessage();
					message.what = MessageID.CAMERA_LOGIN_SUCCESS;
					message.obj = result;

					mHandler.sendMessage(message);
				}
			} else {
				// Here result is an Exception or null. The network is forgotten and the error code
				// is stored on the AP object, which is the same object as mConnectingCameraAP. If
				// the queue is now empty, that code reaches the caller in CAMERA_LOGIN_FAIL.
				MyErrorHandler myError = new MyErrorHandler((Exception) result);
				Log.e("zzz", "login error: " + myError.getErrorCode());

				forgetWifi(mCurConnectCameraAP.getSSID());
				mCurConnectCameraAP.setLoginErrorcode(myError.getErrorCode());

				// 尝试下一个
				connectNext();
			}
		}
	}

	/**
	 * First try: the AP's password if the AP is encrypted, otherwise an empty one. On a password
	 * error ("-1") it tries once more with the other candidate. An encrypted AP retries with "",
	 * and an open AP with a stored "12345678" retries with that. The retry is skipped when both
	 * candidates are equal. The password that worked is written back to the AP.
	 */
	private LoginResponse tryLoginCamera(Camera camera, CameraAP cameraAP) throws Exception {
		LoginResponse loginResponse = null;
		String pwd = "";
		boolean bTryAgain = false;

		if (cameraAP.getEncrypted())
			pwd = cameraAP.getPassword();

		try {
			loginResponse = mCameraService.loginCamera(camera, pwd, true);

			cameraAP.setPassword(pwd);
		} catch (ResponseException e) {
			// 匹配是否密码错误，尝试另外一个密码
			MyErrorHandler myError = new MyErrorHandler(e);
			if (myError.getErrorCode().equals("-1")) {
				// 密码错误
				String newPwd = "";

				if (cameraAP.getEncrypted() == true)
					newPwd = "";
				else
					newPwd = cameraAP.getPassword();

				if (newPwd.equals(pwd) == false) {
					bTryAgain = true;
					pwd = newPwd;
				}
			}

			// Errors other than a retryable password error go back to doInBackground, which
			// decides whether to retry.
			if (bTryAgain == false)
				throw e;
		}

		if (bTryAgain == true) {
			// The second attempt uses the two-argument overload, and its exceptions propagate
			// unchanged.
			loginResponse = mCameraService.loginCamera(camera, pwd);

			cameraAP.setPassword(pwd);
		}

		return loginResponse;
	}

	/**
	 * Each setting is tried once, and failures are ignored; the method always returns true.
	 */
	private boolean setTimeAndTVCodeInfo() {
		int maxTryCount = 0;

		// set tv code
		maxTryCount = 1;
		for (int i = 0; i < maxTryCount; i++) {
			if (setTVSystemLocale()) {
				break;
			}
		}

		// set system time
		maxTryCount = 1;
		for (int i = 0; i < maxTryCount; i++) {
			if (setCameraTimeInfo()) {
				break;
			}
		}

		return true;
	}

	private boolean setCameraTimeInfo() {
		boolean bRet = true;

		// Calendar.MONTH is zero-based, so the +1 below turns March, stored as 2, into "3".
		Calendar calendar = Calendar.getInstance();
		// year
		int mYear = calendar.get(Calendar.YEAR);
		// month
		int mMonth = calendar.get(Calendar.MONTH);
		// day
		int mDay = calendar.get(Calendar.DAY_OF_MONTH);
		// hour
		int mHour = calendar.get(Calendar.HOUR_OF_DAY);
		// minute
		int mMinute = calendar.get(Calendar.MINUTE);

		String strXML = "<Time>";
		strXML += "<Year>" + mYear + "</Year>";
		strXML += "<Month>" + (mMonth + 1) + "</Month>";
		strXML += "<Day>" + mDay + "</Day>";
		strXML += "<Hour>" + mHour + "</Hour>";
		strXML += "<Minute>" + mMinute + "</Minute>";
		strXML += "</Time>";

		BaseResponse baseResponse = null;
		int count = 0;
		int maxCount = 5;
		// Up to 5 attempts: count is raised before the check, so the sixth pass breaks out. It
		// stops at the first non-null response, and exceptions are only logged.
		while (baseResponse == null) {
			if (++count > maxCount) {
				break;
			}

			try {
				baseResponse = mCameraService.setCameraGeneralSetup(strXML);
			} catch (Exception e) {
				Log.e(TAG, "setCameraTimeInfo", e);
			}
		}

		bRet = baseResponse != null ? true : false;
		return bRet;
	}

	private boolean setTVSystemLocale() {
		boolean bRet = false;

		// With no value for this locale, nothing is sent and false is returned.
		String tvSystem = mCameraService.getPowerFrequencyInMobileLocale();
		if (tvSystem != null) {
			String strXML = "<TVSystem>" + tvSystem + "</TVSystem>";

			BaseResponse baseResponse = null;
			try {
				baseResponse = mCameraService.setCameraGeneralSetup(strXML);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (baseResponse != null) {
				bRet = true;
			}
		}

		return bRet;
	}
}
