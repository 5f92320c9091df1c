/*
 * Describes one video entry by index, name and icon URL. With no constructor, the index starts at
 * 0 and both strings start as null until set. VideoRList collects these entries.
 */
package com.qihoo.dr.pojo;

public class VideoRevolution {
	private int videoRIndex;
	private String videoRName;
	private String videoRIconUrl;

	public int getVideoRIndex() {
		return videoRIndex;
	}

	public void setVideoRIndex(int videoRIndex) {
		this.videoRIndex = videoRIndex;
	}

	public String getVideoRName() {
		return videoRName;
	}

	public void setVideoRName(String videoRName) {
		this.videoRName = videoRName;
	}

	public String getVideoRIconUrl() {
		return videoRIconUrl;
	}

	public void setVideoRIconUrl(String videoRIconUrl) {
		this.videoRIconUrl = videoRIconUrl;
	}

	@Override
	public String toString() {
		return "VideoRList [videoRIndex=" + videoRIndex
				+ ", videoRName=" + videoRName + ", videoRIconUrl="
				+ videoRIconUrl + "]";
	}
}
