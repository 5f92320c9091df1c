/*
 * Connects the platform GPS provider to one LocationTask. openGps registers this object for GPS
 * fixes on the supplied looper, and also for satellite status events when the option asks for
 * them. Each fix is passed to the task together with satelliteCount, which the status callback
 * refreshes at most once every 10 seconds. close unregisters both listeners and clears the opened
 * flag, so a later openGps registers again. Provider status changes are logged and forwarded to
 * the task's listener, while enable and disable events are only logged.
 */
package com.norbelix.mobile.lbs.location;

import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.norbelix.mobile.lbs.location.accesspoint.Util;

import java.util.Iterator;

final class GpsMonitor implements GpsStatus.Listener, LocationListener {

    /**
     * Looper whose thread runs every callback of this object, so onLocationChanged and
     * onGpsStatusChanged never run at the same time on it.
     */
    private Looper looper;

    /**
     * Makes openGps a no-op until close resets it, so repeated opens do not register the listeners
     * again.
     */
    private boolean opened = false;

    /**
     * Reused across status reads so the platform fills in this object instead of allocating a new
     * one each time; lastGpsStatusTime holds the elapsedRealtime of the last read, for throttling.
     */
    private GpsStatus gpsStatus;
    private long lastGpsStatusTime;

    /**
     * Satellites used in the last fix, read in onGpsStatusChanged; stays 0 when satellite status
     * is not enabled in the option.
     */
    private int satelliteCount = 0;

    private LocationTask request;

    private LocationManager locationManager;

    GpsMonitor(LocationTask request, Looper looper, QHLocationManager locationManager) {

        this.request = request;
        // Takes the platform LocationManager held by the shared QHLocationManager, not the wrapper
        // itself.
        this.locationManager = locationManager.locationManager;
        this.looper = looper;

    }

    public final void openGps() {
        try {
            if (opened) {
                return;
            }

            opened = true;
            // The interval is used as the minimum time in milliseconds and minDistance as metres
            // between updates.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    request.option.getInterval(),
                    request.option.getMinDistance(),
                    this,
                    looper);

            // Without this listener satelliteCount is never updated, so every fix reports 0
            // satellites.
            if (request.option.isGpsSatellitesEnable()) {
                locationManager.addGpsStatusListener(this);
            }
            Util.d("GpsMonitor openGps");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public final void onLocationChanged(Location location) {

        try {
            if (Util.isDebug) {
                Util.d("onGpsLocationChanged:" + location);
            }
            // The count passed here can be up to 10 seconds older than the fix, because of the
            // throttle below.
            request.onGpsLocation(location, satelliteCount);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public final void close() {
        try {
            this.opened = false;
            locationManager.removeUpdates(this);
            locationManager.removeGpsStatusListener(this);
            Util.d("GpsMonitor close");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public final void onProviderDisabled(String provider) {
        if (Util.isDebug) {
            Util.d("onProviderDisabled:" + provider);
        }

    }

    @Override
    public final void onProviderEnabled(String provider) {
        if (Util.isDebug) {
            Util.d("onProviderEnabled:" + provider);
        }

    }

    @Override
    public final void onStatusChanged(String provider, int state, Bundle extras) {

        try {
            switch (state) {
                case LocationProvider.AVAILABLE:
                    if (Util.isDebug) {
                        Util.d("onStatusChanged--" + provider + "状态为可见状态");
                    }

                    break;
                case LocationProvider.OUT_OF_SERVICE:
                    if (Util.isDebug) {
                        Util.d("onStatusChanged--" + provider + "状态为服务区外状态");
                    }

                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    if (Util.isDebug) {
                        Util.d("onStatusChanged--" + provider + "状态为暂停服务状态");
                    }

                    break;
            }

            // Every state, including ones not matched above, reaches the task's listener after
            // logging.
            request.listener.onStatusChanged(provider, state, extras);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public final void onGpsStatusChanged(int event) {

        try {
            switch (event) {
                case GpsStatus.GPS_EVENT_STARTED:
                    Util.d("GPS_EVENT_STARTED");
                    break;
                case GpsStatus.GPS_EVENT_STOPPED:
                    Util.d("GPS_EVENT_STOPPED");
                    break;
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    Util.d("GPS_EVENT_FIRST_FIX");
                    break;
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    long now = SystemClock.elapsedRealtime();
                    // Throttle: if the last read was at 20000 ms, an event at 25000 ms is skipped
                    // and one at 30001 ms reads the status again.
                    if (now - lastGpsStatusTime > 10000) {
                        lastGpsStatusTime = now;
                        if (gpsStatus == null) {
                            gpsStatus = locationManager.getGpsStatus(null);
                        } else {
                            locationManager.getGpsStatus(gpsStatus);
                        }
                        int maxSatellites = gpsStatus.getMaxSatellites();
                        Iterator<GpsSatellite> iters = gpsStatus.getSatellites()
                                .iterator();
                        int used = 0;
                        // Counts only satellites flagged as used in the fix; the loop also ends
                        // once the count passes the reported maximum.
                        while (iters.hasNext() && used <= maxSatellites) {
                            GpsSatellite sat = iters.next();

                            if (sat.usedInFix()) {
                                used++;
                            }
                        }

                        satelliteCount = used;

                        Util.d("GpsSatelliteStatusChanged:" + used);
                    }

                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
