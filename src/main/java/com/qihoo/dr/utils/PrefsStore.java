/*
 * Reads and writes strings in named, app-private SharedPreferences files, and keeps JSON objects
 * and arrays there as their text. Each method that takes a Context reopens the file by name
 * through getPrefs. Writes use apply, which updates the in-memory values at once and saves them to
 * disk in the background.
 */
package com.qihoo.dr.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Named SharedPreferences files holding strings and JSON texts.
 */
public class PrefsStore {

    public static SharedPreferences getPrefs(Context context, String prefName) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /** null when the key is absent. */
    public static String getString(SharedPreferences prefs, String key) {
        return prefs.getString(key, null);
    }

    public static void putString(SharedPreferences prefs, String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static String getString(Context context, String prefName, String key) {
        return getString(getPrefs(context, prefName), key);
    }

    public static void putString(Context context, String prefName, String key, String value) {
        putString(getPrefs(context, prefName), key, value);
    }

    /** null when the key is absent. */
    public static JSONObject getJson(Context context, String prefName, String key) throws JSONException {
        String text = getString(context, prefName, key);
        // Stored text that is not a JSON object makes this throw JSONException.
        return text == null ? null : new JSONObject(text);
    }

    public static void removeJson(Context context, String prefName, String key) {
        getPrefs(context, prefName).edit().remove(key).apply();
    }

    /** An empty array when the key is absent. */
    public static JSONArray getJsonArray(Context context, String prefName, String key) throws JSONException {
        String text = getString(context, prefName, key);
        // An absent key reads as "[]", so a caller can add to the result and save it back with
        // putJsonArray.
        return new JSONArray(text == null ? "[]" : text);
    }

    public static JSONArray loadJsonArray(Context context, String prefName, String key) throws JSONException {
        return getJsonArray(context, prefName, key);
    }

    public static void putJsonArray(Context context, String prefName, String key, JSONArray array) {
        putString(context, prefName, key, array.toString());
    }
}
