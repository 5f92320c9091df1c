/*
 * Base type for offline positioning from cell and Wi-Fi identifiers. make always returns an
 * OfflineLocationManager. The base methods here do nothing, and getLocation returns false.
 */
package com.norbelix.mobile.lbs.location;

import android.content.Context;

import com.norbelix.mobile.lbs.location.offline.OfflineLocationManager;

import java.util.List;

public class OfflineLocation {

    /**
     * Factory used by QHLocationManager; callers hold the result through this base type.
     */
    static OfflineLocation make(Context context) {
        return new OfflineLocationManager(context);
    }

    public void setSotrePath(String path) {

    }

    public boolean getLocation(List<String> cellIds, List<String> wifiMacs,
                               QHLocation out, boolean needAddr) {
        return false;
    }

    public void update(List<String> cellIds, List<String> wifiMacs,
                       QHLocation location) {

    }

    public void close() {

    }

}
