package com.qihoo.sdk.report.network;

/**
 * Result of one send: the success flag and the message, and the message stays empty until it is set.
 */
public class SendResult {
    /**
     * 默认是false
     */
    private boolean success = false;
    private String message = "";

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
