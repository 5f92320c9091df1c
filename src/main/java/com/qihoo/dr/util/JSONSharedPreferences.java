package com.qihoo.dr.util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON values kept as text in a named SharedPreferences file. Absent keys read as empty.
 */
public class JSONSharedPreferences {

    public static void saveJSONObject(Context c, String prefName, String key, JSONObject object) {
        c.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().putString(key, object.toString()).apply();
    }

    public static void saveJSONArray(Context c, String prefName, String key, JSONArray array) {
        c.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().putString(key, array.toString()).apply();
    }

    public static JSONObject loadJSONObject(Context c, String prefName, String key) throws JSONException {
        return new JSONObject(c.getSharedPreferences(prefName, Context.MODE_PRIVATE).getString(key, "{}"));
    }

    public static JSONArray loadJSONArray(Context c, String prefName, String key) throws JSONException {
        return new JSONArray(c.getSharedPreferences(prefName, Context.MODE_PRIVATE).getString(key, "[]"));
    }
}
