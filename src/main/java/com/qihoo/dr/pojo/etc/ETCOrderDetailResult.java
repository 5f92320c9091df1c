/*
 * Detail of one ETC order. It inherits the list-item fields and the status helpers of
 * GetOrderListResult.Item, and adds the applicant's identity, contact and refund bank data.
 */
package com.qihoo.dr.pojo.etc;

import java.io.Serializable;

public class ETCOrderDetailResult extends GetOrderListResult.Item implements Serializable {

    public String idName;
    public String idCode;
    public String tel;
    /**
     * Kept as a plain string; the ImgStatus flags below are a separate type and nothing here fills
     * them from this field.
     */
    public String imgStatus;

    public String gender;
    public String ethnic;
    public String addr;
    public String desc;
    public String accountBank;// 开户银行
    public String bankCardNo;// 银行卡号

    /**
     * Four per-image flags: ID front, ID back, vehicle front and vehicle back.
     */
    public static class ImgStatus {
        public boolean id_img_front;
        public boolean id_img_back;
        public boolean vehicle_front;
        public boolean vehicle_back;
    }

    @Override
    public String toString() {
        // The subclass fields are printed first, followed by the inherited Item fields through
        // super.toString().
        return "ETCOrderDetailResult{" +
                "idName='" + idName + '\'' +
                ", idCode='" + idCode + '\'' +
                ", tel='" + tel + '\'' +
                ", imgStatus='" + imgStatus + '\'' +
                ", gender='" + gender + '\'' +
                ", ethnic='" + ethnic + '\'' +
                ", addr='" + addr + '\'' +
                ", desc='" + desc + '\'' +
                ", accountBank='" + accountBank + '\'' +
                ", bankCardNo='" + bankCardNo + '\'' +
                "} " + super.toString();
    }
}
