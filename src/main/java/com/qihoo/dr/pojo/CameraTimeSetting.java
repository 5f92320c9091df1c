/*
 * Wraps one CameraTime in a response that also carries resultStatus; the constructor creates a
 * fresh CameraTime so the getter returns an object before any setter runs.
 */
package com.qihoo.dr.pojo;

public class CameraTimeSetting extends BaseResponse {
	private CameraTime cameraTime;
	public CameraTimeSetting() {
		cameraTime = new CameraTime();
	}
	public CameraTime getCameraTimeSetting() {
		return cameraTime;
	}
	public void setCameraTimeSetting(CameraTime cameraTime) {
		this.cameraTime = cameraTime;
	}
	
	@Override
	public String toString() {
		return "CameraTimeSetting [cameraTime=" + cameraTime
				+ ", resultStatus=" + resultStatus + "]";
	}

}
