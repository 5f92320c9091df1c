/*
 * Global debug switch, copied once into Logger2 when that class loads.
 */
package com.qihoo.dr.appcommon;

public class Config {

    /**
     * Debug模式
     */
    public static boolean debug;

}
