/*
 * Describes one photo entry by index, name and icon URL. With no constructor, the index starts at
 * 0 and both strings start as null until set. PhotoRList collects these entries.
 */
package com.qihoo.dr.pojo;

public class PhotoRevolution {
	private int photoRIndex;
	private String photoRName;
	private String photoRIconUrl;

	public int getPhotoRIndex() {
		return photoRIndex;
	}

	public void setPhotoRIndex(int photoRIndex) {
		this.photoRIndex = photoRIndex;
	}

	public String getPhotoRName() {
		return photoRName;
	}

	public void setPhotoRName(String photoRName) {
		this.photoRName = photoRName;
	}

	public String getPhotoRIconUrl() {
		return photoRIconUrl;
	}

	public void setPhotoRIconUrl(String photoRIconUrl) {
		this.photoRIconUrl = photoRIconUrl;
	}

	@Override
	public String toString() {
		return "PhotoRevolution [photoRIndex=" + photoRIndex
				+ ", photoRName=" + photoRName + ", photoRIconUrl="
				+ photoRIconUrl + "]";
	}
}
