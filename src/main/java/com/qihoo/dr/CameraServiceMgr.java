/*
 * Keeps one camera session's state in one place: the session key and camera object, the stream
 * parameters (timestamps, SPS/PPS/AAC configuration strings, audio frequency), and cached setting
 * objects and car-camcorder flags. It passes every camera request to a CameraServiceImpl built
 * with this manager as its callback. It starts Wi-Fi connections through a CameraConnector and
 * keeps at most one of them at a time. It stores and loads per-camera passwords through Misc. The
 * setters and getters only hold values, so callers decide when the cache is filled and when it is
 * read.
 */
package com.qihoo.dr;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.qihoo.dr.Debug.Constant;
import com.qihoo.dr.pojo.APModeInfo2;
import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.pojo.CameraFileInfo;
import com.qihoo.dr.pojo.CameraGeneralSetting;
import com.qihoo.dr.pojo.CameraStatus;
import com.qihoo.dr.pojo.CameraTimeSetting;
import com.qihoo.dr.pojo.CarCamcorderGeneralSetting;
import com.qihoo.dr.pojo.LoginResponse;
import com.qihoo.dr.pojo.RemoteControlResponse;
import com.qihoo.dr.pojo.VideoInfo;
import com.qihoo.dr.rtsp.RTSPClient;
import com.qihoo.dr.service.CameraService;
import com.qihoo.dr.service.impl.CameraServiceImpl;

import java.io.FileInputStream;

/**
 * Implementing the client callback lets the service created in the constructor reach the Android
 * context (and the other callback members) through this manager.
 */
public class CameraServiceMgr implements com.qihoo.dr.CameraClientCallback {
	private Context mContext = null;
	private Camera mCamera;
	private Misc mMisc;
	private CameraService mCameraService;
	private String sessionKey;
	/**
	 * Both timestamps start at 0 and change only through their setters; nothing here derives them
	 * from stream data.
	 */
	private long videoTimestamp = 0;
	private long audioTimestamp = 0;
	private String spsString;
	private String ppsString;
	private String aacConfigString;
	private String video2phonefilepath;
	private int audioFrequency;
	
	private CameraGeneralSetting mCameraSetting;
	CarCamcorderGeneralSetting mCarcamcorderSetting;
	
	// for carcamcorder
	private boolean bAutoRecordingOn;
	private boolean bMotionDectorOn;
	private boolean bTimeLapseOn;
	private boolean bVoiceRecordingOn;
	private boolean bLcdTimeOutOn;
	
	private String delayShutdown;
	private String gSensor;
	private String resolutionType;
	
	//Connector
	private CameraConnector mCameraConnector = null;
	
	/**
	 * The service receives this object, not the bare context, so any later callback into the
	 * manager sees the session key and camera set here.
	 */
	public CameraServiceMgr(Context context) {
		mContext = context;
		mCameraService = new CameraServiceImpl(this);
		mMisc = new Misc(context);
	}

	@Override
	public Context getContext() {
		return mContext;
	}

	public long getVideoTimestamp() {
		return videoTimestamp;
	}

	public long getAudioTimestamp() {
		return audioTimestamp;
	}

	public String getVideo2PhoneFilePathName() {
		return video2phonefilepath;
	}
	
	public int getAudioFrequency() {
		return audioFrequency;
	}

	public String getSPSBase64String() {
		return spsString;
	}

	public String getPPSBase64String() {
		return ppsString;
	}

	public String getaacConfigBase64String() {
		return aacConfigString;
	}
	
	public void setVideoTimestamp(long timestamp) {
		videoTimestamp = timestamp;
	}

	public void setAudioTimestamp(long timestamp) {
		audioTimestamp = timestamp;
	}
	
	public void setSPSBase64String(String str) {
		spsString = str;
	}

	public void setPPSBase64String(String str) {
		ppsString = str;
	}

	public void setaacConfigBase64String(String str) {
		aacConfigString = str;
	}
	
	public void setAudioFrequency(int frequency) {
		audioFrequency = frequency;
	}

	public void sendBroadcast(Intent intent) {
		mContext.sendBroadcast(intent);
	}

	
	/**
	 * Returns false without touching a running connector when the constant disables auto-connect.
	 * Otherwise it cancels the old connector before creating a new one, so two connectors never
	 * run side by side.
	 */
	public boolean autoConnect(Handler handler) {
		if (Constant.DISABLE_AUTO_CONNECT) {
			return false;
		}
		
		stopConnect();
		mCameraConnector = new CameraConnector(this);
		return mCameraConnector.autoConnect(handler);
	}
	
