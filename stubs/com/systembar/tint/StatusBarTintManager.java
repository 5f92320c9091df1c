// Stand-in for the SystemBarTint clone "com.systembar.tint" (no registry serves this name):
// colours the status bar of an activity. Only the members the app calls.
package com.systembar.tint;

import android.app.Activity;
import android.view.WindowManager;

public class StatusBarTintManager {
    private final Activity activity;
    private boolean enabled;

    public StatusBarTintManager(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Paints the status bar with the colour (or the colour of the drawable) of resId. */
    public void setStatusBarTintResource(int resId) {
        if (!enabled) {
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(resId, activity.getTheme()));
    }
}
