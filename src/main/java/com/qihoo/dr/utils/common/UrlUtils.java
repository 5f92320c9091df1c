package com.qihoo.dr.utils.common;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * Request parameters as a form body (name/value pairs) or appended to a URL as its query.
 */
public class UrlUtils {

    /** The parameters as form pairs, in the map's order; null values are left out. */
    public static ArrayList<NameValuePair> buildQueryString(Map<String, String> params) {
        ArrayList<NameValuePair> pairs = new ArrayList<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() != null) {
                pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
            }
        }
        return pairs;
    }

    /** url with the parameters URL-encoded as its query ('?' or '&' as the url needs). */
    public static String buildUrl(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(url);
        char sep = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() == null) {
                continue;
            }
            try {
                sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException ignored) {
                // UTF-8 is always there
            }
            sep = '&';
        }
        return sb.toString();
    }
}
