/*
 * Carries a response holding a list of PhotoRevolution entries, starting empty, along with the
 * inherited resultStatus. The getter returns the stored list itself, so callers that add to it
 * change this object.
 */
package com.qihoo.dr.pojo;

import java.util.ArrayList;
import java.util.List;

public class PhotoRList extends BaseResponse {

	private List<PhotoRevolution> photoRevolutionList;
	
	public PhotoRList() {
		photoRevolutionList = new ArrayList<PhotoRevolution>();
	}

	public List<PhotoRevolution> getPhotoRevolutionList() {
		return photoRevolutionList;
	}

	public void setPhotoRevolutionList(List<PhotoRevolution> photoRevolutionList) {
		this.photoRevolutionList = photoRevolutionList;
	}
	
	@Override
	public String toString() {
		return "VideoRList [photoRevolutionList=" + photoRevolutionList
				+ " resultStatus=" + resultStatus + "]";
	}
}
