/*
 * Holds one update package's metadata as strings: version, model, download url, md5, local path,
 * checksum, size and file name. The string getters return an empty string in place of null, except
 * getFileName, which returns the stored value as is. isValid requires both a non-empty url and a
 * non-empty version.
 */
package com.qihoo.dr.update;

import android.text.TextUtils;

public class UpdateInfo {
	private String version;
	private String model;
	private String url;
	private String md5;
	private String path;
	private String checksum;
	private String size;
	private String fileName;

	/**
	 * The crc32 argument is stored as checksum.
	 */
	public void set(String version, String model, String url, String md5, String path, String crc32, String fileName) {
		this.version = version;
		this.model = model;
		this.url = url;
		this.md5 = md5;
		this.path = path;
		this.checksum = crc32;
		this.fileName = fileName;
	}

	/**
	 * size is parsed as a long, and null or non-numeric text is swallowed and yields 0. For
	 * example, "1024" gives 1024 and "1.5MB" gives 0.
	 */
	public long getSize() {
		long s = 0;
		
		try {
			s = Long.parseLong(size);
		} catch (Exception e) {
		}
		
		return s;
	}
	
	public String getVersion() {
		return version == null ? "" : version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url == null ? "" : url;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getModel() {
		return model == null ? "" : model;
	}

	public String getMd5() {
		return md5 == null ? "" : md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}
	
	public String getPath() {
		return path == null ? "" : path;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	public String getChecksum() {
		return checksum == null ? "" : checksum;
	}
	

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public boolean isValid() {
		if (TextUtils.isEmpty(url)) {
			return false;
		}

		if (TextUtils.isEmpty(version)) {
			return false;
		}

		return true;
	}

	public String getFileName() {
		return fileName;
	}
}
