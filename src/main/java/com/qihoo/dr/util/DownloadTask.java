/*
 * Downloads one URL into a file on a worker thread and reports progress, completion or failure to
 * a listener through a Handler. Callers set the URL and file path, and optionally an MD5 and a
 * listener, before calling Start. A sibling ".cfg" JSON file holds the MD5 and total size while a
 * download is unfinished, so a later run can resume from the current file length with an HTTP
 * Range request. The file is checked against the MD5 when one is set.
 */
package com.qihoo.dr.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.Jalvotro.smartphone.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTask{
private static final String LOG_TAG = "DownloadTask";
/**
 * Both timeouts are in milliseconds, as HttpURLConnection expects.
 */
private static final int CONNECT_TIMEOUT = 20000;
private static final int READ_TIMEOUT = 30000;
private static final int BUFFER_SIZE = 4096;

/**
 * Codes sent from the worker thread to mHandler; progress messages carry the percentage in arg1.
 */
private static final int MSG_PROGRESS_UPDATE = 1;
private static final int MSG_DOWNLOAD_COMPLETED = 2;
private static final int MSG_DOWNLOAD_FAILED = 3;

private Thread mThread;
private Context mContext;
private String mURL;
private int mProgress=0;
private String mFilePath;
/**
 * Cleared by Start, set by cancel, and read by the download loop after each chunk.
 */
private boolean mCancel;
private String mMD5;
/**
 * Holds the MD5 and total byte count that are written to the ".cfg" file.
 */
private DownloadConfig mConfig;

private OnDownloadTaskListener mOnDownloadTaskListener;

public DownloadTask(Context context){
	mContext = context;
	mConfig = new DownloadConfig();
}

public String getURL(){ return mURL; }
public void setURL(String url){ mURL = url; }
public void setMD5(String md5){ mMD5 = md5;}
public void setFilePath(String filePath){ mFilePath = filePath; }
public String getFilePath(){ return mFilePath; } 
public int getProgress(){ return mProgress; }

public void setOnDownloadTaskListener(OnDownloadTaskListener onDownloadTaskListener){
	mOnDownloadTaskListener = onDownloadTaskListener;
}

/**
 * Only the reference to an earlier thread is dropped; because doDownLoad is synchronized, a new
 * run waits until any earlier run leaves it.
 */
public void Start(){
	if( null!=mThread ){
		mThread = null;
	}
	mCancel = false;
	mThread = new Thread(runnable);
	mThread.start();
}

private Runnable runnable = new Runnable(){
	@Override
	public void run(){
		int nIndex = -1;
		String dirname = "";
		String fileName = "";
		if( null != mFilePath ){
			// A null path or a path with no "/" leaves both the directory and the name empty.
			nIndex = mFilePath.lastIndexOf("/");
			if( -1 != nIndex ){
				dirname = mFilePath.substring(0, nIndex);
				fileName = mFilePath.substring(nIndex + 1,mFilePath.length());
			}
		}
		
		doDownLoad(mURL, dirname, fileName);
	}
};

private synchronized void doDownLoad(String url_string, String dirname, String fileName){
	long downLoadBytes = 0;
	long totalBytes = 0;
	FileOutputStream output = null;
	HttpURLConnection conn = null;
	InputStream input = null;
	try {
		File folder = new File( dirname );
		if(!folder.exists()){
			boolean ret = folder.mkdirs();
			Log.d( LOG_TAG, "mkdirs ret="+ret);
		}
		// A second mkdirs is tried if the first did not create the folder.
		if(!folder.exists()){
			folder.mkdirs();
		}
		
		File file = new File( folder, fileName );
		File cfgFile = new File( folder, fileName+".cfg" );
		// Three resume cases. With no file, start fresh. With a file and a .cfg, resume if the
		// stored MD5 matches. With a file but no .cfg, the file is taken as a finished download
		// and is checked against mMD5 when one is set.
		if( !file.exists() ){
			file.createNewFile();
			cfgFile.createNewFile();
			mConfig.setMD5(mMD5);
		}else if( cfgFile.exists() ){
			mConfig.load(cfgFile);			
			// getMD5 returns "" when nothing was stored, so with mMD5 null this never matches and
			// the download restarts.
			if( !mConfig.getMD5().equals(mMD5) ){
				file.delete();
				file.createNewFile();
				mConfig.setMD5(mMD5);
			}else{
				// On resume the total comes from the config, because the Range response reports
				// only the remaining bytes.
				totalBytes = mConfig.getTotoalBytes();
			}
		}else{
			// With no MD5 set, or a matching hash, the existing file is reported as 100 percent
			// and complete without any network access.
			if( null == mMD5 || mMD5.equals( MD5.getFileMd5(file) ) ){
				mHandler.obtainMessage(MSG_PROGRESS_UPDATE,100,0).sendToTarget();
				mHandler.obtainMessage(MSG_DOWNLOAD_COMPLETED).sendToTarget();
				return;
			}else{
				file.delete();
				file.createNewFile();
				cfgFile.createNewFile();
				mConfig.setMD5(mMD5);
			}
		}
		// The current file length is the resume offset, and the stream opens in append mode so new
		// bytes follow it.
		downLoadBytes = file.length();
		
		output = new FileOutputStream( file, true );
		URL url = new URL( url_string );
		
		conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout( CONNECT_TIMEOUT );
		conn.setReadTimeout( READ_TIMEOUT );
		if(downLoadBytes > 0){
    	   // Asks the server for the bytes from that offset to the end.
    	   conn.setRequestProperty("RANGE", "bytes=" + String.valueOf(downLoadBytes) + "-");
		}else{
		   // A fresh download takes its size from Content-Length, which is -1 when unknown and
		   // then leads to the failure branch.
		   totalBytes = conn.getContentLength();
		}
		if( totalBytes > 0 ){
			int nProgress = 0;
			
			// The config is rewritten before streaming so an interrupted run can resume. It holds
			// only the MD5 and the total.
			mConfig.setTotalBytes(totalBytes);
			FileOutputStream cfgFileOutputStream = new FileOutputStream(cfgFile,false);
			cfgFileOutputStream.write(mConfig.toString().getBytes());
			cfgFileOutputStream.flush();
			cfgFileOutputStream.close();
			
			input = conn.getInputStream();
			byte[] buffer = new byte[ BUFFER_SIZE ];
			int readBytes = 0;
			while ((readBytes = input.read(buffer)) != -1) {
				// The chunk just read is not written, and the short byte count then sends a
				// failure message.
				if( mCancel ){
					Log.d( LOG_TAG, "doDownLoad Cancel" );
					break;
				}
				
				downLoadBytes += readBytes;
				output.write(buffer, 0, readBytes);
				output.flush();
				
				// Long arithmetic avoids overflow on large files; for example 2048 of 8192 bytes
				// gives 204800 / 8192 = 25.
				nProgress = (int) ((downLoadBytes*100)/totalBytes);

				mHandler.obtainMessage(MSG_PROGRESS_UPDATE,nProgress,0).sendToTarget();
			}
			
			mConfig.setDownloadBytes(downLoadBytes);
			// Removing the cfg means a later run treats the file as finished and only checks it
			// against the MD5.
			if( downLoadBytes == totalBytes ){
				output.close();
				cfgFile.delete();
				if( null != mMD5 && !mMD5.equalsIgnoreCase( MD5.getFileMd5(file) ) ){
					Log.d( LOG_TAG, "doDownLoad md5 mismatch" );
					file.delete();
					mHandler.obtainMessage(MSG_DOWNLOAD_FAILED).sendToTarget();
				}else{
					mHandler.obtainMessage(MSG_DOWNLOAD_COMPLETED).sendToTarget();
				}
			}else{
				mHandler.obtainMessage(MSG_DOWNLOAD_FAILED).sendToTarget();
			}
		}else{
			Log.d( LOG_TAG, "doDownLoad totalBytes="+String.valueOf(totalBytes)+"" );
			mHandler.obtainMessage(MSG_DOWNLOAD_FAILED).sendToTarget();
		}
	} catch (IOException e) {
		e.printStackTrace();
		mHandler.obtainMessage(MSG_DOWNLOAD_FAILED).sendToTarget();
	} finally {
		try {
			if( null != input ){ input.close(); }
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if( null != output ){ output.close(); }
		} catch (IOException e) {
			e.printStackTrace();
		}
		if( null != conn ){ conn.disconnect(); }
	}
}

/**
 * Runs on the Handler's thread, so mProgress is updated there before the listener sees it.
 */
private void onDownLoadProgress( int progress ){
	mProgress = progress;
	if( null!=mOnDownloadTaskListener ){
		mOnDownloadTaskListener.OnDownLoadProgress(this, progress);
	}
}
private void onDownLoadFailed(){
	if( null!=mOnDownloadTaskListener ){
		mOnDownloadTaskListener.OnDownLoadFailed(this);
	}
}
private void onDownLoadCompleted(){
	if( null!=mOnDownloadTaskListener ){
		mOnDownloadTaskListener.OnDownLoadCompleted(this);
	}
}
	
	
/**
 * The no-argument Handler binds to the Looper of the thread that builds the task, so every
 * listener callback runs on that thread, not on the download thread.
 */
private Handler mHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_PROGRESS_UPDATE:{
				onDownLoadProgress( msg.arg1 );
				break;
			}
			case MSG_DOWNLOAD_COMPLETED:{
				onDownLoadCompleted();
				break;
			}
			case MSG_DOWNLOAD_FAILED:{
				onDownLoadFailed();
				break;
			}
			default:
				break;
		}
	}
};

