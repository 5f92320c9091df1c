/*
 * Saves bitmaps to files and removes images from the shared media store by file path. Both methods
 * return success as a boolean and print I/O errors instead of propagating them.
 */
package com.qihoo.dr.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.qihoo.drive.DrApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

	private static final String TAG = "ImageUtil";

	/**
	 * Creates missing directories and replaces any existing file. Returns compress's result, so it
	 * is false for a null bitmap, an IOException or an encoder failure. The finally closes the
	 * stream even if compress throws.
	 */
	public static boolean saveBitmapToFile(Bitmap bm, Bitmap.CompressFormat format, int quality, String dirname, String fileName) {
		boolean bRetVal = false;
		
		if(bm != null){
			File file = null;
			try {
				file = new File(dirname);
				if (!file.exists()) {
					file.mkdirs();
				}
				file = new File(file, fileName);
				if(file.exists())
					file.delete();
				file.createNewFile();
				FileOutputStream fOut = new FileOutputStream(file);
				if(fOut != null){
					try {
						bRetVal = bm.compress(format, quality, fOut);
						fOut.flush();
					} finally {
						fOut.close();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return bRetVal;		
	}
	
	public static boolean deleteMediaImage(String filepath){
		boolean bRetVal = false;
		if(filepath != null){
			Context context = DrApplication.getInstance().getBaseContext();
			String[] paths = {filepath};
			ContentResolver contentResolver = context.getContentResolver();
			if(contentResolver != null){
				// Deletes rows whose DATA column equals the path. The result is true only if at
				// least one row went, and DrApplication must already be initialized.
				int nRet = contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA+"=?", paths);
				if(nRet > 0){
					bRetVal = true;
				}
			}
		}
		return bRetVal;
	}
}
