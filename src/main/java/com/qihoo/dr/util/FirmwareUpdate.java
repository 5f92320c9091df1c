/*
 * Runs a firmware upgrade against a camera service on a background thread and reports progress and
 * the outcome to a listener through a Handler. Callers set the info bytes, the content stream and
 * optionally a listener, then call startUpdate. The worker posts the info first and sends the
 * content stream only when that reply's status is "OK". mHandler is handed to postFirmwareUpdate
 * and turns progress, success and failure messages into listener callbacks on the handler's
 * thread. mProgress is shared run state that is reset at the start of each run and only ever
 * raised.
 */
package com.qihoo.dr.util;

import android.os.Handler;
import android.os.Message;

import com.qihoo.dr.CameraServiceMgr;
import com.qihoo.dr.pojo.BaseResponse;

import java.io.BufferedInputStream;
import java.io.FileInputStream;

public class FirmwareUpdate {
	
	/**
	 * Dots are stripped from the version, so "1.2.3" yields "<FWVER>123</FWVER>". A comma
	 * separates the update tag from the size tags and the two size tags from each other. Fwver
	 * must be non-null or replace throws.
	 */
	public static String FormatFirmwareInfo(
			String Fwver, String strGuid, String gzipSize, String binarySize) {
		return "<FWVER>" + Fwver.replace(".", "") + "</FWVER>"
				+ "<UPDATE>" + strGuid + "</UPDATE>"
				+ ",<GZIPSIZE>" + gzipSize + "</GZIPSIZE>,<BINSIZE>" + binarySize + "</BINSIZE>";
	}
	
	/**
	 * Every callback arrives through mHandler's handleMessage, not on the worker thread.
	 */
	public interface OnFirmwareUpdateListener{
		void OnProgressUpdate(FirmwareUpdate up, int progress);
		void OnUpdateSuccess(FirmwareUpdate up);
		void OnUpdateFail(FirmwareUpdate up);
	}
	
	/**
	 * Progress messages are read with the percentage in arg1.
	 */
	private static final int MSG_PROGRESS_UPDATE = 0x1005;
	private static final int MSG_UPDATE_SUCCESS = 0x1006;
	private static final int MSG_UPDATE_FAILED = 0x1007;
	
	private BaseResponse mBaseResponse;
	/**
	 * This field and mInfoFile are read only when the worker starts, so set both before
	 * startUpdate.
	 */
	private FileInputStream mContentFile;
	private byte[] mInfoFile;
	private int mProgress;
	private Thread mThread;
	private OnFirmwareUpdateListener mOnFirmwareUpdateListener;
	private CameraServiceMgr mCameraServiceMgr;
	
	public void setInfoFile(byte[] file){
		mInfoFile = file;
	}
	public void setContextFile(FileInputStream file){
		mContentFile = file;
	}
	
	public void setOnFirmwareUpdateListener(OnFirmwareUpdateListener listener){
		mOnFirmwareUpdateListener = listener;
	}
	
	/**
	 * Each call starts a new worker. The old thread reference is only discarded, not interrupted
	 * or joined, so overlapping runs share mProgress and mBaseResponse.
	 */
	public void startUpdate(CameraServiceMgr cameraServiceMgr){
		mCameraServiceMgr = cameraServiceMgr;
		if(mThread != null)
			mThread = null;
		mThread = new Thread(runnable);
		mThread.start();
	}
	
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			doUpdate(mInfoFile,mContentFile);
		}
	};

	/**
	 * Any exception, a non-"OK" status from either post, or a null second reply leaves bFWUpdate
	 * false. A null first reply throws inside the try and also ends as failure, so each run sends
	 * exactly one final message.
	 */
	private void doUpdate(byte[] infoFile,FileInputStream file){
		boolean bFWUpdate = false;
		mProgress = 0;
		try{
			mBaseResponse = mCameraServiceMgr.postFirmwareInfo(infoFile);
			// 固件升级
			if(mBaseResponse.getResultStatus().equals("OK")){
				mBaseResponse = mCameraServiceMgr.postFirmwareUpdate(file,mHandler);
				// pause 5 seconds before checking the result
				try {
					// The wait runs on the worker and delays the final message by 5000 ms. An
					// interrupt only cuts the wait short.
					Thread.sleep(5000);
				} catch(InterruptedException e) {
		    		e.printStackTrace();
				}
				if(mBaseResponse != null && mBaseResponse.getResultStatus().equals("OK")){
					bFWUpdate = true;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		if(mHandler != null){
			mHandler.obtainMessage(bFWUpdate ? MSG_UPDATE_SUCCESS : MSG_UPDATE_FAILED).sendToTarget();
		}
	}
	
	/**
	 * Sizes the buffer from available(), then closes the given stream through the wrapping buffer.
	 * Returns null on any exception.
	 */
	private byte[] getFileBytes(FileInputStream fileInputStream){  
		byte[] bytes = null;  
		try {  
			int size = fileInputStream.available();  
			bytes = new byte[size];  
			BufferedInputStream buf =new BufferedInputStream(fileInputStream);   
			buf.read(bytes, 0, bytes.length);   
			buf.close();  
		} catch (Exception e) {  
			e.printStackTrace();  
			bytes = null;
		}
		
		return bytes;  
	}  

	/**
	 * Built without a Looper argument, so it binds to the Looper of the thread that constructs
	 * this object, and that thread must have one.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_PROGRESS_UPDATE:
				// 固件下载进度通知
				onProgressUpdate(msg.arg1);
				break;
			case MSG_UPDATE_SUCCESS:
				onFirmwareUpdateSuccess();
				break;
			case MSG_UPDATE_FAILED:
				onFirmwareUpdateFail();
				break;
			}
		}
	};
	
	/**
	 * Clamps to 0..100 and reports only increases. With mProgress at 40, reports of 30 and 40 are
	 * dropped, and 150 becomes 100, which is delivered once.
	 */
	private void onProgressUpdate(int nProgress){
		if(nProgress < 0)
			nProgress = 0;
		if(nProgress > 100)
			nProgress = 100;
		if(nProgress > mProgress){
			mProgress = nProgress;
			if(mOnFirmwareUpdateListener != null)
				mOnFirmwareUpdateListener.OnProgressUpdate(this, mProgress);
		}
	}
	
	private void onFirmwareUpdateSuccess(){
		if(mOnFirmwareUpdateListener != null)
			mOnFirmwareUpdateListener.OnUpdateSuccess(this);
	}
	
	private void onFirmwareUpdateFail(){
		if(mOnFirmwareUpdateListener != null)
			mOnFirmwareUpdateListener.OnUpdateFail(this);
	}
}
