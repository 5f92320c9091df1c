/*
 * Response carrying one status string, which starts empty rather than null, plus the inherited
 * result status. toString prints only that status.
 */
package com.qihoo.dr.pojo;

public class ApToStationInfo extends BaseResponse {
    private String apToStationStatus = "";

    public void setApToStationStatus(String apToStationStatus) {
        this.apToStationStatus = apToStationStatus;
    }

    public String getApToStationStatus() {
        return apToStationStatus;
    }

    @Override
    public String toString() {
        return "ApToStationInfo [apToStationStatus=" + apToStationStatus +
                "]";
    }
}
