/*
 * Object store in which each instance keeps objects in a HashMap under random UUID string keys.
 * take removes the entry it returns, so a key gives its object once and null afterwards, as it
 * does for unknown keys. The static serialize and deserialize methods ignore this map and go
 * through Constants2.storage.
 */
package com.qihoo.dr.community.v2.base;

import com.qihoo.dr.community.Constants2;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ObjectStore {

    private Map<String,Object> entries;

    public ObjectStore () {
        entries = new HashMap<String, Object>();
    }

    public String put (Object target) {
        String key = UUID.randomUUID().toString();
        entries.put(key, target);
        return key;
    }

    public Object take (String key) {
        return entries.remove(key);
    }

    public static String serialize(Object target) {
        return Constants2.storage.putObject(target);
    }

    public static Object deserialize(String source) {
        return Constants2.storage.takeObject(source);
    }
}
