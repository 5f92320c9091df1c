/*
 * Holds what one scanned seat row needs: display name, button background resource and text,
 * connection status code, MAC address and sn. Every field is a plain value with a getter and
 * setter and no checks, and toString prints all six fields.
 */
package com.qihoo.seat.childseatlib.parser;

public class KidSeatItem {

    /**
     * Status codes stored in connectStatus. The scan screen creates rows as CONNECT, treats
     * CONNECTING, BINDING and ACTIVEING as in-progress states with loading GIFs, and opens its
     * retry panel on BIND_FAILD and ACTIVE_FAILD. The values are matched by number, so they must
     * stay distinct.
     */
    public static final int CONNECT = 1;
    public static final int CONNECTING = 2;
    public static final int CONNECTED = 3;
    public static final int BINDING = 4;
    public static final int BIND_FAILD = 5;
    public static final int ACTIVEING = 6;
    public static final int ACTIVE_FAILD = 7;

    //蓝牙名称
    private String name;
    //连接的按钮的背景资源
    private int buttonBackground;
    //按钮文字，连接或重连
    private String buttonText;
    //连接状态
    private int connectStatus;

    //mac地址
    private String macAddress;
    //sn
    private String sn;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setButtonBackground(int buttonBackground) {
        this.buttonBackground = buttonBackground;
    }

    public int getButtonBackground() {
        return buttonBackground;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getButtonText() {
        return buttonText;
    }

    public int getConnectStatus() {
        return connectStatus;
    }

    public void setConnectStatus(int connectStatus) {
        this.connectStatus = connectStatus;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    @Override
    public String toString() {
        return "KidSeatItem{" +
                "name='" + name + '\'' +
                ", buttonBackground=" + buttonBackground +
                ", buttonText='" + buttonText + '\'' +
                ", connectStatus=" + connectStatus +
                ", macAddress='" + macAddress + '\'' +
                ", sn='" + sn + '\'' +
                '}';
    }
}
