/*
 * Keeps a process-wide map from string keys to ints behind a lazily created singleton; get returns
 * -1 for an absent key, so a stored -1 looks the same as a missing key.
 */
package com.qihoo.dr.community;

import java.util.HashMap;
import java.util.Map;

public class IntValueCache {

    private static IntValueCache instance;

    public static IntValueCache getInstance() {
        if (instance == null) {
            instance = new IntValueCache();
        }
        return instance;
    }

    private Map<String, Integer> cache = new HashMap<String, Integer>();

    public void put(String key, int value) {
        cache.put(key, value);
    }

    public int get(String key) {
        if (cache.containsKey(key)) {
            return cache.get(key);
        }
        return -1;
    }
}
