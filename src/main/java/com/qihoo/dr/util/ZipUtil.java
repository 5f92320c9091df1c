package com.qihoo.dr.util;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs one file into a zip archive.
 */
public class ZipUtil {

	/** Writes zipPath holding srcPath under its own name; false when it fails. */
	public static boolean zip(String srcPath, String zipPath) {
		File src = new File(srcPath);
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
			try {
				out.putNextEntry(new ZipEntry(src.getName()));
				InputStream in = new FileInputStream(src);
				try {
					FileUtil.copyStream(in, out);
				} finally {
					in.close();
				}
				out.closeEntry();
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			AppLog.warnWithTrace("ZipUtil", "zip", e);
			return false;
		}
	}
}
