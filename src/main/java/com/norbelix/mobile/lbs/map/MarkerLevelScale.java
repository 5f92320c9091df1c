/*
 * An ordered list of level and scale segments read back by index in insertion order, with no
 * sorting or duplicate check. getKey and getValue throw IndexOutOfBoundsException for an index
 * outside 0 to getSize()-1.
 */
package com.norbelix.mobile.lbs.map;

import java.util.ArrayList;

public class MarkerLevelScale {
    private ArrayList<MarkerLevelScaleSeg> arrLevelScale = new ArrayList<MarkerLevelScaleSeg>();

    public void clear() {
        arrLevelScale.clear();
    }

    public void addLevelScaleSeg(MarkerLevelScaleSeg seg) {
        arrLevelScale.add(seg);
    }

    public int getSize() {
        return arrLevelScale.size();
    }

    public int getKey(int idx) {
        MarkerLevelScaleSeg seg = arrLevelScale.get(idx);
        return seg.level;
    }

    public float getValue(int idx) {
        MarkerLevelScaleSeg seg = arrLevelScale.get(idx);
        return seg.scale;
    }
}
