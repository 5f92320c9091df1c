/*
 * Carries a response that lists both sites and access points, each list with its own count, along
 * with the inherited resultStatus.
 */
package com.qihoo.dr.pojo;

import java.util.ArrayList;
import java.util.List;

public class CloudModeInfo extends BaseResponse {
	private int totalSite;
	private List<Site> siteList;
	private int totalAP;
	private List<AP> apList;

	/**
	 * Both lists start empty and both counts start at zero. Nothing ties totalSite or totalAP to
	 * the size of its list, so callers set each count themselves.
	 */
	public CloudModeInfo() {
		siteList = new ArrayList<Site>();
		apList = new ArrayList<AP>();
	}

	public int getTotalSite() {
		return totalSite;
	}

	public void setTotalSite(int totalSite) {
		this.totalSite = totalSite;
	}

	public List<Site> getSiteList() {
		return siteList;
	}

	public void setSiteList(List<Site> siteList) {
		this.siteList = siteList;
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
		return "CloudModeInfo [totalSite=" + totalSite + ", siteList="
				+ siteList + ", totalAP=" + totalAP + ", apList=" + apList
				+ ", resultStatus=" + resultStatus + "]";
	}

}
