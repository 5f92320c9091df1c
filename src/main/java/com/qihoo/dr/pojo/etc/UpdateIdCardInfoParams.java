/*
 * Carries identity-card details as public @RequestParam string fields: partner, ID code and name,
 * front and back photos, gender, ethnic and address.
 */
package com.qihoo.dr.pojo.etc;

import com.qihoo.dr.pojo.RequestParam;

public class UpdateIdCardInfoParams {


    @RequestParam
    public String partner;

    @RequestParam
    public String idCode;


    @RequestParam
    public String idName;

    @RequestParam
    public String idFrontPhoto;

    @RequestParam
    public String idBackPhoto;

    @RequestParam
    public String gender;

    @RequestParam
    public String ethnic;


    @RequestParam
    public String addr;


    /**
     * The two photo fields are left out of the printed string; every other field appears in
     * declaration order.
     */
    @Override
    public String toString() {
        return "UpdateIdCardInfoParams{" +
                "partner='" + partner + '\'' +
                ", idCode='" + idCode + '\'' +
                ", idName='" + idName + '\'' +
                ", gender='" + gender + '\'' +
                ", ethnic='" + ethnic + '\'' +
                ", addr='" + addr + '\'' +
                '}';
    }
}
