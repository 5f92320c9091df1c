/*
 * Wraps one shared Gson instance. fromJson prints the stack trace and returns null on any
 * exception, while toJson lets exceptions propagate.
 */
package com.qihoo.dr.appcommon;

import com.google.gson.Gson;

/**
 * 提供一个默认的static的Gson对象。
 */
public class GsonUtils {
    public static Gson gson = new Gson();

    /**
     * The arguments run class first, the reverse of Gson's own order.
     */
    public static <T> T fromJson(Class<T> tClass, String json) {
        try {
            return gson.fromJson(json, tClass);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> String toJson(T object) {
        return gson.toJson(object);
    }

}
