package com.qihoo.dr.utils;

/** GPS coordinates in the EXIF form: degrees, minutes and seconds as rationals ("d/1,m/1,s/1000"). */
public class GpsCoordinateFormatter {

    /** The sign is dropped; the N/S or E/W reference tag carries it. */
    public static String formatDegreesToRational(double degrees) {
        double value = Math.abs(degrees);
        int d = (int) value;
        value = (value - d) * 60;
        int m = (int) value;
        long s = Math.round((value - m) * 60 * 1000);
        return d + "/1," + m + "/1," + s + "/1000";
    }
}