public interface OnDownloadTaskListener{
	public void OnDownLoadCompleted( DownloadTask task );
	public void OnDownLoadFailed( DownloadTask task );
	public void OnDownLoadProgress( DownloadTask task, int progress);
}

/**
 * Sets the flag only; the loop sees it after its next read returns, which can block for up to
 * READ_TIMEOUT.
 */
public void cancel(){
	mCancel = true;
	if( null!=mThread ){
		mThread = null;	
	}
}

/**
 * An inner class holding the config values. load and parseJson read the keys "md5", "totalbytes"
 * and "downloadbytes", while toString writes only the first two.
 */
public class DownloadConfig{
	private final String DOWNLOAD_CONFIG_MD5 = "md5";
	private final String DOWNLOAD_CONFIG_TOTALBYTES = "totalbytes";
	private final String DOWNLOAD_CONFIG_DOWNLOADBYTES = "downloadbytes";
	
	private String mMD5;
	private long mTotoalBytes;
	private long mDownloadBytes;
	
	/**
	 * Reads the file with one read call and returns true when it got any bytes, even if the JSON
	 * then fails to parse.
	 */
	public boolean load(File file){
		boolean ret = false;
		if( null != file ){
			try {
				if( file.exists() ){
					int size = (int)file.length();
					byte[] configByte= new byte[size];
					BufferedInputStream buf = new BufferedInputStream(new FileInputStream( file ));
					int len;
					try {
						len = buf.read(configByte, 0, configByte.length);
					} finally {
						buf.close();
					}
					if(len>0){
						parseJson( new String(configByte,"UTF8") );
						ret = true;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	
	public void setMD5( String md5 ){ mMD5 = md5; }
	/**
	 * Never returns null, so callers can call equals on the result directly.
	 */
	public String getMD5(){ return null!=mMD5?mMD5:""; }
	
	public void setTotalBytes(long lTotalBytes){ mTotoalBytes=lTotalBytes; }
	public long getTotoalBytes(){ return mTotoalBytes; }
	
	public void setDownloadBytes( long lDownloadBytes ){ mDownloadBytes = lDownloadBytes; }
	public long getDownloadBytes(){ return mDownloadBytes; }
	
	@Override
	public String toString(){
		return FormatToJson();
	}

	/**
	 * Missing keys give "" or 0 through the opt lookups. On a parse error the old fields are kept,
	 * and false is returned in every case.
	 */
	private boolean parseJson( String json ){
		try {
			JSONObject jsonObj = new JSONObject( json );
			mMD5 = getString(jsonObj, DOWNLOAD_CONFIG_MD5);
			mTotoalBytes = getLong(jsonObj, DOWNLOAD_CONFIG_TOTALBYTES);
			mDownloadBytes = getLong( jsonObj, DOWNLOAD_CONFIG_DOWNLOADBYTES);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Returns "" if the JSON cannot be built.
	 */
	private String FormatToJson() {
        String jsonresult = "";
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put( DOWNLOAD_CONFIG_MD5, getMD5() );
            jsonObj.put( DOWNLOAD_CONFIG_TOTALBYTES, getTotoalBytes() );
            jsonresult = jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonresult;
    }
	
	/**
	 * An absent key gives "" from optString.
	 */
	private String getString(JSONObject jsonObject, String key) {
        String strRetVal = "";
        if (null != jsonObject && null != key && !key.isEmpty()) {
            strRetVal = jsonObject.optString(key);
        }
        return strRetVal;
    }
	
    /**
     * An absent or non-numeric value gives 0 from optLong.
     */
    private long getLong(JSONObject jsonObject, String key) {
        long lRetVal = 0;
        if (jsonObject != null && null != key && !key.isEmpty()) {
            lRetVal = jsonObject.optLong(key);
        }
        return lRetVal;
    }
}
}
