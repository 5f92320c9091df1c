/*
 * Camera subclass adding two flags: an enabled flag that starts false, and a power state parsed
 * from text.
 */
package com.qihoo.dr.camera;

import android.text.TextUtils;

import com.qihoo.dr.pojo.Camera;

public class CameraSwitch extends Camera {
	private boolean enabled;
	private boolean powerOn;
	public CameraSwitch(){
		this.enabled = false;
	}
    public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public boolean isPowerOn() {
		return powerOn;
	}
	/**
	 * Only non-empty text equal to "on", ignoring case, sets power on; null, empty or any other
	 * text sets it off.
	 */
	public void setPowerOn(String powerOn) {
		if(!TextUtils.isEmpty(powerOn) && powerOn.equalsIgnoreCase("on")){
			this.powerOn = true;
		}else{
			this.powerOn = false;
		}
	}
}
