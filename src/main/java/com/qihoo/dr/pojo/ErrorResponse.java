package com.qihoo.dr.pojo;

/**
 * A camera reply that can carry the camera's error code and message.
 */
public class ErrorResponse extends BaseResponse {
    protected String errorCode;
    protected String errorMessage;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
