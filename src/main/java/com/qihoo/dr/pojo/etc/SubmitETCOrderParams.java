/*
 * Request fields for submitting an ETC order: plate number, ID number and phone, plus a partner
 * and a type.
 */
package com.qihoo.dr.pojo.etc;

import com.qihoo.dr.pojo.RequestParam;

/**
 * 提交ETC订单
 */
public class SubmitETCOrderParams {

    // 合作方编号
    @RequestParam
    public String partner = "2";

    @RequestParam
    public String plateNumber; // 车牌号
    @RequestParam
    public String idCode; // 身份证号
    @RequestParam
    public String tel; // 手机号

    /**
     * Defaults to 1 and is the only field that toString leaves out.
     */
    @RequestParam
    public int type = 1;

    @Override
    public String toString() {
        return "SubmitETCOrderParams{" +
                "partner='" + partner + '\'' +
                ", plateNumber='" + plateNumber + '\'' +
                ", idCode='" + idCode + '\'' +
                ", tel='" + tel + '\'' +
                '}';
    }
}
