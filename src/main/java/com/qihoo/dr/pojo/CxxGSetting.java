/*
 * Holds six camera settings as strings: resolution, light, slow motion, night mode, time-lapse and
 * self-timer. CxxGeneralSetting wraps one instance together with a resultStatus.
 */
package com.qihoo.dr.pojo;

public class CxxGSetting {
	private String resolution;
	private String light;
	private String slow_motion;
	private String night_mode;
	private String time_lapse;
	private String self_timer;
    /**
     * Each field starts as an empty string, so a freshly built object reports "" for every setting
     * rather than null.
     */
    public CxxGSetting() {
	    resolution = "";
	    light ="";
	    slow_motion ="";
	    night_mode ="";
	    time_lapse = "";
	    self_timer = "";
	 }
	
   public String getResolution() {
		return resolution;
	}
    
    public void setResolution(String resolution) {
		this.resolution = resolution;
	}
    
    public String getLight() {
		return light;
	}
    
    public void setLight(String light) {
		this.light = light;
	}
    
    public String getSlow_motion() {
		return slow_motion;
	}
    
    public void setSlow_motion(String slow_motion) {
		this.slow_motion = slow_motion;
	}
    
    public String getNight_mode() {
    	  return night_mode;
    }
    
	public void setNight_mode(String night_mode) {
		this.night_mode = night_mode;
	}
    
    public String getTime_lapse() {
		return time_lapse;
	}
    
    public void setTime_lapse(String time_lapse) {
		this.time_lapse = time_lapse;
	}
    
    public String getSelf_timer() {
		return self_timer;
	}
    
    public void setSelf_timer(String self_timer) {
		this.self_timer = self_timer;
	}
    
	@Override
	public String toString() {
		// Lists all six fields in declaration order inside a bracketed label, for logging.
		return "CxxGSetting [resolution=" + resolution + ", light=" + light
				+ ", slow_motion=" + slow_motion + ", night_mode=" + night_mode
				+ ", time_lapse=" + time_lapse + ", self_timer=" + self_timer
				+"]";
	}

}
