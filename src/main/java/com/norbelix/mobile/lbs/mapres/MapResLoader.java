/*
 * Reads a named resource file fully into a byte array. It searches the Android asset folder dir
 * first, then render/dir, then the class path, and returns null when no source has the file or
 * reading fails.
 */
package com.norbelix.mobile.lbs.mapres;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class MapResLoader {
	
	static final int BUFFER_SIZE = 4096;
	
	public byte[] load(int mode, String dir, String fName){
		// 先用asset加载，当asset目录下没有图片资源时
		// 再使用java资源加载资源
		InputStream is = null;
		try {
			// AssetManager.list is checked before open so that a missing file moves on to the next
			// location instead of throwing. Any exception here leaves is null, which falls through
			// to class-path loading.
			if (Arrays.asList(QHAppFactory.getContext().getAssets().list(dir)).contains(fName)){
				is = QHAppFactory.getContext().getAssets().open(dir + File.separator + fName);
			}else if (Arrays.asList(QHAppFactory.getContext().getAssets().list("render" + File.separator + dir)).contains(fName)){
				is = QHAppFactory.getContext().getAssets().open("render" + File.separator + dir + File.separator + fName);
			}			
		} catch (Exception e) {
			is = null ;
		}
			
		try{
			if (is == null){
				// Both modes resolve fName relative to this class's package, and any other mode
				// value skips class-path loading.
				if(mode == 0){
					is = MapResLoader.class.getResourceAsStream(fName);
				}else if(mode == 1){
					is = MapResLoader.class.getResourceAsStream(fName);
				}
			}
			if (is != null) {
				try {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buffer = new byte[BUFFER_SIZE];  
					int length = 0;  
					while ((length = is.read(buffer, 0, buffer.length)) != -1) {  
						baos.write(buffer, 0, length);  
					} 	
					// The stream is also closed in finally, where a second close that throws is
					// caught and logged.
					is.close();
					buffer = baos.toByteArray();
					baos.close();
					return buffer;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return null;
	}
	
}
