/*
 * Carries an e-dog serial, version and type, and derives an OTA id string from the type.
 */
package com.qihoo.dr.pojo;

import android.text.TextUtils;

public class EDogInfo {
    public String sn;
    public String edogVer;
    public String edogType;

    @Override
    public String toString() {
        return "EDogInfo{" +
                "edogVer='" + edogVer + '\'' +
                ", sn='" + sn + '\'' +
                ", edogType='" + edogType + '\'' +
                '}';
    }

    public String getOtaId() {
        return getOtaId(edogType);
    }

    /**
     * A null or empty type gives just "EDOG"; otherwise the result is "EDOG-" followed by the
     * type, for example type "X2" gives "EDOG-X2".
     */
    public static String getOtaId(String edogType) {
        if (TextUtils.isEmpty(edogType)) {
            return "EDOG";
        }
        StringBuilder otaId = new StringBuilder();
        otaId.append("EDOG").append("-").append(edogType);

        return otaId.toString();
    }
}
