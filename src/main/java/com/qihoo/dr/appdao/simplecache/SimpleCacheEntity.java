package com.qihoo.dr.appdao.simplecache;

/**
 * Row of the SIMPLE_CACHE_ENTITY table: a text value cached under a text key.
 */
public class SimpleCacheEntity {
    private String key;
    private String value;

    public SimpleCacheEntity() {
    }

    public SimpleCacheEntity(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
