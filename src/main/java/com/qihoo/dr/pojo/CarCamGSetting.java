/*
 * Holds nine recorder settings, from auto-recording and motion detection to resolution, screen
 * timeout and time-lapse, each kept as a string. It has no base class and carries no resultStatus;
 * CarCamcorderGeneralSetting wraps one instance in a response. The accessors use camel-case names
 * while the fields are lowercase.
 */
package com.qihoo.dr.pojo;

public class CarCamGSetting {
	private String autorecording;
	private String motiondetector;
	private String gsensor;
	private String voicerecording;
	private String recordinterval;
	private String delayedshutdown;
	private String resolution;
	private String lcdTimeOut;
	private String time_lapse;
	/**
	 * Every field starts as an empty string, so each getter returns "" rather than null until a
	 * value is set. The setters store whatever they are given, including null.
	 */
	public CarCamGSetting() {
		autorecording = "";
		motiondetector = "";
		voicerecording = "";
		recordinterval = "";
		delayedshutdown = "";
		resolution = "";
		gsensor = "";
		lcdTimeOut = "";
		time_lapse="";
	}

	public String getAutoRecording() {
		return autorecording;
	}

	public void setAutoRecording(String autorecording) {
		this.autorecording = autorecording;
	}

	public String getMotionDetector() {
		return motiondetector;
	}

	public void setMotionDetector(String motiondetector) {
		this.motiondetector = motiondetector;
	}

	public String getVoiceRecording() {
		return voicerecording;
	}

	public void setVoiceRecording(String voicerecording) {
		this.voicerecording = voicerecording;
	}

	public String getRecordInterval() {
		return recordinterval;
	}

	public void setRecordInterval(String recordinterval) {
		this.recordinterval = recordinterval;
	}

	public String getDelayedShutdown() {
		return delayedshutdown;
	}

	public void setDelayedShutdown(String delayedshutdown) {
		this.delayedshutdown = delayedshutdown;
	}
	
	public String getGsensor() {
		return gsensor;
	}

	public void setGsensor(String Gsensor) {
		this.gsensor = Gsensor;
	}
	
	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}
	

	public String getLcdTimeOut() {
		return lcdTimeOut;
	}

	public void setLcdTimeOut(String lcdTimeOut) {
		this.lcdTimeOut = lcdTimeOut;
	}
	
	/**
	 * The time-lapse accessors keep the underscore of the field name, unlike the camel-case names
	 * of the other accessors.
	 */
	public String getTime_lapse(){
		return time_lapse;
	}

	public void setTime_lapse(String time_lapse){
		this.time_lapse = time_lapse;
	}


	@Override
	public String toString() {
		// Builds a one-line bracketed dump of the field values for logging.
		return "CarCamGSetting [autorecording=" + autorecording
				+ ", motiondetector=" + motiondetector + ", voicerecording="
				+ voicerecording + ", recordinterval=" + recordinterval
				+ ", delayedshutdown=" + delayedshutdown + ",resolution=" + resolution
				+",voicerecording=" + voicerecording
				+",lcdTimeOut=" + lcdTimeOut + ", gsensor=" + gsensor 
				+",time_lapse="+time_lapse+"]";
	}

}
