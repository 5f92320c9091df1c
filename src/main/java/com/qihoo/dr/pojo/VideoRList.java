/*
 * Carries a response holding a list of VideoRevolution entries, starting empty, along with the
 * inherited resultStatus. The getter returns the stored list itself, so callers that add to it
 * change this object.
 */
package com.qihoo.dr.pojo;

import java.util.ArrayList;
import java.util.List;

public class VideoRList extends BaseResponse {

	private List<VideoRevolution> videoRevolutionList;
	
	public VideoRList() {
		videoRevolutionList = new ArrayList<VideoRevolution>();
	}

	public List<VideoRevolution> getVideoRevolutionList() {
		return videoRevolutionList;
	}

	public void setVideoRevolutionList(List<VideoRevolution> videoRevolutionList) {
		this.videoRevolutionList = videoRevolutionList;
	}
	
	@Override
	public String toString() {
		return "VideoRList [videoRevolutionList=" + videoRevolutionList
				+ " resultStatus=" + resultStatus + "]";
	}
}
