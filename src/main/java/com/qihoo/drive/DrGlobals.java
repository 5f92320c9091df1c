package com.qihoo.drive;

/**
 * This phone as the camera sees it.
 */
public class DrGlobals {
    public static final AppConfig2.M2Holder device = AppConfig2.m2Holder;
}
