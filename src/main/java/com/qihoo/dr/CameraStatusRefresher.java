/*
 * Polls the camera status on a background thread with its own Looper, once right away and then
 * every 10 seconds, for the page that matches the current status type. startRefresh records the
 * type and the caller's Handler under mLock and schedules a RefreshTask. Each task takes a
 * snapshot of that state, asks CameraServiceMgr for the status, and schedules the next task only
 * while it is still the current one. Failures go to the caller's Handler as CAMERA_STATUS_ERROR.
 * stopRefresh sets the type to NONE, which ends the cycle, and can also quit the Looper. The
 * thread must be started; a startRefresh that comes before the Looper is ready is picked up when
 * run begins.
 */
package com.qihoo.dr;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.Jalvotro.smartphone.util.Log;
import com.qihoo.dr.http.ConnectionException;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraStatus;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class CameraStatusRefresher extends Thread {
	/**
	 * Delay between polls, in milliseconds (10 × 1000 = 10 s). The first poll after startRefresh
	 * has no delay.
	 */
	private static final int REFRESH_TIMER_INTERNAL = 10 * 1000; 
	private static final int mMsgExitStatusRefreshThread = 100;
	private static final int MSG_FAILED = MessageID.CAMERA_STATUS_ERROR;
	
	private CameraServiceMgr mCameraService = null;
	
	/**
	 * Guards mStatusInfo and mRefreshTask, which are written by callers' threads and read by the
	 * refresh thread.
	 */
	private final Object mLock = new Object();
	private StatusInfo mStatusInfo;
	private CAMERA_STATUS_TYPE mCameraStatusType;
	private Handler mInnerHandler = null;
	private RefreshTask mRefreshTask;
	
	public CameraStatusRefresher(CameraServiceMgr service) {
		mStatusInfo = new StatusInfo(CAMERA_STATUS_TYPE.NONE, null);
		mCameraStatusType = CAMERA_STATUS_TYPE.NONE;
        mRefreshTask = null;
        mCameraService = service;
	}
	
	/**
	 * Looper.prepare must come before the handler is created so the handler binds to this thread.
	 * refreshNext(true) then runs a type that was set before the thread started, and loop blocks
	 * until the exit message quits it.
	 */
	@Override
	public void run() {
		Looper.prepare();
		
		mInnerHandler = new InnerHander();
		
		refreshNext(true);
		
		Looper.loop();
	}

	/**
	 * Returns false when the thread's handler does not exist yet. The type is still stored, so run
	 * starts polling once it creates the handler.
	 */
	public boolean startRefresh(CAMERA_STATUS_TYPE type, Handler handler) {
		setRefreshStatusInfo(type, handler);
		
		return refreshNext(true);
	}
	
	/**
	 * With exit false the thread stays alive: a task that is already queued still fires once, sees
	 * NONE and does not reschedule. With exit true the exit message also quits the Looper, so run
	 * returns.
	 */
	public boolean stopRefresh(boolean exit) {
		setRefreshStatusInfo(CAMERA_STATUS_TYPE.NONE, null);
		
		if (exit) {
			if (null != mInnerHandler) {
				mInnerHandler.sendEmptyMessage(mMsgExitStatusRefreshThread);
			}
		}
		
		return true;
	}

	/**
	 * With first true, a pending task is removed and replaced by a new one posted with no delay,
	 * so the previous chain is broken. With first false, the current task is posted again after
	 * the 10 s interval.
	 */
	private boolean refreshNext(boolean first) {
		if (null == mInnerHandler) {
			return false;
		} else {
			synchronized (mLock) {
				if (first && (null != mRefreshTask)) {				
					mInnerHandler.removeCallbacks(mRefreshTask);
					mRefreshTask = null;
				}
				
				if (null == mRefreshTask) {
					mRefreshTask = new RefreshTask();
				}
				
				if (first) {
					return mInnerHandler.postDelayed(mRefreshTask, 0);
				} else {
					return mInnerHandler.postDelayed(mRefreshTask, REFRESH_TIMER_INTERNAL);
				}
			}
		}
	}
	
	/**
	 * One poll. It stops the chain when the snapshot type is NONE, or when doRefresh returns
	 * false.
	 */
	private class RefreshTask implements Runnable {
		@Override
		public void run() {
			boolean needRefresh = true;
			CameraStatusRefresher.StatusInfo statusInfo = new StatusInfo(CAMERA_STATUS_TYPE.NONE, null);

			if (!getRefreshStatusInfo(statusInfo)) {
				needRefresh = false;
			}			
			
			if ((CAMERA_STATUS_TYPE.CAMERA != statusInfo.type)
					&& (CAMERA_STATUS_TYPE.VIDEO_PLAYBACK != statusInfo.type)
					&& (CAMERA_STATUS_TYPE.SETTING != statusInfo.type)) {
				needRefresh = false;
			}			
			
			if (needRefresh && !doRefresh(statusInfo.type, statusInfo.handler)) {
				needRefresh = false;
			}
			
			// After startRefresh replaces the task, an older task that is still running finds it
			// is no longer current and does not reschedule, so only one chain is ever active.
			if (needRefresh) {
				synchronized (mLock) {
					if (this == mRefreshTask) {
						refreshNext(false);
					}
				}
			}
		}
	}
	
	private boolean setRefreshStatusInfo(CAMERA_STATUS_TYPE type, Handler handler) {
		synchronized (mLock) {
			mStatusInfo.type = type;
			mStatusInfo.handler = handler;
		}
		
		return true;
	}
	
	private boolean getRefreshStatusInfo(StatusInfo statusInfo) {
		boolean result = false;
		if (null != statusInfo) {
			synchronized (mLock) {
				statusInfo.type = mStatusInfo.type;
				statusInfo.handler = mStatusInfo.handler;
			}
	
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Maps CAMERA, VIDEO_PLAYBACK and SETTING to the VIEW, ALBUM and SETUP pages. Any other type
	 * returns false. Exceptions are handled here and still return true, so a failed poll does not
	 * stop the polling.
	 */
	private boolean doRefresh(CAMERA_STATUS_TYPE type, Handler handler) {
		Constants.PAGE enPage;
		if (CAMERA_STATUS_TYPE.CAMERA == type) {
			enPage = Constants.PAGE.VIEW;
		} else if (CAMERA_STATUS_TYPE.VIDEO_PLAYBACK == type) {
			enPage = Constants.PAGE.ALBUM;
		} else if (CAMERA_STATUS_TYPE.SETTING == type) {
			enPage = Constants.PAGE.SETUP;
		} else {
			return false;
		}
		
		Log.d("zzz", "StatusRefresher: getCameraStatus(" + enPage + ")");
		try {
			// The returned status is only logged; it is not stored or passed to the handler.
			CameraStatus cameraStatus = mCameraService.getCameraStatus(enPage);
			Log.e("zzz", "refresh camera status ok: " + cameraStatus);
		} catch (HttpHostConnectException ex) {
			onNetConnectException(ex, handler);
        } catch (ConnectionException e) {
			MyErrorHandler h = new MyErrorHandler(e);
			Log.e("zzz", "refresh camera status error: " + e + h.getErrorCode());
			
			// TODO: check if should end the refresh process if exception
			if (e.getStatusCode() == 303) {
				if (handler != null) {
		        	Message message = handler.obtainMessage();
		            message.what = MSG_FAILED;
		            message.obj = h.getErrorCode();
		            handler.sendMessage(message);
		        }
			}
		} catch (ConnectTimeoutException ex) {
			onNetConnectException(ex, handler);
		} catch (Exception e) {
			MyErrorHandler h = new MyErrorHandler(e);
			Log.e("zzz", "refresh camera status error: " + e + h.getErrorCode());
        	if (handler != null) {
	        	Message message = handler.obtainMessage();
	            message.what = MSG_FAILED;
	            message.obj = h.getErrorCode();
	            handler.sendMessage(message);
        	}
		}
		
		return true;
	}

	/**
	 * A connection error is reported only when the phone is no longer on the Wi-Fi network whose
	 * SSID equals the camera's name. While the phone is still on that network, the error is
	 * dropped and the next poll tries again.
	 */
	private void onNetConnectException(Exception ex, Handler handler) {
		if (mCameraService != null) {
			Camera camera = mCameraService.getCamera();
			if (camera != null) {
				CameraAPMonitor cameraAPMonitor = new CameraAPMonitor(mCameraService.getContext());
				String cur_camera_ssid = camera.getName();
                if (!cameraAPMonitor.isCurrentConnectedAP(cur_camera_ssid)) {
                	MyErrorHandler h = new MyErrorHandler(ex);
        			
        			// no longer connected to the camera's AP, report the failure
	    			if (handler != null) {
	    				Log.e("zzz", "refresh camera status error: " + ex + h.getErrorCode());
	                	Message message = handler.obtainMessage();
	                    message.what = MSG_FAILED;
	                    message.obj = h.getErrorCode();
	                    handler.sendMessage(message);
	                }
                }
			}
		}
	}
	

	/**
	 * The default Handler constructor binds to the Looper of the thread that creates it, which is
	 * why run creates this handler only after Looper.prepare.
	 */
	private static class InnerHander extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (null != msg) {
				if (msg.what == mMsgExitStatusRefreshThread) {
					try {
						getLooper().quit();
					} catch (Exception ex) {} // ignore
				} else {
					super.handleMessage(msg);
				}
			}
		}
	}
	
	private class StatusInfo {
		public StatusInfo(CAMERA_STATUS_TYPE type, Handler handler) {
			this.type = type;
			this.handler = handler;
		}
		
		public CAMERA_STATUS_TYPE type;
		public Handler handler;
	}
	
	public enum CAMERA_STATUS_TYPE {
		NONE(0),
		CAMERA(1),
		VIDEO_PLAYBACK(2),
		SETTING(3);
		
		private int value = 0;
	
		private CAMERA_STATUS_TYPE(int value) {
		    this.value = value;
		}
		
		/**
		 * Unlike the built-in valueOf(String), this returns null for any number outside 0–3
		 * instead of throwing.
		 */
		public static CAMERA_STATUS_TYPE valueOf(int value) {
		    switch (value) {
		        case 0:
		            return NONE;
		        case 1:
		            return CAMERA;
		        case 2:
		            return VIDEO_PLAYBACK;
		        case 3:
		            return SETTING;
		        default:
		            return null;
		    }
		}
	
		public int value() {
		    return this.value;
		}
	}
}
