/*
 * Carries a response holding an access-point count and a list of AP3 entries, along with the
 * inherited resultStatus. The list starts empty, and totalAP is stored on its own rather than
 * taken from the list's size.
 */
package com.qihoo.dr.pojo;

import java.util.ArrayList;
import java.util.List;

public class APList extends BaseResponse {
	private int totalAP;
	private List<AP3> apList;

	public APList() {
		apList = new ArrayList<AP3>();
	}

	public int getTotalAP() {
		return totalAP;
	}

	public void setTotalAP(int totalAP) {
		this.totalAP = totalAP;
	}

	public List<AP3> getAPList() {
		return apList;
	}

	public void setAPList(List<AP3> apList) {
		this.apList = apList;
	}

	@Override
	public String toString() {
		return "APList [totalAP=" + totalAP + ", apList=" + apList
				+ ", resultStatus=" + resultStatus + "]";
	}

}
