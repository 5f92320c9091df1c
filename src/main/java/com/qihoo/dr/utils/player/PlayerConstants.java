/*
 * A single shared array of names; it stays null until assigned.
 */
package com.qihoo.dr.utils.player;

public class PlayerConstants {
    public static String[] names;
}
