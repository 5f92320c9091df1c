/*
 * Request fields for uploading one image for an ETC order, identified by plate number, ID code,
 * image type and order ID.
 */
package com.qihoo.dr.pojo.etc;

import com.qihoo.dr.pojo.RequestParam;

public class ETCImageUploadParams {
    // 合作方编号
    @RequestParam
    public String partner = "2";
    @RequestParam
    public String plateNumber;
    @RequestParam
    public String idCode;
    @RequestParam
    public String imgType;
    /**
     * img is the only field that toString leaves out, so logging these params never prints the
     * image payload.
     */
    @RequestParam
    public String img;
    @RequestParam
    public String orderId;

    // 车牌颜色
    @RequestParam
    public String plateColor = "0";

    @Override
    public String toString() {
        return "ETCImageUploadParams{" +
                "partner='" + partner + '\'' +
                ", plateNumber='" + plateNumber + '\'' +
                ", idCode='" + idCode + '\'' +
                ", imgType='" + imgType + '\'' +
                ", orderId='" + orderId + '\'' +
                ", plateColor='" + plateColor + '\'' +
                '}';
    }
}
