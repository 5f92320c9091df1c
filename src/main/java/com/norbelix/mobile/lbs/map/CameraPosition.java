/*
 * Holds camera state in public fields: target latitude and longitude, overlook, rotate and zoom.
 * The constructor is private, and Builder.build writes into one static shared instance and returns
 * it. So every built position is the same object, and each build overwrites what earlier callers
 * hold.
 */
package com.norbelix.mobile.lbs.map;

import com.norbelix.mobile.lbs.model.LatLng;

public class CameraPosition {
    private CameraPosition() {

    }

    public static class Builder {
        /**
         * Fields start at 0 with a null target. build needs a target, since set reads its latitude
         * and longitude and throws NullPointerException on null.
         */
        LatLng target;
        float zoom;
        float overlook;
        float rotate;
        CameraPosition previous;

        public Builder() {

        }

        public Builder(CameraPosition previous) {
            this.previous = previous;
        }

        public Builder rotate(float rotate) {
            this.rotate = rotate;
            return this;
        }

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder overlook(float overlook) {
            this.overlook = overlook;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public CameraPosition build() {
            sharedInstance.set(overlook, rotate, target, zoom);
            return sharedInstance;
        }

    }

    static CameraPosition sharedInstance = new CameraPosition();

    private void set(float _overlook, float _rotate, LatLng target, float _zoom) {
        this.targetLat = target.latitude;
        this.targetLng = target.longitude;
        overlook = _overlook;
        rotate = _rotate;
        zoom = _zoom;
    }

    /**
     * These fields are public and mutable, so any holder of the shared instance can change what
     * every other holder reads.
     */
    public double targetLat;
    public double targetLng;
    public float overlook;
    public float rotate;
    public float zoom;

    /**
     * @return Geographical location that the camera is pointing at.
     */
    @Deprecated
    public LatLng target() {
        // An infinite latitude or longitude yields null instead of a LatLng.
        if ((Double.isInfinite(targetLat)) || (Double.isInfinite(targetLng))) {
            return null;
        }
        return LatLng.make(targetLat, targetLng);
    }

    @Override
    public String toString() {
        return "CameraPosition [overlook=" + overlook + ", rotate=" + rotate
                + ", target=[" + targetLat + "," + targetLng + "], zoom=" + zoom
                + "]";
    }
}
