/* Stand-in for the Google Maps Android SDK (play-services-maps), which the local driving track
 * screen draws its path and markers on. It keeps what is drawn and renders no map tiles. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    float width;
    int color;

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions startCap(Cap cap) {
        return this;
    }

    public PolylineOptions endCap(Cap cap) {
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions jointType(int jointType) {
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }
}
