/*
 * Plain holder for a place whose coordinates are kept as the text they were given; two getters
 * join them in either order for callers that expect one order or the other.
 */
package com.qihoo.dr.pojo;

/**
 * A place: latitude and longitude as text, and its address.
 */
public class Loc {
    private String lat;
    private String lng;
    private String address;

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /** "lat,lng" */
    public String getStringLatLng() {
        // Plain concatenation with no checks: lat "39.9" and lng "116.4" give "39.9,116.4", and a
        // null part prints as "null".
        return lat + "," + lng;
    }

    /** "lng,lat" */
    public String getStringLngLat() {
        return lng + "," + lat;
    }
}
