package com.qihoo.seat.kidnetlib.httputils.parser.base;

/**
 * The fields every kid-smart server reply carries: errcode (0 is success) and message.
 */
public class KidSmartResBaseItem {
    private int errcode;
    private String message;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