	/**
	 * Same replacement rule as autoConnect, but it always runs and targets the given access point.
	 */
	public boolean manualConnect(Handler handler, CameraAP cameraAP) {
		stopConnect();
		mCameraConnector = new CameraConnector(this);
		return mCameraConnector.manualConnect(handler, cameraAP);
	}
	
	/**
	 * Does nothing when no connector exists. It always returns true, so callers cannot use the
	 * result to tell whether a connection was cancelled.
	 */
	public boolean stopConnect() {
		if (null != mCameraConnector) {
			mCameraConnector.cancel();
			mCameraConnector = null;
		}
		
		return true;
	}
	
	/**
	 * All three conditions must hold. Setting the session key to null or "" or the camera to null
	 * makes this report logged out, with no call to the camera.
	 */
	public boolean isLogined() {
		return ((sessionKey != null) && !(sessionKey.equals("")) && (mCamera != null));
	}

	public void setSessionKey(String s) {
		sessionKey = s;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public Camera getCamera() {
		return mCamera;
	}

	public void setCamera(Camera camera) {
		mCamera = camera;
	}

	/**
	 * Creates a new monitor for each call, so no Wi-Fi state is kept in this manager between
	 * calls.
	 */
	public boolean forgetAndReassociateWifi() {
		CameraAPMonitor apMonitor = new CameraAPMonitor(mContext);
		return apMonitor.forgetAndReassociateWifi();
	}

	public boolean forgetWifi(String camera_ssid) {
		CameraAPMonitor apMonitor = new CameraAPMonitor(mContext);
		return apMonitor.forgetWifi(camera_ssid);
	}

	/**
	 * This overload omits the isH264 flag; what the service assumes for it is decided inside the
	 * service.
	 */
	public LoginResponse loginCamera(Camera camera, String password) throws Exception {		
		return mCameraService.loginCamera(camera, password);
	}

	public LoginResponse loginCamera(final Camera camera, String password, boolean isH264) throws Exception {
		return mCameraService.loginCamera(camera, password, isH264);
	}
	
	public BaseResponse postFirmwareInfo(byte checksum[]) throws Exception {
		return mCameraService.postFirmwareInfo(checksum);
	}
	
	public BaseResponse postFirmwareUpdate(FileInputStream in, Handler handler) throws Exception {
		return mCameraService.postFirmwareUpdate(in, handler);
	}
	
	/**
	 * The page value selects which status the camera returns. The status refresher calls this
	 * periodically with VIEW, ALBUM or SETUP.
	 */
	public CameraStatus getCameraStatus(Constants.PAGE enPage) throws Exception {
		return mCameraService.getCameraStatus(enPage);
	}
	
	/**
	 * Only forwards the listener to the service; the manager keeps no reference to it.
	 */
	public void setOnRTPReceiverDataListener(final RTSPClient.OnRTPReceiveDataListener mRTPDataReceive) {
		mCameraService.setOnRTPReceiverDataListener(mRTPDataReceive);
	}

	public void startStreaming(boolean bRtpOverRtsp) throws Exception {
		mCameraService.startStreaming(bRtpOverRtsp);
	}

	public void stopStreaming() throws Exception {
		mCameraService.stopStreaming();
	}
	
	public void closeDatagramSocket() {
		mCameraService.closeDatagramSocket();
	}
	
	public void closeRTSPSocket() {
		mCameraService.closeRTSPSocket();
	}
	
	public void reconnectRTSPSocket() {
		mCameraService.reconnectRTSPSocket();
	}
	
	public boolean isRTSPSocketConnected() {
	    return mCameraService.isRTSPSocketConnected();
	}
	
	public RemoteControlResponse remoteControl(Constants.RemoteControlAction action) throws Exception {
		return mCameraService.remoteControl(action);
	}

	public RemoteControlResponse remoteControl(Constants.RemoteControlAction action, String file) throws Exception {
		return mCameraService.remoteControl(action, file);
	}

	public CameraFileInfo totalCarFileNumber() throws Exception {
		return mCameraService.totalCarFileNumber();
	}
	
	public VideoInfo getCarVideoList(final int begin, final int end) throws Exception {
		return mCameraService.getCarVideoList(begin, end);
	}
	
	public BaseResponse remoteCameraSetup(Constants.SetupItem item, String value, String param) throws Exception {
		return mCameraService.remoteCameraSetup(item, value, param);
	}
	
	/**
	 * Fetches from the camera and does not update the cached copy. Callers that want
	 * getCameraGeneralSetting_FromCache to reflect it must call setCameraGeneralSetting_Cache
	 * themselves.
	 */
	public CameraGeneralSetting getCameraGeneralSetting() throws Exception {
		return mCameraService.getCameraGeneralSetting();
	}
	
	public CameraTimeSetting getCameraTimeSetting() throws Exception {
		return mCameraService.getCameraTimeSetting();
	}	
	
	public BaseResponse setCameraGeneralSetup(String data) throws Exception {
		return mCameraService.setCameraGeneralSetup(data);
	}
	
	public CarCamcorderGeneralSetting getCarCamcorderGeneralSetting() throws Exception {
		return mCameraService.getCarCamcorderGeneralSetting();
	}
	
	public APModeInfo2 getAPModeSetting2() throws Exception {
		return mCameraService.getAPModeSetting2();
	}

	/**
	 * Returns whatever was last stored with setCameraGeneralSetting_Cache, or null if nothing was
	 * stored; it never contacts the camera.
	 */
	public CameraGeneralSetting getCameraGeneralSetting_FromCache(){
		return mCameraSetting;
	}
	
	public void setCameraGeneralSetting_Cache(CameraGeneralSetting objCameraSetting){
		mCameraSetting = objCameraSetting;
	}
	
	/**
	 * Cache counterpart of getCarCamcorderGeneralSetting: holds only what
	 * setCarCamcorder_GeneralSetting stored and starts as null.
	 */
	public CarCamcorderGeneralSetting getCarCamcorder_GeneralSetting() {
	    return mCarcamcorderSetting;
	} 
    
    public void setCarCamcorder_GeneralSetting(CarCamcorderGeneralSetting setting) {
    	mCarcamcorderSetting = setting;
    }
	
	// for carcamcorder
	public boolean getAutoRecordingType() {
        return this.bAutoRecordingOn;
    }

    /**
     * These car-camcorder flags and strings live only in this object. Setting them sends nothing
     * to the camera, and until set they read false or null.
     */
    public void setAutoRecordingType(boolean type) {
        this.bAutoRecordingOn = type;        
    }
    
    public boolean getMotionDectorType() {
        return this.bMotionDectorOn;
    }

    public void setMotionDectorType(boolean type) {
        this.bMotionDectorOn = type;        
    }
    
    public String getDelayedShutdownType() {
        return this.delayShutdown;
    }

    public void setDelayedShutdownType(String type) {
        this.delayShutdown = type;        
    }
    
    public boolean getVoiceRecording() {
        return this.bVoiceRecordingOn;
    }

    public void setVoiceRecording(boolean vRecording) {
        this.bVoiceRecordingOn = vRecording;        
    }
    
    public boolean getLcdTimeOut() {
        return this.bLcdTimeOutOn;
    }

    public void setLcdTimeOut(boolean time) {
        this.bLcdTimeOutOn = time;        
    }
    
    public String getGSensor() {
        return this.gSensor;
    }

    public void setGSensor(String type) {
        this.gSensor = type;        
    }
    
    public boolean getTimeLapseType() {
        return this.bTimeLapseOn;
    }

    public void setTimeLapseType(boolean type) {
        this.bTimeLapseOn = type;        
    }
    
    public String getResolutionType() {
        return this.resolutionType;
    }
    
    public void setResolutionType(String type) {
        this.resolutionType = type;        
    }
    
    /**
     * Storage and lookup are handled entirely by Misc. The boolean result comes from Misc and is
     * passed through unchanged.
     */
    public boolean saveCameraPassword(String cameraID, String cameraName, String password) {
    	return mMisc.SaveCloudCameraToSharedPreference(cameraID, cameraName, password);
    }
    
    /**
     * The password can be looked up by camera ID or by name; both lookups go through the same Misc
     * storage that saveCameraPassword writes to.
     */
    public String loadCameraPasswordByID(String cameraID) {
    	return mMisc.getCloudCameraPasswordFromSharedPreferenceByID(cameraID);
    }
    
    public String loadCameraPasswordByName(String name) {
    	return mMisc.getCloudCameraPasswordFromSharedPreferenceByName(name);
    }
    
    public String getPowerFrequencyInMobileLocale(){
    	return mMisc.getPowerFrequencyInMobileLocale();
    }
}
