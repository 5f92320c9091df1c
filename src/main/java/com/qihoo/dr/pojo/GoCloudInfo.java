/*
 * Wraps one status string in a response; the string is empty until set, and toString prints only
 * that string.
 */
package com.qihoo.dr.pojo;

public class GoCloudInfo extends BaseResponse {
	private String gocloudstatus;

	public GoCloudInfo() {
		gocloudstatus = "";
	}

	public void setGoCloudStatus(String status) {
		gocloudstatus = status;
	}
	
	public String getGoCloudStatus() {
		return gocloudstatus;
	}

	@Override
	public String toString() {
		return "GoCloudInfo [gocloudstatus=" + gocloudstatus
				+ "]";
	}
}
