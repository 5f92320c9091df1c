/*
 * An immutable holder for the location display mode, the direction flag and an optional custom
 * marker. The one-argument constructor enables direction and leaves customMarker null.
 */
package com.norbelix.mobile.lbs.map;

public class MyLocationConfiguration {

    public enum LocationMode {
        NORMAL,
        COMPASS,
        FOLLOWING
    }

    public final LocationMode locationMode;
    public final boolean enableDirection; //是否启用方向
    public final BitmapDescriptor customMarker;

    public MyLocationConfiguration(LocationMode locationMode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.locationMode = locationMode;
        this.enableDirection = enableDirection;
        this.customMarker = customMarker;
    }

    public MyLocationConfiguration(LocationMode locationMode) {
        this.locationMode = locationMode;
        this.enableDirection = true;
        this.customMarker = null;
    }

}
