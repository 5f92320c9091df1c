/*
 * Process-wide singleton that holds a list of activities so they can all be finished together.
 * Callers add an activity when it starts and remove it when it ends, and removeAll finishes every
 * activity still listed and then empties the list.
 */
package com.qihoo.seat.kidwidgetlib.base;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定类型 Activity 单例管理类
 */
public class KidSmartBindUtils {

    private List<Activity> bindActivityList;

    /**
     * Volatile so that the double-checked locking in getInstance cannot publish a half-built
     * instance to another thread.
     */
    private volatile static KidSmartBindUtils instance = null;

    private KidSmartBindUtils(Context context) {
        this.bindActivityList = new ArrayList<>();
    }

    public static KidSmartBindUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (KidSmartBindUtils.class) {
                if (instance == null) {
                    // The application context is passed in but not kept, so the singleton holds no
                    // reference to a caller's activity through it.
                    instance = new KidSmartBindUtils(context.getApplicationContext());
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
        if (bindActivityList != null && activity != null) {
            // No duplicate check: adding the same activity twice lists it twice.
            bindActivityList.add(activity);
        }
    }

    /**
     * 移除已绑定的 Activity
     * @param activity
     */
    public void remove(Activity activity) {
        if (bindActivityList != null && bindActivityList.size() > 0) {
            if (activity != null) {
                // List.remove drops only the first matching entry.
                bindActivityList.remove(activity);
            }
        }
    }

    /**
     * 清除所有已绑定的 Activity
     */
    public void removeAll() {
        if (bindActivityList != null && bindActivityList.size() > 0) {
            for (int i = 0; i < bindActivityList.size(); i++) {
                // finish only asks for destruction. onDestroy, and any remove call made from it,
                // runs later, after the clear below has already emptied the list.
                bindActivityList.get(i).finish();
            }
            bindActivityList.clear();
        }
    }
}
