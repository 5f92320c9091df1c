/*
 * Request fields for a special ETC order identified by plate, OBU and card numbers, carrying an
 * order type, bank details and a verification code.
 */
package com.qihoo.dr.pojo.etc;

import com.qihoo.dr.pojo.RequestParam;

public class SubmitSpecialOrderParams {

    @RequestParam
    public String plateNumber;// 车牌号
    @RequestParam
    public String obuNumber; // OBU编号
    @RequestParam
    public String cardNumber;// 卡号
    /**
     * Kept as a string, unlike the int type field in SubmitETCOrderParams.
     */
    @RequestParam
    public String type;// 订单类型


    // 车牌颜色
    @RequestParam
    public String plateColor = "0";

    @RequestParam
    public String accountBank;// 开户银行
    @RequestParam
    public String bankCardNo;// 银行卡号

    @RequestParam
    public String vCode; // 验证码


    @Override
    public String toString() {
        return "SubmitSpecialOrderParams{" +
                "plateNumber='" + plateNumber + '\'' +
                ", obuNumber='" + obuNumber + '\'' +
                ", cardNumber='" + cardNumber + '\'' +
                ", type='" + type + '\'' +
                ", plateColor='" + plateColor + '\'' +
                ", accountBank='" + accountBank + '\'' +
                ", bankCardNo='" + bankCardNo + '\'' +
                ", vCode='" + vCode + '\'' +
                '}';
    }
}
