/*
 * Collects formatted log lines from any thread in a concurrent queue. A background thread started
 * by the constructor appends them to a text file on external storage every 30 seconds, until
 * cancel() sets a locked flag and interrupts it. Before each append the file is recreated empty
 * once it has reached 4 MiB. If the folder or file cannot be prepared at start, the thread returns
 * and nothing is flushed.
 */
package com.Jalvotro.smartphone.util;

import android.os.Build;
import android.os.Environment;

import com.qihoo.drive.DrApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

//日志类
public class LogFile {
	
	private final static String LOG_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() +"/360行车记录仪/";
	private final static String LOG_FILE_NAME = "360drlog.txt";
	
	/**
	 * 4,194,304 bytes. chkLogFileSize compares this with file.length() before each append, so a
	 * single batch can carry the file past it.
	 */
	private final static int MAX_LOG_FILE_SIZE = 4*1024*1024; //4M
	private final static int STORE_LOG_TIME_INTERNAL = 30*1000;
	
	private long mCurLogFileSize;
	private final Object mCurLogFileSizeLock = new Object();
	
	private Thread mThread;
	/**
	 * Written by cancel() on the caller's thread and read by the writer thread, so both sides go
	 * through mCancelLock to see each other's updates.
	 */
	boolean mCancel = false;
	private final Object mCancelLock = new Object();	
	
	ConcurrentLinkedQueue mLogContent = new ConcurrentLinkedQueue();
	
	public LogFile(){
		start();
	}
	
	/**
	 * A null msg makes formatLogItem return null, and the entry is dropped. A null tag is still
	 * logged and printed as "null".
	 */
	public void log(String tag, String msg) {
		String logContent = formatLogItem(tag, msg);
		if (logContent != null) {
			mLogContent.add(logContent);
		}
	}
	
	/**
	 * The flag is set before the interrupt, so a thread that is busy writing stops at its next
	 * loop check. A second call finds mThread null and only sets the flag again.
	 */
	public void cancel() {
		setCancel(true);
		
		if (mThread != null) {
			mThread.interrupt();
			mThread = null;
		}
	}
	
	private boolean start() {
		boolean ret = false;
		
		mThread = new Thread(new Runnable() {  
	        @Override  
	        public void run() {
	        	if (!initLogFile()) {
					return;
				}
	        	
	        	while (!getCancel()) {
					try {
						// An interrupt from cancel() ends the thread here, without writing the
						// entries still in the queue.
						Thread.sleep(STORE_LOG_TIME_INTERNAL);
					} catch (InterruptedException e) {
						return;
					}
					
					if (!mLogContent.isEmpty()) {
						// Entries are taken from the queue one by one and joined as they are, so
						// lines added meanwhile stay queued for the next flush.
						StringBuilder sb = new StringBuilder();
						Object item;
						while ((item = mLogContent.poll()) != null) {
							sb.append(item);
						}
						writeToFile(sb.toString());
					}
				}
			}
	    });
		
		if (mThread != null) {
			mThread.start();
			ret = true;
		}
		
		return ret;
	}
	
	private final String formatLogItem(String tag, String msg) {
		String msgStr = null;
		
		if (msg != null) {
			// A new formatter is created per call because SimpleDateFormat is not thread-safe, and
			// log() may be called from several threads.
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
			Date curDate = new Date(System.currentTimeMillis());
			String curTimeStr = formatter.format(curDate);
			
			String phType = Build.MODEL;
			String osVer = Build.VERSION.RELEASE;
			
			// Each entry is one line: time, model, OS release and app version, then pid and tid
			// right-aligned to width 5 (pid 812 prints as "  812"), then "tag: msg". The trailing
			// newline lets the flush join entries with no separator.
			msgStr = String.format("%s %s %s %s %5d %5d %s: %s\n", 
					curTimeStr, 
					phType, 
					osVer,
					DrApplication.getInstance().getVersionName(),
					android.os.Process.myPid(), 
					android.os.Process.myTid(), 
					tag, 
					msg);
		}
		
		return msgStr;
	}
	
	private final String getLogFileFullPath() {
		return LOG_FILE_PATH + LOG_FILE_NAME;
	}
	
	private boolean initLogFile() {
		boolean ret = false;
			
		try {
			File logFilePath = new File(LOG_FILE_PATH);
			if (!logFilePath.exists()) {
				logFilePath.mkdirs();
			}
			
			File file = new File(getLogFileFullPath());
			boolean bExist = file.exists();
			if (!bExist) {
				bExist = file.createNewFile();
			}
			
			if (bExist){
				ret = chkLogFileSize(file);
			}
			
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Example: at 4,194,304 bytes the file is deleted and recreated, and 0 is stored as the
	 * current size; at 4,194,303 bytes it is kept. Any exception returns false, which makes
	 * writeToFile skip the append.
	 */
	private boolean chkLogFileSize(File file) {
		boolean ret = false;
		try {
			if (file.length() >=  MAX_LOG_FILE_SIZE) {
				file.delete();
				file.createNewFile();
			}
			
			setCurLogFileSize(file.length());
			
			ret = true;
		} catch (Exception e) {
			ret = false;
		}
		
		return ret;
	}
	
	private boolean writeToFile(String logContent) {
		boolean ret = false;
		
		try {
			File file = new File(getLogFileFullPath());
			if (chkLogFileSize(file)) {
				FileWriter filerWriter = new FileWriter(file, true);
				BufferedWriter bufWriter = new BufferedWriter(filerWriter);
				
				try {
					bufWriter.write(logContent);
				} finally {
					bufWriter.close();
					filerWriter.close();
				}
				
				ret = true;
			}
		}
		catch (Exception e) {
			ret = false;
		}
		
		return ret;
	}
	
	public PrintStream getPrintWriter() {  
		PrintStream s = null;  
		try {  
			s = new PrintStream( new FileOutputStream(getLogFileFullPath(), true)); 
		} catch (FileNotFoundException e) {
			e.printStackTrace();  
	    }  
	  
	       return s;  
	}
	
	private void setCurLogFileSize(long logFileSize) {
		synchronized (mCurLogFileSizeLock) {
			mCurLogFileSize = logFileSize;
		}
	}
	
	private long getCurLogFileSize(){
		synchronized (mCurLogFileSizeLock) {
			return mCurLogFileSize;
		}
	}
	
	private void setCancel(boolean cancel) {
		synchronized (mCancelLock) {
			mCancel = cancel;
		}
	}
	
	private boolean getCancel(){
		synchronized (mCancelLock) {
			return mCancel;
		}
	}	
}
