/*
 * Request fields for a face liveness analysis: partner, user ID and name, image option and the
 * data package.
 */
package com.qihoo.dr.pojo.etc;

import com.qihoo.dr.pojo.RequestParam;

public class FaceLiveAnalysisParams {
    // 合作方编号
    @RequestParam
    public String partner = "1";
    @RequestParam
    public String userId;
    @RequestParam
    public String userName;
    @RequestParam
    public String imageOpt;
    /**
     * Only dataPackage is left out of toString; the other four fields are printed.
     */
    @RequestParam
    public String dataPackage;

    @Override
    public String toString() {
        return "FaceLiveAnalysisParams{" +
                "partner='" + partner + '\'' +
                ", userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", imageOpt='" + imageOpt + '\'' +
                '}';
    }
}
