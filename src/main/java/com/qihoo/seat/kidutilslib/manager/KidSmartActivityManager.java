/*
 * Remembers the current Activity for code that has none of its own. It holds the Activity only
 * weakly, so a finished Activity can still be garbage collected.
 */
package com.qihoo.seat.kidutilslib.manager;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class KidSmartActivityManager {
    private WeakReference<Activity> sCurrentActivityWeakRef;
    private static KidSmartActivityManager sInstance = new KidSmartActivityManager();

    private KidSmartActivityManager() {
    }

    public static KidSmartActivityManager getInstance() {
        return sInstance;
    }

    /**
     * Returns null when nothing was set yet or the Activity has already been collected, so callers
     * must check.
     */
    public Activity getCurrentActivity() {
        Activity currentActivity = null;
        if (sCurrentActivityWeakRef != null) {
            currentActivity = sCurrentActivityWeakRef.get();
        }
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        // Each call replaces the reference, and the previous Activity is forgotten.
        sCurrentActivityWeakRef = new WeakReference<Activity>(activity);
    }

}
