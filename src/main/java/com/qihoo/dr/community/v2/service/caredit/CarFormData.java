/*
 * Plain holder for the form's text values, filled by CarEditFragment.getFormData; unset fields
 * stay null.
 */
package com.qihoo.dr.community.v2.service.caredit;

public class CarFormData {
    // 注册日期
    public String firstRegistTime;
    // 车牌
    public String plateNumber;
    // 里程
    public String mileage;
    // 车架号
    public String vin;
    // 发动机号
    public String engineNumber;
}
