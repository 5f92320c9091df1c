package com.qihoo.dr.community.pojo.JavaBean;

/**
 * A reply of the newer interface that tells success by its return code: 0 is success, and
 * errmsg says what went wrong otherwise.
 */
public class ServerResult extends BaseResponseNew {

    public boolean isSuccess() {
        return retcode == 0;
    }

    public String getMessage() {
        return errmsg;
    }
}
