/*
 * Response carrying site and access-point lists with their totals and an access-point status
 * string, on top of the result status inherited from BaseResponse.
 */
package com.qihoo.dr.pojo;

import java.util.ArrayList;
import java.util.List;

public class APModeInfo2 extends BaseResponse {
    /**
     * Both lists start empty, so the getters return a non-null list until a setter replaces it.
     * The setters store the passed reference, so passing null makes the matching getter return
     * null.
     */
    private List<Site> siteList = new ArrayList<>();
    /**
     * Held apart from siteList; nothing here derives it from the list's size or keeps the two in
     * step.
     */
    private int totalSite;
    private List<AP2> apList = new ArrayList<>();
    private int totalAP;
    /**
     * Starts as an empty string rather than null.
     */
    private String apstatus = "";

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

    public List<AP2> getAPList() {
        return apList;
    }

    public void setAPList(List<AP2> apList) {
        this.apList = apList;
    }

    public void setAP_Status(String apstatus){
        this.apstatus = apstatus;
    }

    public String getAP_Status(){
        return apstatus;
    }

    @Override
    public String toString() {
        return "APModeInfo2 [totalSite=" + totalSite + ", siteList=" + siteList
                + ", totalAP=" + totalAP + ",apstatus=" + apstatus+ ", apList=" + apList + ", resultStatus="
                + resultStatus + "]";
    }
}
