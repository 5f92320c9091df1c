/*
 * Fields are exposed through getters only, with no setters. admin is an int that reads 0 when
 * unset, and the other fields are strings that read null when unset.
 */
package com.qihoo.seat.kidnetlib.httputils.parser.devicelist;

/**
 * One bound device in the kid-smart server's bind list.
 */
public class KidSmartBoundDeviceItem {
    private String device_name;
    private String product;
    private String sn;
    private int admin;
    private String mac;

    public String getDevice_name() {
        return device_name;
    }

    public String getProduct() {
        return product;
    }

    public String getSn() {
        return sn;
    }

    public int getAdmin() {
        return admin;
    }

    public String getMac() {
        return mac;
    }
}
