package com.norbelix.mobile.lbs.map;

import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;

public class CameraUpdateFactory {

    /**
     * Returns a CameraUpdate that centers the map at the specified geographic location (defined as a latitude/longitude position).
     *
     * @param latLng - A latitude and longitude object specifying the geographic center of the map.
     */
    static public CameraUpdate newLatLng(LatLng latLng) {
        // A null location yields null, not an update, so callers must check before applying the
        // result.
        if (latLng == null) return null;
        CameraUpdate cu = new CameraUpdate();
        cu.position = latLng;
        return cu;
    }

    /**
     * Returns a CameraUpdate that fits the map to the specified geographical bounds.
     *
     * @param bounds - A latitude/longitude bounds object specifying the northeast and southwest coordinates of the bounds.
     */
    static public CameraUpdate newLatLngBounds(LatLngBounds bounds) {
        // A null bounds likewise yields null.
        if (bounds == null) return null;
        CameraUpdate cu = new CameraUpdate();
        cu.latlngbounds = bounds;
        return cu;
    }

    /**
     * Returns a CameraUpdate that centers the map at a specified geographic location (defined as a latitude/longitude position) and changes the zoom level.
     *
     * @param latLng - A latitude and longitude object specifying the geographic center of the map.
     * @param zoom   - The new zoom level.
     */
    static public CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        CameraUpdate cu = new CameraUpdate();
        // A null latLng yields null. zoom is stored without any range check.
        if (latLng == null) return null;
        cu.position = latLng;
        cu.zoomTo = zoom;
        return cu;
    }

    /**
     * Returns a CameraUpdate that shifts the map by the given amount, in screen pixels.
     *
     * @param dx - Horizontal offset in pixels.
     * @param dy - Vertical offset in pixels.
     */
    static public CameraUpdate scrollBy(int dx, int dy) {
        // Offsets are stored as given; no range check is done.
        CameraUpdate cu = new CameraUpdate();
        cu.offsetX = dx;
        cu.offsetY = dy;
        return cu;
    }

    /**
     * Returns a CameraUpdate that zooms in on the map.
     */
    static public CameraUpdate zoomIn() {
        CameraUpdate cu = new CameraUpdate();
        // Only zoomDelta is set here. zoomOut stores 0.5, the reciprocal of this 2.0.
        cu.zoomDelta = 2.0f;
        return cu;
    }

    /**
     * Returns a CameraUpdate that zooms out on the map.
     */
    static public CameraUpdate zoomOut() {
        CameraUpdate cu = new CameraUpdate();
        cu.zoomDelta = 0.5f;
        return cu;
    }

    /**
     * Returns a CameraUpdate that replaces the current zoom level of the map.
     *
     * @param zoom - The new zoom level. Larger values show the area in greater detail.
     */
    static public CameraUpdate zoomTo(float zoom) {
        CameraUpdate cu = new CameraUpdate();
        // The value is stored as given, with no clamping.
        cu.zoomTo = zoom;
        return cu;
    }

}
