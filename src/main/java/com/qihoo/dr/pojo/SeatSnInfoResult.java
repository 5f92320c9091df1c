/*
 * Holds a single public hardware string with no behavior.
 */
package com.qihoo.dr.pojo;

@SuppressWarnings("WeakerAccess")
public class SeatSnInfoResult {
    public String hardware;

}
