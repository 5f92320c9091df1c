/*
 * Plain public fields for network name, password and raw QR-code data.
 */
package com.qihoo.dr.pojo;

public class BanmaSettings extends ErrorResponse {
    public String passwd;
    public String essid;
    public String code;//二维码原始数据
}
