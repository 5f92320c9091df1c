/*
 * Wraps a location manager from an external location library so that positions reach the caller as
 * GPSInfo. init configures the manager with the given mode, defaulting to high accuracy, turns GPS
 * on and sets an interval of -1. requestLocation registers one listener at a time on the main
 * looper, and stopLocation and destroy tear it down. Error and status callbacks are only logged,
 * so a caller waiting on LocationCallback hears nothing when locating fails.
 */
package com.qihoo.dr.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.qihoo.dr.pojo.GPSInfo;
import com.norbelix.mobile.lbs.location.IQHLocationListener;
import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.location.QHLocationClientOption;
import com.norbelix.mobile.lbs.location.QHLocationManager;

public class LocationHelper {

    /**
     * Receives the longitude, latitude and city copied from each non-null location.
     */
    public interface LocationCallback {
        public void onLocated(GPSInfo gps);
    }

    private QHLocationManager locationManager = null;
    private QHLocationClientOption locationOption;
    private IQHLocationListener locationListener;

    public LocationHelper(Context context) {
        init(context, null);
    }

    public LocationHelper(Context context, QHLocationClientOption.LocationMode locationMode) {
        init(context, locationMode);
    }


    public void init(Context context, QHLocationClientOption.LocationMode locationMode) {
        if (locationMode == null) {
            locationMode = QHLocationClientOption.LocationMode.Hight_Accuracy;
        }

        locationManager = QHLocationManager.makeInstance(context);
        locationOption = new QHLocationClientOption();
        // The value -1 is passed straight to the library, which defines its meaning.
        locationOption.setInterval(-1);
        locationOption.setLocationMode(locationMode);
        locationOption.setOpenGps(true);
    }


    public void requestLocation(final LocationCallback callback) {
        // Only one listener is kept. A new request removes the previous listener first, so its
        // updates stop.
        if (locationListener != null) {
            stopLocation();
        }

        locationListener = new IQHLocationListener() {
            @Override
            public void onReceiveLocation(QHLocation qhLocation) {
                AppLog.warn("LocationHelper", "onReceiveLocation qhLocation = " + qhLocation);
                // Null locations are dropped without calling back.
                if (qhLocation == null) {
                    return;
                }
                if (callback != null) {
                    GPSInfo gps = new GPSInfo();
                    gps.geoLng = qhLocation.getLongitude();
                    gps.geoLat = qhLocation.getLatitude();
                    gps.city = qhLocation.getCity();
                    callback.onLocated(gps);
                }
            }

            @Override
            public void onLocationError(int i) {
                AppLog.warn("LocationHelper", "onLocationError i = " + i);
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {
                AppLog.warn("LocationHelper", "onStatusChanged s = " + s + " i = " + i + " bundle = " + bundle);
            }
        };

        // Listener callbacks are delivered on the main looper.
        locationManager.requestLocationUpdates(locationOption, locationListener, Looper.getMainLooper());
    }

    /**
     * Clearing the listener lets a later requestLocation skip the removal step.
     */
    public void stopLocation() {
        locationManager.removeUpdates(locationListener);
        locationListener = null;
    }

    public void destroy() {
        locationManager.destroy();
    }

}
