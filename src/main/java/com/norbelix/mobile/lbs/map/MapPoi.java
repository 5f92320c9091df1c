package com.norbelix.mobile.lbs.map;

import com.norbelix.mobile.lbs.model.LatLng;

/**
 * A point of interest of the base map, handed to OnMapClickListener.onMapPoiClick.
 */
public class MapPoi {
    LatLng position;
    String name;
    String id;
    int dataSrc;

    public LatLng getPosition() {
        return position;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public int getDataSrc() {
        return dataSrc;
    }
}
