/*
 * Builds and reads JSON response envelopes. Each envelope holds resp_code as a string, resp_msg,
 * and a content field taken from the extra argument. parseJsonObject and asJsonObject return null
 * rather than throwing when their input is not usable JSON.
 */
package com.qihoo.dr.utils.common;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseJson {

    /**
     * @param extra        可以为JSONObject或者String，或者其它的用户自定义类型
     *                     如果是String等非JSONObject对象，则使用转换后的new JSONObject(String)。
     *                     如果是JSONObject对象，则直接使用该对象；如果转换失败，则直接使用原先的对象；如果为null，则直接使用""
     */
    public static JSONObject buildResponse(int responseCode, String msg, Object extra) {
        JSONObject result = new JSONObject();
        try {
            result.put("resp_code", String.valueOf(responseCode));
            result.put("resp_msg", msg);

            // Anything else is turned into text and parsed, so "{\"a\":1}" nests as an object
            // while "ok" fails to parse and stays a plain string.
            if (extra != null && !(extra instanceof JSONObject)) {
                try {
                    extra = new JSONObject(String.valueOf(extra));
                } catch (JSONException e) {
                    // keep the original object
                }
            }

            if (extra == null) {
                // org.json's put with a null value removes the key, so "" keeps content present in
                // every envelope.
                extra = "";
            }
            result.put("content", extra);
        } catch (JSONException e) {
            //won't happen
        }
        return result;
    }

    /**
     * @return 返回转化为json字符串
     */
    public static String buildResponseString(int responseCode, String msg, Object extra) {
        JSONObject jo = buildResponse(responseCode, msg, extra);
        return jo != null ? jo.toString() : null;
    }

    /**
     * Returns null for null or empty text and for malformed JSON, which is only printed to the
     * stack trace.
     */
    public static JSONObject parseJsonObject(String content) {
        JSONObject jo = null;
        if (!TextUtils.isEmpty(content)) {
            try {
                jo = new JSONObject(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jo;
    }

    /**
     * Returns null for null and for any value that is not already a JSONObject; it never parses
     * strings.
     */
    public static JSONObject asJsonObject(Object object) {
        if (object instanceof JSONObject) {
            return (JSONObject) object;
        } else {
            return null;
        }
    }
}
