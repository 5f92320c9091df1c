/*
 * Holds a plate number read from a driving permit; isValid accepts the record only when plateNo is
 * neither null nor empty.
 */
package com.qihoo.dr.pojo.etc;

import android.text.TextUtils;

public class DrvingPermitDuptyInfo {

    public String plateNo;

    public boolean isValid() {
        return !TextUtils.isEmpty(plateNo);
    }

    @Override
    public String toString() {
        return "DrvingPermitDuptyInfo{" +
                "plateNo='" + plateNo + '\'' +
                '}';
    }
}
