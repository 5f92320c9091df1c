/*
 * Holds a single sn string, marked with @RequestParam as a request field.
 */
package com.qihoo.dr.pojo;

@SuppressWarnings("WeakerAccess")
public class SeatSnInfoParams {
    @RequestParam
    public String sn;
}
