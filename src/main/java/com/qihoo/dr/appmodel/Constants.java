/*
 * Holds the outer H5 host as a mutable static.
 */
package com.qihoo.dr.appmodel;

public class Constants {

    /**
     * 外层H5域名
     */
    public static String mShareH5Host;

}
