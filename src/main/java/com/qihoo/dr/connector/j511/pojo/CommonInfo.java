/*
 * Holds the status fields shared by device replies (result code, message id and message index) and
 * turns a nonzero result code into an error-code string. isSuccess treats an rval of 0 as success.
 * getErrorCode returns an empty string in that case and otherwise delegates to the static mapping,
 * which returns UNKNOWN for any code it does not list.
 */
package com.qihoo.dr.connector.j511.pojo;

/**
 * 常用对象，只有rval、msg_id、msg_index（部分指令有）
 */
public class CommonInfo {
    public int rval;
    public int msg_id;
    public long msg_index;

    public boolean isSuccess() {
        return rval == 0;
    }

    public String getErrorCode() {
        if (isSuccess()) {
            return "";
        }
        return getErrorCode(rval);
    }

    /**
     * Several codes map to other numeric strings rather than names: for example, -31 gives "-8",
     * and both -37 and -36 give "-9". A zero passed here directly yields UNKNOWN, because only the
     * instance method checks for success first.
     */
    public static String getErrorCode(int rval) {
        String errorCode;
        switch (rval) {
            case -360:
                errorCode = "-17";
                break;
            case -39:
                errorCode = "-19";
                break;
            case -17:// SD不存在或已满, 需要格式化
                errorCode = "SDCARD_FULL";
                break;
            case -43:
                errorCode = "ADAS_DISCLAIMER_OFF";
                break;
            case -42:// 停车守望模式下不允许进行连接
                errorCode = "CANT_CONNECT_WHEN_PARKINGMODE";
                break;
            case -31:
                errorCode = "-8";
                break;
            case -30:
                errorCode = "-18";
                break;
            case -62:
                errorCode = "NETCTRL_CHANGE_MODE";
                break;
            case -61:
                errorCode = "NETCTRL_TIMELAPSE_VIDEO";
                break;
            case -60:
                errorCode = "NETCTRL_NO_BEHIND_CAM";
                break;
            case -37:
            case -36:
                errorCode = "-9";
                break;
            case -35:
                errorCode = "-14";
                break;
            default:
                errorCode = "UNKNOWN";
                break;
        }
        return errorCode;
    }
}
