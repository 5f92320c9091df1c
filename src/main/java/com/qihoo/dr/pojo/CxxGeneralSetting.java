/*
 * Pairs one CxxGSetting with the inherited resultStatus. The constructor fills in an all-empty
 * setting so the getter returns an object before any setter runs.
 */
package com.qihoo.dr.pojo;

public class CxxGeneralSetting extends BaseResponse {
	private CxxGSetting gSetting;
	public CxxGeneralSetting() {
		gSetting = new CxxGSetting();
	}
    
	public CxxGSetting getCxxGeneralSetting() {
		return gSetting;
	}
	
	public void setCxxGeneralSetting(CxxGSetting gSetting) {
		this.gSetting = gSetting;
	}
	
	@Override
	public String toString() {
		return "CxxGeneralSetting [gSetting=" + gSetting + ", resultStatus="
				+ resultStatus + "]";
	}
	

}
