/*
 * Reference-counted, process-wide singleton that owns the shared location machinery: a "location"
 * HandlerThread, the platform LocationManager, a HotspotManager, signature setup and an offline
 * locator. makeInstance creates or reuses the instance and adds a reference. Each destroy drops
 * one reference, and the last one stops every tracked task, the hotspot manager, the thread and
 * the offline locator, then clears the singleton. Repeating requests keep one LocationTask per
 * listener, and a new request replaces the old one. One-shot tasks are started but not tracked.
 * Tasks reach the shared state through the package-private fields and the last-location accessors.
 */
package com.norbelix.mobile.lbs.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.norbelix.mobile.lbs.location.accesspoint.HotspotManager;
import com.norbelix.mobile.lbs.location.accesspoint.LocationParam;
import com.norbelix.mobile.lbs.location.accesspoint.Util;

import java.util.HashMap;
import java.util.Map;

public class QHLocationManager {

    private static QHLocationManager instance;
    /**
     * Incremented by makeInstance and decremented by destroy; the instance shuts down when it
     * reaches 0.
     */
    private int refCount = 0;
    private final Context context;
    HandlerThread locationThread;
    private Handler handler;
    /**
     * Handler on the main thread, created with the object, for work that has to run on the UI
     * thread.
     */
    final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * One repeating task per listener, keyed by the listener's equals and hashCode.
     */
    private Map<IQHLocationListener, LocationTask> requests = new HashMap<IQHLocationListener, LocationTask>();


    static QHLocation lastLocation;
    LocationManager locationManager;

    HotspotManager hotspotManager = null;
    OfflineLocation offlineLocation;

    private QHLocation lastNetLocation;
    /**
     * Static, so the value outlives a destroy and re-creation of the manager and is shared by all
     * callers.
     */
    private static QHLocation lastKnownLocation;

    private LocationParam lastNetLocationParam;


    public static QHLocationManager makeInstance(Context context) {

        // The class lock serializes creation with destroy, which takes the same lock before it
        // changes the count.
        synchronized (QHLocationManager.class) {
            if (instance == null) {
                // A null context gives null only when no instance exists yet; an existing instance
                // is returned without one.
                if (context == null) {
                    return null;
                }
                try {
                    // Keeps the application context, not the caller's, because the singleton
                    // outlives activities. If construction throws, instance stays null and null is
                    // returned.
                    instance = new QHLocationManager(context.getApplicationContext());
                    instance.addRef();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                instance.addRef();
            }

            return instance;
        }
    }

    public Handler getHandler() {

        // Created lazily on the location thread's looper; getLooper waits until that thread has
        // prepared its looper.
        if (handler == null) {
            handler = new Handler(locationThread.getLooper());
        }

        return handler;
    }

    private QHLocationManager(final Context context) {
        this.context = context;
        Util.d("new LocationManager");

        hotspotManager = new HotspotManager(this.context);


        // Started before anything else so that getHandler can bind to its looper.
        locationThread = new HandlerThread("location");
        locationThread.start();

        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);

        hotspotManager.start();

        SignatureUtil.init(context);
        offlineLocation = OfflineLocation.make(context);

    }

    private void close() {
        try {
            // Each task is stopped inside its own try, so one failure does not keep the others
            // from stopping.
            for (Map.Entry<IQHLocationListener, LocationTask> entry : requests.entrySet()) {
                try {
                    entry.getValue().stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            requests.clear();
            if (hotspotManager != null) {
                hotspotManager.stop();
            }
            if (locationThread != null) {
                locationThread.quit();
            }
            offlineLocation.close();
            Util.d("QHLocationManager did destoryed");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private synchronized void addRef() {
        ++refCount;
    }

    /**
     * Takes the class lock before the instance lock, the same order makeInstance uses around
     * addRef.
     */
    public void destroy() {
        synchronized (QHLocationManager.class) {
            synchronized (this) {
                destroyLocked();
            }
        }
    }

    private void destroyLocked() {
        // For example, two makeInstance calls leave refCount at 2; the first destroy drops it to 1
        // and returns, and the second drops it to 0 and closes.
        --refCount;

        if (refCount > 0) {
            return;
        }

        try {

            this.close();
            synchronized (QHLocationManager.class) {
                // Clears the singleton only if it still points at this object.
                if (this == instance) {
                    instance = null;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public synchronized void requestLocationUpdates(QHLocationClientOption option, IQHLocationListener listener, final Looper looper) {

        if (option == null || listener == null) {
            throw new NullPointerException("option=" + option + ",listener=" + listener);
        }
        // An option whose interval was set to 0 or less is handled as a one-shot request.
        if (!option.isIntervalMode()) {
            requestOnceLocation(option, listener, looper);
            return;
        }
        try {

            // Stops any earlier task for the same listener before the new one is stored, so only
            // one runs per listener.
            if (requests.containsKey(listener)) {
                removeUpdates(listener);
            }

            LocationTask task = new LocationTask(listener, option, this, looper);
            task.onceMode = false;
            requests.put(listener, task);
            task.start();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void requestOnceLocation(QHLocationClientOption option, IQHLocationListener listener, final Looper looper) {


        if (option == null || listener == null) {
            throw new NullPointerException("option=" + option + ",listener=" + listener);
        }
        try {

            // This task is not stored in requests, so removeUpdates and close cannot stop it.
            LocationTask task = new LocationTask(listener, option, this, looper);
            task.onceMode = true;
            task.start();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public synchronized void removeUpdates(IQHLocationListener listener) {

        try {

            // Removing first makes a second call for the same listener return early.
            LocationTask task = requests.remove(listener);
            if (task == null) {
                return;
            }
            task.stop();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    public void setApiKey(String key) {
        try {
            SignatureUtil.instance.init(this.context, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setUserId(String userId) {
        hotspotManager.userId = userId;
    }

    /**
     * A null host is ignored. baseUrl is static, so the new host affects every request made after
     * the change.
     */
    public void setHostUrl(String host) {
        if (host != null) {
            try {
                NetworkLocationRequest.baseUrl = host;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static flag that enables the detailed debug logging checked throughout the package.
     */
    public static void setDebug(boolean isDebug) {
        Util.isDebug = isDebug;
    }

    public QHLocation getLastKnownLocation() {
        return lastKnownLocation;
    }

    void setLastKnowLocation(QHLocation QHLocation) {
        QHLocationManager.lastKnownLocation = QHLocation;
    }

    void setLastNetLocation(QHLocation location, LocationParam params) {
        this.lastNetLocation = location;
        this.lastNetLocationParam = params;
    }

    QHLocation getLastNetLocation() {
        return lastNetLocation;
    }

    LocationParam getLastNetLocationParam() {
        return lastNetLocationParam;
    }

    public static String getVersion() {
        return LocationParam.getVersion();
    }

    public HotspotManager getHotspotManager() {
        return hotspotManager;
    }

}
