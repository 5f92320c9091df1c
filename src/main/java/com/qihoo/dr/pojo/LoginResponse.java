/*
 * Holds the fields of a login reply on top of the error fields it inherits, each with a getter and
 * setter, and formats them for logging through toString.
 */
package com.qihoo.dr.pojo;

public class LoginResponse extends ErrorResponse{
	/**
	 * Fields keep upper-case or underscore names while the accessors use camel case (HWVER through
	 * getHwVer, bt_status through getBtStatus), so anything that reads fields by name sees the
	 * stored spellings.
	 */
	private String loginStatus;
	private String HWVER;
	private String FWVER;
	private String MODEL;
	private String PN;
	private String CAMERAID;
	private String CAMERANAME;
	private String MAC;
	private String session;
	private String MODE;
	private String SN;
	private String bt_status;

	public String getLoginStatus() {
		return loginStatus;
	}
	public void setLoginStatus(String loginStatus) {
		this.loginStatus = loginStatus;
	}
	public String getHwVer() {
		return HWVER;
	}
	public void setHwVer(String hwVer) {
		this.HWVER = hwVer;
	}
	public String getFwVer() {
		return FWVER;
	}
	public void setFwVer(String fwVer) {
		this.FWVER = fwVer;
	}
	public String getModel() {
		return MODEL;
	}
	public void setModel(String model) {
		this.MODEL = model;
	}
	public String getPn() {
		return PN;
	}
	public void setPn(String pn) {
		this.PN = pn;
	}
	public String getCameraID() {
		return CAMERAID;
	}
	public void setCameraID(String cameraID) {
		this.CAMERAID = cameraID;
	}
	public String getMode() {
        return MODE;
    }
    public void setMode(String mode) {
        this.MODE = mode;
    }
	public String getCameraName() {
		return CAMERANAME;
	}
	public void setCameraName(String cameraName) {
		this.CAMERANAME = cameraName;
	}
	
    public String getMAC() {
        return MAC;
    }
    public void setMAC(String MAC) {
        this.MAC = MAC;
    }
    public String getSession() {
        return session;
    }
    public void setSession(String session) {
        this.session = session;
    }
    public String getSN() {
        return SN;
    }
    public void setSN(String SN) {
        this.SN = SN;
    }
    public String getBtStatus() {
    	return bt_status;
    }
    public void setBtStatus(String btStatus) {
    	this.bt_status = btStatus;
    }
	/**
	 * Includes the inherited resultStatus but leaves out SN. Its labels are camel case rather than
	 * the field spellings.
	 */
	@Override
	public String toString() {
		return "LoginResponse [loginStatus=" + loginStatus + ", hwVer=" + HWVER
				+ ", fwVer=" + FWVER + ", model=" + MODEL + ", pn=" + PN
				+ ", camId=" + CAMERAID + ", camName=" + CAMERANAME + ", MAC=" + MAC
                + ", session=" + session + ", mode=" + MODE
                + ", resultStatus=" + resultStatus
                + ", bt_status=" + bt_status
                + "]";
	}
}
