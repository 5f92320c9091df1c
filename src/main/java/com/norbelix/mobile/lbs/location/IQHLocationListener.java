package com.norbelix.mobile.lbs.location;

import android.os.Bundle;

/**
 * Receives the results of QHLocationManager requests, on the looper given with the request.
 */
public interface IQHLocationListener {
    void onReceiveLocation(QHLocation location);

    void onLocationError(int errorCode);

    void onStatusChanged(String provider, int status, Bundle extras);
}
