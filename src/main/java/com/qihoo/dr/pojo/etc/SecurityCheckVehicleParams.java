/*
 * Request fields for a vehicle security check by plate number, owner name, plate color and
 * partner; no field has a default, so the caller sets all four.
 */
package com.qihoo.dr.pojo.etc;

import com.qihoo.dr.pojo.RequestParam;

public class SecurityCheckVehicleParams {
    @RequestParam
    public String plateNumber;
    @RequestParam
    public String ownerName;
    @RequestParam
    public String plateColor;
    // 合作方编号
    @RequestParam
    public String partner;

    @Override
    public String toString() {
        return "SecurityCheckVehicleParams{" +
                "plateNumber='" + plateNumber + '\'' +
                ", ownerName='" + ownerName + '\'' +
                ", plateColor='" + plateColor + '\'' +
                ", partner='" + partner + '\'' +
                '}';
    }
}
