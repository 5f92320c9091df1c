/*
 * Holds the plate number and owner name read from a driving permit.
 */
package com.qihoo.dr.pojo.etc;

import android.text.TextUtils;

public class DrvingPermitInfo {
    public String plateNo;
    public String ownerName;

    /**
     * Only plateNo is checked, so a record with a null or empty ownerName still counts as valid,
     * while a null or empty plateNo fails.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(plateNo);
    }

    @Override
    public String toString() {
        return "DrvingPermitInfo{" +
                "plateNo='" + plateNo + '\'' +
                ", ownerName='" + ownerName + '\'' +
                '}';
    }
}
