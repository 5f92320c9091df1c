/*
 * Keeps one process-wide list of open activities so the app can finish them all and end the
 * process. Callers add and remove activities, clearAllActivity finishes each one still listed and
 * empties the list, and exitApp does that before exiting the JVM.
 */
package com.qihoo.seat.kidutilslib.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ExitAppUtils {

    /**
     * volatile lets the double-checked lock in getInstance hand a fully built instance to other
     * threads.
     */
    private static volatile ExitAppUtils exitAppUtils;
    /**
     * Holds strong references, so an activity stays listed until it is removed or cleared.
     */
    private List<Activity> activities = new ArrayList<>();

    private ExitAppUtils() {
    }

    public static ExitAppUtils getInstance() {
        if (exitAppUtils == null) {
            synchronized (ExitAppUtils.class) {
                if (exitAppUtils == null) {
                    exitAppUtils = new ExitAppUtils();
                }
            }
        }
        return exitAppUtils;
    }

    public void addActivity(Activity activity) {
        if (activities != null && activity != null)
            activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        try {
            if (activities != null && activity != null)
                activities.remove(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearAllActivity() {
        try {
            if (activities != null) {
                for (Activity activity : activities)
                    activity.finish();
                activities.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void exitApp(Context context) {
        getInstance().clearAllActivity();
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
