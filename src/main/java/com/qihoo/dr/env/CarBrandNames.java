/*
 * Lazily builds a fixed array of four brand name strings on first call and returns that same array
 * afterwards.
 */
package com.qihoo.dr.env;

public class CarBrandNames {
    private static String[] names = null;

    public static String[] getNames() {
        if (CarBrandNames.names == null) {
            CarBrandNames.names = new String[] { "360CAR-", "360\u884c\u8f66\u8bb0\u5f55\u4eea",
                    "360\u667a\u80fd\u4e91\u955c", "360CarOS" };
        }
        return CarBrandNames.names;
    }
}
