package com.qihoo.dr.push;

import android.content.Context;
import android.content.Intent;

/**
 * The app's launcher intent, for pushes that just open the app.
 */
public class DefaultLaunchIntent {
    public static Intent create(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }
}
