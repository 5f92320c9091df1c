package com.norbelix.mobile.lbs.map;

/**
 * One segment of a MarkerLevelScale: from this map level on, markers are drawn at this scale.
 */
public class MarkerLevelScaleSeg {
    public int level;
    public float scale;

    public MarkerLevelScaleSeg(int level, float scale) {
        this.level = level;
        this.scale = scale;
    }
}
