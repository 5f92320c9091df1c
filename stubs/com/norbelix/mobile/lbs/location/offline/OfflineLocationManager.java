package com.norbelix.mobile.lbs.location.offline;

import android.content.Context;

import com.norbelix.mobile.lbs.location.OfflineLocation;

/**
 * Stand-in for the location SDK's offline location engine (a local cell/Wi-Fi position store,
 * not part of the project). A plain stand-in: it keeps nothing and finds nothing, so every
 * location comes from GPS or the network service.
 */
public class OfflineLocationManager extends OfflineLocation {

    public OfflineLocationManager(Context context) {
    }
}
