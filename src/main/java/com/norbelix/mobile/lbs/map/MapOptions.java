package com.norbelix.mobile.lbs.map;

/**
 * Options a MapView starts with: the camera gives the first center and zoom.
 */
public class MapOptions {
    public CameraPosition camera;
}
