/*
 * Turns a string-to-string map into PHP serialize array text: {"k":"v"} becomes
 * a:1:{s:1:"k";s:1:"v";}.
 */
package com.qihoo.dr.utils;

import java.util.Map;

/**
 * 将map序列化为PHP serialize格式的字符串
 */
public class MapSerializer {

    /**
     * 普通map序列化方法，map为空时返回null
     */
    public static String serializeMap(Map<String, String> map) {

        // A null or empty map gives null, not an empty array token.
        if (null == map || 0 == map.size()) {
            return null;
        }

        StringBuilder stringBuilder = new StringBuilder();

        // Open tag
        stringBuilder.append("a:");
        stringBuilder.append(map.size());
        stringBuilder.append(":{");

        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Key
            stringBuilder.append("s:");
            // The length is the byte count from getBytes() in the default charset, not the char
            // count, so "é" in UTF-8 is written as s:2. A null key or value throws here.
            stringBuilder.append(entry.getKey().getBytes().length);
            stringBuilder.append(":\"");
            stringBuilder.append(entry.getKey());
            stringBuilder.append("\";");

            // Value
            stringBuilder.append("s:");
            stringBuilder.append(entry.getValue().getBytes().length);
            stringBuilder.append(":\"");
            stringBuilder.append(entry.getValue());
            stringBuilder.append("\";");
        }

        // Closing tag
        stringBuilder.append("}");

        return stringBuilder.toString();
    }
}
