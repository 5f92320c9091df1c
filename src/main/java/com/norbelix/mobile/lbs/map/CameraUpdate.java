package com.norbelix.mobile.lbs.map;

import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;

/**
 * A camera move made by CameraUpdateFactory and applied by MapCtrl.animateCamera. Unset parts are
 * null, or -1 for the zoom values.
 */
public final class CameraUpdate {
    LatLng position;
    LatLngBounds latlngbounds;
    Integer offsetX;
    Integer offsetY;
    float zoomDelta = -1.0F;
    float zoomTo = -1.0F;

    CameraUpdate() {
    }
}
