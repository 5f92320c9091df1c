package com.qihoo.dr.utils.pojo.JavaBean;

import java.io.Serializable;

/**
 * The update server's answer to "is there newer firmware for this device". errorCode 0 and
 * result.hasNew 1 mean there is.
 */
public class OtaCheckFwNewResult implements Serializable {
    public int errorCode = -1;
    public Result result;

    public static class Result implements Serializable {
        public int hasNew;
        public String version;
        public String versionCode;
        public String downUrl;
        public String md5;
        public String description;
        /** Package size as the server sends it, in bytes. */
        public String size;
        public long binSize;
        public String model;
        public String snCustom;
        public String publishTime;
        public int projectIdCustom;

        /** binSize from the server's size text; 0 when it is not a number. */
        public void genBinSize() {
            try {
                binSize = Long.parseLong(size == null ? "" : size.trim());
            } catch (NumberFormatException e) {
                binSize = 0;
            }
        }

        /** versionCode from version, from its first digit on: "V1.0.12" gives "1.0.12". */
        public void genVersionCode() {
            if (version == null) {
                return;
            }
            for (int i = 0; i < version.length(); i++) {
                if (Character.isDigit(version.charAt(i))) {
                    versionCode = version.substring(i);
                    return;
                }
            }
        }
    }
}
