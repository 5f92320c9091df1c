/*
 * Stores and reads typed values in one private SharedPreferences file named app_config. The writer
 * picks a typed setter from the runtime class of the value, and the reader picks a getter from the
 * runtime class of the default. Short and Byte are widened to int and Double is narrowed to float
 * on write, so reads return Integer or Float for them.
 */
package com.qihoo.seat.childseatlib.ota.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SPHelper {
    public static SharedPreferences getSharedPreferences(Context cxt){

        return cxt.getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }
    /**
     * Any other type, null included, matches no branch, so only an empty commit runs and the key
     * keeps its previous value.
     */
    public static void putPreference(Context cxt,String key,Object value){
        SharedPreferences sp = getSharedPreferences(cxt);
        SharedPreferences.Editor edit = sp.edit();
        if (value instanceof Integer) {
            edit.putInt(key, (Integer)value);
        } else if (value instanceof Short) {
            edit.putInt(key, (Short)value);
        } else if (value instanceof Byte) {
            edit.putInt(key, (Byte)value);
        } else if (value instanceof Float) {
            edit.putFloat(key, (Float)value);
        } else if (value instanceof Double) {
            // Precision is lost here: 0.1 comes back as 0.1f, not as the double 0.1.
            edit.putFloat(key, (float) ((Double)value).doubleValue());
        } else if (value instanceof Long) {
            edit.putLong(key, (Long)value);
        } else if (value instanceof Boolean) {
            edit.putBoolean(key, (Boolean)value);
        } else if (value instanceof String) {
            edit.putString(key, (String)value);
        }
        // commit writes synchronously on the calling thread; its success flag is ignored.
        edit.commit();
    }

    /**
     * A null or unsupported default returns null without reading. If the stored value's type
     * differs from the getter the default selects, such as a String under a key read with default
     * 0, SharedPreferences throws ClassCastException.
     */
    public static Object getPreference(Context cxt,String key, Object defaultValue) {
        SharedPreferences sp = getSharedPreferences(cxt);
        if(defaultValue instanceof Integer || defaultValue instanceof Short ||defaultValue instanceof Byte){
            return sp.getInt(key, ((Number)defaultValue).intValue());
        }
        if(defaultValue instanceof Float || defaultValue instanceof Double){
            return sp.getFloat(key, ((Number)defaultValue).floatValue());
        }
        if(defaultValue instanceof Long){
            return sp.getLong(key, (Long)defaultValue);
        }
        if(defaultValue instanceof Boolean){
            return sp.getBoolean(key, (Boolean)defaultValue);
        }
        if(defaultValue instanceof String){
            return sp.getString(key, (String)defaultValue);
        }
        return null;
    }

    public static void removePreference(Context cxt,String key) {
        SharedPreferences  sp = getSharedPreferences(cxt);
        // Removal also commits synchronously and its result is ignored.
        sp.edit().remove(key).commit();
    }

}
