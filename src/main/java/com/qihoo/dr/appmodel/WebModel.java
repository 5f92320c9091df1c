package com.qihoo.dr.appmodel;

/**
 * The envelope of every reply of the service APIs: errorCode 0 means success, otherwise
 * errorMsg tells why.
 */
public class WebModel {
    public int errorCode = -1;
    public String errorMsg;

    public String getErrorMsg() {
        return errorMsg;
    }
}
