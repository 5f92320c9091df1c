/*
 * Carries vehicle details as public @RequestParam string fields, and defines the plate-colour
 * codes as string constants.
 */
package com.qihoo.dr.pojo.etc;

import com.qihoo.dr.pojo.RequestParam;

public class UpdateVehicleParams {

    /**
     * The codes are strings, not numbers, so plateColor must be compared with equals; the values
     * cover "0" to "5" but are not declared in that order.
     */
    public static final String PLATE_COLOR_BLACK = "2"; //黑色
    public static final String PLATE_COLOR_BULE = "0";
    public static final String PLATE_COLOR_WHITE = "3";
    public static final String PLATE_COLOR_YELLOW = "1";
    public static final String PLATE_COLOR_GREEN_WHITE = "4";
    public static final String PLATE_COLOR_GREEN_YELLOW = "5";

    @RequestParam
    public String partner;

    @RequestParam
    public String plateNumber;

    @RequestParam
    public String ownerName;

    @RequestParam
    public String plateColor;

    @RequestParam
    public String carMainPhoto;

    @RequestParam
    public String carBackupPhoto;

    /**
     * Only plate number, owner name and plate colour are printed; partner and both photo fields
     * are left out.
     */
    @Override
    public String toString() {
        return "UpdateVehicleParams{" +
                "plateNumber='" + plateNumber + '\'' +
                ", ownerName='" + ownerName + '\'' +
                ", plateColor='" + plateColor + '\'' +
                '}';
    }
}
