package com.norbelix.mobile.lbs.map;

/**
 * The longitude/latitude range the screen shows, filled by the engine.
 */
public class MapRectPoint {
    static MapRectPoint sharedInstance = new MapRectPoint();

    public double minLng;
    public double minLat;
    public double maxLng;
    public double maxLat;

    /**
     * The camera's shift from the screen center, as fractions of the view size.
     */
    public static class MapCameraOffset {
        public float left;
        public float top;
    }
}
