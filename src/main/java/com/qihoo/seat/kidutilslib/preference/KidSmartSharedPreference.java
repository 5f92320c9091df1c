/*
 * Reads go straight to the preferences file. Each put uses apply(), which updates memory at once
 * and writes to disk later, and then sends the broadcast. A receiver may therefore hear about a
 * change before it reaches disk, but a read it makes already sees the new value.
 */
package com.qihoo.seat.kidutilslib.preference;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file. Each put is applied at once and announced with the given action
 * (the changed key in the "key" extra, delivered inside this app only); commit writes to disk.
 */
public class KidSmartSharedPreference {
    /**
     * Receivers read the name of the changed key from this extra.
     */
    public static final String EXTRA_KEY = "key";

    private final Context mContext;
    private final SharedPreferences mPreferences;
    private final String mChangeAction;

    public KidSmartSharedPreference(Context context, String name, String changeAction) {
        // Prefers the application context, so keeping it here does not hold a shorter-lived
        // context.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mPreferences = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        mChangeAction = changeAction;
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
        notifyChange(key);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
        notifyChange(key);
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
        notifyChange(key);
    }

    public void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
        notifyChange(key);
    }

    public boolean commit() {
        return mPreferences.edit().commit();
    }

    private void notifyChange(String key) {
        if (mChangeAction != null) {
            // setPackage limits delivery to this app's own receivers. With a null action, no
            // broadcast is sent at all.
            mContext.sendBroadcast(new Intent(mChangeAction).setPackage(mContext.getPackageName()).putExtra(EXTRA_KEY, key));
        }
    }
}
