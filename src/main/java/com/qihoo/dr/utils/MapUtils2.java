/*
 * Reads map coordinates from screen points and reverse-geocodes a coordinate into an address.
 * reverseGeocode builds a ReverseGeocodeThread, hands it the coordinate and callback, and starts
 * it. The thread runs the blocking geocoder lookup, then posts a Runnable to the main looper, so
 * GPSInfo results and no-result notices reach the GeoCallback on the UI thread. getMapCenter feeds
 * the view's middle pixel to getLatLngAtScreen, which returns null on any failure.
 */
package com.qihoo.dr.utils;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.dr.pojo.GPSInfo;
import com.norbelix.mobile.lbs.geocoder.Geocoder;
import com.norbelix.mobile.lbs.map.MapView;
import com.norbelix.mobile.lbs.model.LatLng;

import java.util.List;

public class MapUtils2 {
    /**
     * One-shot worker: the coordinate and callback must be set before start(), since run reads
     * them once and a Thread can be started only once.
     */
    public static class ReverseGeocodeThread extends Thread {
        /**
         * Bound to the main looper, so every callback post runs on the UI thread whichever thread
         * built this object.
         */
        private Handler mainHandler = new Handler(Looper.getMainLooper());
        private boolean cancelled;
        private Context context;
        private LatLng latLng;
        private GeoCallback callback;

        public ReverseGeocodeThread(Context context) {
            this.context = context;
        }

        public void setLatLng(LatLng latLng) {
            this.latLng = latLng;
        }

        public void setCallback(GeoCallback callback) {
            this.callback = callback;
        }

        @Override
        public synchronized void start() {
            super.start();
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }

            AppLog.warn("QihuMapUtils", "GeoThread latLng = " + latLng);

            // A null coordinate ends the thread without calling the callback at all, so the caller
            // hears nothing back.
            if (latLng == null) {
                return;
            }

            final double longitude = latLng.longitude;
            final double latitude = latLng.latitude;

            Geocoder geocoder = new Geocoder(context);
            try {
                // Blocking lookup of up to 10 candidates; only the first result is used below, and
                // a null or empty list leads to onNoResult.
                final List results = geocoder.getFromLocation(latitude, longitude, 10);
                if (cancelled) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (results != null && results.size() > 0) {
                                if (cancelled) {
                                    return;
                                }
                                // Each element is cast to Geocoder.QHAddress; any exception while
                                // reading the first address is caught below and reported as
                                // onNoResult.
                                String formatedAddress = ((Geocoder.QHAddress) results.get(0)).getFormatedAddress();
                                GPSInfo loc = new GPSInfo();
                                loc.geoLat = ((Geocoder.QHAddress) results.get(0)).getLatitude();
                                loc.geoLng = ((Geocoder.QHAddress) results.get(0)).getLongitude();
                                loc.city = ((Geocoder.QHAddress) results.get(0)).getCityName();

                                loc.addr = formatedAddress;

                                AppLog.warn("QihuMapUtils", "GeoThread loc = " + loc);

                                if (callback != null) {
                                    callback.onResult(loc);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onNoResult();
                                }
                            }
                        } catch (Throwable tx) {
                            AppLog.warnWithTrace("QihuMapUtils", "GeoThread", tx);
                            if (callback != null) {
                                callback.onNoResult();
                            }
                        }
                    }
                });
            } catch (Throwable tx) {
                // When the lookup itself throws, onNoResult is also posted to the main thread.
                AppLog.warnWithTrace("QihuMapUtils", "GeoThread", tx);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onNoResult();
                        }
                    }
                });
            }
        }
    }

    public interface GeoCallback {
        void onResult(GPSInfo loc);
        void onNoResult();
    }

    public static LatLng getMapCenter(MapView view) {
        if (view == null) {
            return null;
        }
        // Integer halves of the view size: a 1080x1920 view gives the point (540, 960), and a view
        // not yet laid out gives (0, 0).
        int x = view.getWidth() / 2;
        int y = view.getHeight() / 2;
        return getLatLngAtScreen(view, x, y);
    }

    public static LatLng getLatLngAtScreen(MapView view, int x, int y) {
        LatLng latLng = null;
        try {
            Point pt = new Point(x, y);
            // Any failure in the map, projection or conversion is logged and yields null, so
            // callers must handle null.
            latLng = view.getMap().getProjection().fromScreenLocation(pt);
        } catch (Throwable tx) {
            AppLog.warnWithTrace("QihuMapUtils", "getMapCenterLatLng", tx);
        }
        return latLng;
    }

    public static void reverseGeocode(Context context, LatLng latLng, GeoCallback geo) {
        // A new thread per call; the fields set before start() are visible in run because
        // Thread.start happens-before the thread's actions.
        ReverseGeocodeThread th = new ReverseGeocodeThread(context);
        th.setLatLng(latLng);
        th.setCallback(geo);
        th.start();
    }
}
