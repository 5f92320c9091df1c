package com.qihoo.dr.util;

import com.qihoo.dr.utils.Md5Utils;

import java.io.File;

/**
 * MD5 of files and texts as lowercase hex, on Md5Utils; the async form reports on a worker
 * thread.
 */
public class MD5 {

	public interface OnMD5Listener {
		void OnCompleted(String md5);
	}

	public static String getFileMd5(File file) {
		return Md5Utils.fileMd5(file);
	}

	public static String getFileMd5(String path) {
		return getFileMd5(new File(path));
	}

	public static String getStringMd5(String text) {
		return Md5Utils.stringMd5(text);
	}

	public void getFileMd5Ansyc(final String path, final OnMD5Listener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				listener.OnCompleted(getFileMd5(path));
			}
		}, "MD5").start();
	}
}
