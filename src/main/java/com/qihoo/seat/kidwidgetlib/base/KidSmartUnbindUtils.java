/*
 * Process-wide singleton that tracks a list of activities, used by the Story and KidSeat activity
 * bases. Each activity is added in onCreate and removed in onDestroy, and removeAll finishes every
 * activity still in the list and then clears it.
 */
package com.qihoo.seat.kidwidgetlib.base;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 解绑类型 Activity 单例管理类
 */
public class KidSmartUnbindUtils {

    private List<Activity> storyActivityList;

    /**
     * Volatile, paired with the synchronized re-check in getInstance, so only one instance is ever
     * built and it is seen fully built by every thread.
     */
    private volatile static KidSmartUnbindUtils instance = null;

    private KidSmartUnbindUtils(Context context) {
        this.storyActivityList = new ArrayList<Activity>();
    }

    public static KidSmartUnbindUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (KidSmartUnbindUtils.class) {
                if (instance == null) {
                    // Only the application context reaches the constructor, and it is not stored.
                    instance = new KidSmartUnbindUtils(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 记录绑定 Activity
     * @param activity
     */
    public void add(Activity activity) {
        if (storyActivityList != null && activity != null) {
            // Duplicates are not filtered, so one activity added twice needs two removes.
            storyActivityList.add(activity);
        }
    }

    /**
     * 移除已绑定的 Activity
     * @param stoActivity
     */
    public void remove(Activity stoActivity) {
        if (storyActivityList != null && storyActivityList.size() > 0) {
            if (stoActivity != null) {
                // Removes the first equal entry. A null activity or an empty list leaves the list
                // unchanged.
                storyActivityList.remove(stoActivity);
            }
        }
    }

    /**
     * 清除所有已绑定的 Activity
     */
    public void removeAll() {
        if (storyActivityList != null && storyActivityList.size() > 0) {
            for (int i = 0; i < storyActivityList.size(); i++) {
                // Each finish only schedules destruction, so the callers' later remove calls find
                // the list already cleared and do nothing.
                storyActivityList.get(i).finish();
            }
            storyActivityList.clear();
        }
    }
}
