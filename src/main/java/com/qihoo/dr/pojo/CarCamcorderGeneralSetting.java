/*
 * Pairs one CarCamGSetting with the inherited resultStatus. The constructor creates an all-empty
 * setting, so the getter has an object before a setter replaces it.
 */
package com.qihoo.dr.pojo;

public class CarCamcorderGeneralSetting extends BaseResponse {
	private CarCamGSetting gSetting;
	public CarCamcorderGeneralSetting() {
		gSetting = new CarCamGSetting();
	}
	public CarCamGSetting getCarCamGeneralSetting() {
		return gSetting;
	}
	public void setCarCamGeneralSetting(CarCamGSetting gSetting) {
		this.gSetting = gSetting;
	}
	@Override
	public String toString() {
		return "CarCamGSetting [gSetting=" + gSetting + ", resultStatus="
				+ resultStatus + "]";
	}
	

}
