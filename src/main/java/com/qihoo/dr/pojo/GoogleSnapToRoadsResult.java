/*
 * Holds the outcome of a Google snap-to-roads request: an error code and message plus a list of
 * points, each with a location and its original index.
 */
package com.qihoo.dr.pojo;

import java.util.ArrayList;

/**
 * Google snap-to-roads API 结果信息
 */
public class GoogleSnapToRoadsResult extends BaseResponse {
    public int errorCode;
    public String errorMsg;
    public ArrayList<Point> result;

    public static class Point {
        public Location location;
        public int originalIndex = -1;
    }

    public static class Location {
        public double latitude = 1000;
        public double longitude = 1000;
    }
}
