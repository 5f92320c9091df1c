/*
 * Carries a response holding an access-point count and a list of AP entries, along with the
 * inherited resultStatus. The list starts empty, and totalAP is set separately, so it can differ
 * from the list's size.
 */
package com.qihoo.dr.pojo;

import java.util.ArrayList;
import java.util.List;

public class APModeInfo extends BaseResponse {
	private int totalAP;
	private List<AP> apList;

	public APModeInfo() {
		apList = new ArrayList<AP>();
	}

	public int getTotalAP() {
		return totalAP;
	}

	public void setTotalAP(int totalAP) {
		this.totalAP = totalAP;
	}

	public List<AP> getAPList() {
		return apList;
	}

	public void setAPList(List<AP> apList) {
		this.apList = apList;
	}

	@Override
	public String toString() {
		return "APModeInfo [totalAP=" + totalAP + ", apList=" + apList
				+ ", resultStatus=" + resultStatus + "]";
	}
}
