/*
 * Declares the camera operations the app calls: RTSP/RTP streaming and socket control, paged video
 * and photo listings, file deletion and counts, status and remote control, settings reads and
 * writes, camera discovery and login, audio exchange, firmware posting, and Sensr account calls
 * returning raw JSONObject. Every method declares throws Exception except the socket-control
 * methods, getCameraList and saveMobileAudio, so callers must handle failures from the rest.
 */
package com.qihoo.dr.service;

import android.graphics.Bitmap;
import android.os.Handler;

import com.qihoo.dr.Constants;
import com.qihoo.dr.pojo.APModeInfo2;
import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraFileInfo;
import com.qihoo.dr.pojo.CameraGeneralSetting;
import com.qihoo.dr.pojo.CameraStatus;
import com.qihoo.dr.pojo.CameraTimeSetting;
import com.qihoo.dr.pojo.CarCamcorderGeneralSetting;
import com.qihoo.dr.pojo.LoginResponse;
import com.qihoo.dr.pojo.PhotoInfo;
import com.qihoo.dr.pojo.PhotoRList;
import com.qihoo.dr.pojo.RemoteControlResponse;
import com.qihoo.dr.pojo.VideoInfo;
import com.qihoo.dr.pojo.VideoRList;
import com.qihoo.dr.rtsp.RTSPClient;

import java.io.FileInputStream;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public interface CameraService {

	void startStreaming(boolean newStartPort) throws Exception;

	boolean isRTSPSocketConnected();

	void resetTcpAudioStreamSocket();

	/**
	 * Takes the receive listener type defined by RTSPClient for incoming RTP data.
	 */
	void setOnRTPReceiverDataListener(
			RTSPClient.OnRTPReceiveDataListener onRTPReceiveDataListener);

	void resetTcpStreamSocket();

	void stopStreaming() throws Exception;
	void closeRTSPSocket();
	void closeDatagramSocket();

	void resetTcpAudioPostSocket();

	void reconnectRTSPSocket();
	
	/**
	 * The three video listings share the (pageNo, tag) shape and return VideoInfo; getPhotoList
	 * uses the same shape for PhotoInfo.
	 */
	VideoInfo getVideoList(int pageNo, int tag) throws Exception;
	
	VideoInfo getCarVideoList(int pageNo, int tag) throws Exception;
	
	VideoInfo getCarEmergencyVideoList(int pageNo, int tag) throws Exception;
	
	VideoRList getVideoRevolutionList() throws Exception;

	PhotoInfo getPhotoList(int pageNo, int tag) throws Exception;
	
	PhotoRList getPhotoRevolutionList() throws Exception;

	BaseResponse fileDelete(String uri) throws Exception;

	CameraFileInfo totalFileNumber() throws Exception;
	CameraFileInfo totalCarFileNumber() throws Exception;
	CameraFileInfo totalEmergencyFileNumber() throws Exception;

	/**
	 * Overloaded with a no-argument form; this one takes a Constants.PAGE.
	 */
	CameraStatus getCameraStatus(Constants.PAGE page) throws Exception;

	CameraStatus getCameraStatus() throws Exception;

	RemoteControlResponse remoteControl(Constants.RemoteControlAction action)
			throws Exception;

	/**
	 * Takes a Constants.SetupItem plus from and to strings and returns a plain BaseResponse.
	 */
	BaseResponse remoteCameraSetup(Constants.SetupItem item,String from,String to) throws Exception;
	/**
	 * Overload of remoteControl that also takes an fdb_id string.
	 */
	RemoteControlResponse remoteControl(Constants.RemoteControlAction action,String fdb_id)
			throws Exception;
	byte[] getCameraAudio(String fileName) throws Exception;
	JSONObject newSensrAccount(String accountId,String fdbid,String pwd) throws Exception;

	String getWifiID(String token_id) throws Exception;
	
	HttpResponse checkInternetConnection() throws Exception;

	CameraGeneralSetting getCameraGeneralSetting() throws Exception;

	/**
	 * Setters take a JSON string and return BaseResponse, while the matching getters return typed
	 * objects.
	 */
	BaseResponse setCameraGeneralSetup(String jsonString) throws Exception;

	CameraTimeSetting getCameraTimeSetting() throws Exception;

	CarCamcorderGeneralSetting getCarCamcorderGeneralSetting() throws Exception;

	APModeInfo2 getAPModeSetting2() throws Exception;

	BaseResponse setAPModeSetting2(String jsonString) throws Exception;

	Bitmap getCameraIcon1(String url1, String path1) throws Exception;

	/**
	 * Declares no exception, unlike the lookups around it.
	 */
	List<Camera> getCameraList(boolean refresh);

	Camera getCameraMacAndId(String cameraMac, String cameraId)
			throws Exception;

	LoginResponse loginCamera(Camera camera, String password)
			throws Exception;

	/**
	 * Overload of loginCamera that adds an autoLogin flag.
	 */
	LoginResponse loginCamera(Camera camera, String password,boolean autoLogin)
			throws Exception;

	String saveMobileAudio(byte[] sound,String cameraid);

	Bitmap getCameraIcon2(String url2, String path2) throws Exception;

	BaseResponse postFirmwareInfo(byte[] info) throws Exception;

	/**
	 * Takes a URL and a millisecond value and returns nothing; findCameraId2 has the same shape.
	 */
	void findCameraId(String url, long milliseconds) throws Exception ;

	BaseResponse postMobileAudio(byte[] bytes) throws Exception;

	JSONObject SensrGetToken(String account, String pwd) throws Exception;

	JSONObject SensrGetCamera(String token) throws Exception;

	JSONObject SensrUpdateCamera(String url, String token, String name,
			String mode) throws Exception;

	/**
	 * Takes the firmware as a FileInputStream along with an Android Handler.
	 */
	BaseResponse postFirmwareUpdate(FileInputStream fin, Handler handler) throws Exception;

	void findCameraId2(String url, long milliseconds) throws Exception ;
}
