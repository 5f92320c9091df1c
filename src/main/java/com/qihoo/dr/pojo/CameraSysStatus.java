/*
 * Adds two public string fields to the inherited error-response state, and its toString prints
 * both quoted before appending the superclass's own text.
 */
package com.qihoo.dr.pojo;

public class CameraSysStatus extends ErrorResponse {


    public String battery;
    public String gps_positioning;

    @Override
    public String toString() {
        return "CameraSysStatus{" +
                "battery='" + battery + '\'' +
                ", gps_positioning='" + gps_positioning + '\'' +
                "} " + super.toString();
    }
}
