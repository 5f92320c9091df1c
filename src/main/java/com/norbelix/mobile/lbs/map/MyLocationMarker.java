/*
 * Holds the state of a current-position marker as plain fields: coordinates, an accuracy radius, a
 * heading, a compass mode, two bitmap images and several display flags. Callers either fill eight
 * of them at once through set or change them one by one through the setters, and read them back
 * through the getters. Nothing here draws or validates a value. No constructor code changes the
 * inherited Overlay fields such as zIndex, so they keep their defaults.
 */
package com.norbelix.mobile.lbs.map;

public class MyLocationMarker extends Overlay {
    private double posLat;

    private double posLng;

    /**
     * Accuracy radius, 2000 until set or setRadius replaces it; the showAccuracyCircle flag is
     * separate and does not change this value.
     */
    private float radius = 2000f;

    private float azimuth = 0f;

    private int compassMode = 0;

    private BitmapDescriptor northImage;

    private BitmapDescriptor carImage;

    private boolean enableDirection;

    /**
     * Starts true and is set true again only by setNorthImage and setCarImage; no code in this
     * class clears it.
     */
    boolean imageChanged = true;

    /**
     * Target point for the guide line, written only together with isShowGuideLine by setGuideLine;
     * both coordinates are 0 until then.
     */
    private double targetLat = 0, targetLng = 0;

    private boolean isShowGuideLine = false;

    private boolean showArrow = true;

    private boolean showNorth = false;

    private boolean showAccuracyCircle = true;

    public MyLocationMarker() {
    }

    /**
     * Overwrites position, radius, azimuth, compass mode, both images and the direction flag in
     * one call; the guide line and the three show flags are left untouched.
     */
    public void set(double posLat, double posLng, float radius,
            float azimuth, int compassMode, BitmapDescriptor northImage,
            BitmapDescriptor carImage, boolean enableDirection) {
        this.posLat = posLat;
        this.posLng = posLng;
        this.radius = radius;
        this.azimuth = azimuth;
        this.compassMode = compassMode;
        this.northImage = northImage;
        this.carImage = carImage;
        this.enableDirection = enableDirection;
    }

    public double getPosLat() {
        return posLat;
    }

    public double getPosLng() {
        return posLng;
    }

    public float getRadius() {
        return radius;
    }

    public float getAzimuth() {
        return azimuth;
    }

    public int getCompassMode() {
        return compassMode;
    }

    public boolean isEnableDirection() {
        return enableDirection;
    }

    public BitmapDescriptor getNorthImage() {
        return northImage;
    }

    public BitmapDescriptor getCarImage() {
        return carImage;
    }

    public void setPosition(double lat, double lng) {
        this.posLat = lat;
        this.posLng = lng;
    }

    public void setGuideLine(boolean isShowGuideLine, double targetLat, double targetLng) {
        this.isShowGuideLine = isShowGuideLine;
        this.targetLat = targetLat;
        this.targetLng = targetLng;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setAzimuth(float azimuth) {
        this.azimuth = azimuth;
    }

    public void setCompassMode(int compassMode) {
        this.compassMode = compassMode;
    }

    public void setNorthImage(BitmapDescriptor northImage) {
        this.northImage = northImage;
        imageChanged = true;
    }

    public void setCarImage(BitmapDescriptor carImage) {
        this.carImage = carImage;
        imageChanged = true;
    }

    public void setEnableDirection(boolean enableDirection) {
        this.enableDirection = enableDirection;
    }

    public boolean isShowArrow() {
        return showArrow;
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }

    public boolean isShowNorth() {
        return showNorth;
    }

    public void setShowNorth(boolean showNorth) {
        this.showNorth = showNorth;
    }

    public boolean isShowAccuracyCircle() {
        return showAccuracyCircle;
    }

    public void setShowAccuracyCircle(boolean showAccuracyCircle) {
        this.showAccuracyCircle = showAccuracyCircle;
    }

}
