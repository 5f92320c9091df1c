/*
 * Immutable latitude/longitude pair in degrees; make is a shortcut for the constructor.
 */
package com.norbelix.mobile.lbs.model;

/**
 * A geographic point, latitude and longitude in degrees.
 */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public static LatLng make(double latitude, double longitude) {
        return new LatLng(latitude, longitude);
    }

    @Override
    public String toString() {
        // Example: make(39.9, 116.4) prints "lat/lng: (39.9,116.4)".
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
