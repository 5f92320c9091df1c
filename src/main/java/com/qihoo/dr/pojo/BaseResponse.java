package com.qihoo.dr.pojo;

import java.io.Serializable;

/**
 * Result of one request to the camera: OK or Fail, and the exception that made it fail.
 */
public class BaseResponse implements Serializable {

    public enum Result {
        Result_OK, Result_Fail
    }

    protected Result resultStatus = Result.Result_Fail;
    protected Exception exception;

    public Result getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(Result resultStatus) {
        this.resultStatus = resultStatus;
    }

    /** The camera's own status text: "OK" (any case) is Result_OK, anything else Result_Fail. */
    public void setResultStatus(String status) {
        this.resultStatus = "OK".equalsIgnoreCase(status) ? Result.Result_OK : Result.Result_Fail;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
