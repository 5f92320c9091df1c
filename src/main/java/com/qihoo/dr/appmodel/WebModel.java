package com.qihoo.dr.appmodel;

/**
 * The envelope of every reply of the service APIs: errorCode 0 means success, otherwise
 * errorMsg tells why. Replies whose payload stands under "data" name its type as T.
 */
public class WebModel<T> {
    public int errorCode = -1;
    public String errorMsg;
    public T data;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /** True when the service answered with success (errorCode 0). */
    public boolean isBingo() {
        return errorCode == 0;
    }
}
