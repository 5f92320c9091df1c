package com.qihoo.dr.utils.pojo.JavaBean;

/**
 * State of the camera's SIM card as the IoT server reports it.
 */
public class SimStatus {
    /** status values */
    public static final int STATUS_NOT_ACTIVATED = 0;

    public int errorCode = -1;
    public Result result;

    public static class Result {
        public int status = -1;
        /** "ecar" for cards of the e-car partner, which come with the VIP privilege page. */
        public String carrier;

        public boolean isECar() {
            return "ecar".equalsIgnoreCase(carrier);
        }
    }

    public static boolean isNeedActivate(int status) {
        return status == STATUS_NOT_ACTIVATED;
    }
}
