/*
 * Converts a location's WGS84 coordinates to GCJ02 through a native routine. The static block
 * loads the native library when the class is first used. It first asks another class, through
 * reflection, for a library directory and loads the .so from there, and otherwise falls back to
 * the system library path. Load failures are only logged, so projectToGcj02 reports them by
 * returning false.
 */
package com.norbelix.mobile.lbs.location;

import com.norbelix.mobile.lbs.location.accesspoint.Util;

import java.lang.reflect.Method;

class InnLooperThread {

    private static String libName = "qhapplocation";
    private static boolean loaded = false;

    static {
        // Stays null if the reflective lookup fails in any way, which selects System.loadLibrary
        // below.
        String path = null;
        try {
            Class<?> clazz = Class
                    .forName("com.norbelix.mobile.lbs.appfactory.QHStorageUtil");
            Method m = clazz.getDeclaredMethod("getLibPath");
            if (null != m) {
                path = (String) m.invoke(null);
            }

        } catch (Exception e) {
        }

        try {

            if (path != null && path.length() > 0) {
                System.load(path + "/lib" + libName + ".so");
            } else {
                System.loadLibrary(libName);
            }

        } catch (Throwable t) {
            t.printStackTrace();
            Util.d("LoadLibraryError:" + t.getMessage());
        }

        loaded = true;

    }

    private native static boolean nativeProjectWgs84ToGcj02(double out[]);

    static boolean projectToGcj02(QHLocation location) {

        try {
            // The native call reads and writes this array; on success, indices 2 and 3 are read
            // back as the converted longitude and latitude.
            double[] out = new double[4];
            out[0] = location.getLongitude();
            out[1] = location.getLatitude();
            out[2] = location.getLongitude();
            out[3] = location.getLatitude();
            boolean result = nativeProjectWgs84ToGcj02(out);
            if (result) {
                double longitude = out[2];
                double latitude = out[3];
                location.setLatitude(latitude);
                location.setLongitude(longitude);
                location.setCoorType("GCJ02");
            }
            return result;
        } catch (Throwable t) {
            Util.d(t.getMessage());
            return false;
        }
    }

}
