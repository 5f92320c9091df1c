/* Stand-in for the Google Maps Android SDK (play-services-maps), which the local driving track
 * screen draws its path and markers on. It keeps what is drawn and renders no map tiles. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }
}
