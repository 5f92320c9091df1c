/*
 * Serializable record of an ETC device for one vehicle: plate number, OBU number, card number and
 * plate color, all kept as strings.
 */
package com.qihoo.dr.pojo.etc;

import java.io.Serializable;

/**
 * ETC设备信息
 */
public class ETCDeviceInfo implements Serializable {
    public String plateNumber;
    public String obuNumber;
    public String cardNumber;

    public String plateColor;

    @Override
    public String toString() {
        return "ETCDeviceInfo{" +
                "plateNumber='" + plateNumber + '\'' +
                ", obuNumber='" + obuNumber + '\'' +
                ", cardNumber='" + cardNumber + '\'' +
                ", plateColor='" + plateColor + '\'' +
                '}';
    }
}
