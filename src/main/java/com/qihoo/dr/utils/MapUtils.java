/*
 * Builds signed request URLs for a map backend on AppConfig.hwHost and parses its road-snapping
 * response into LDTDLine points. Each request adds a millisecond timestamp to its query map.
 * CommonUtils.sortAndSign then adds a "_sign" entry, using a key that is decoded once from a
 * constant and cached. getStaticMapUrl only returns a URL for the caller to load. getSnapToRoads
 * performs a synchronous request through CommonHttpClient and blocks until it finishes.
 */
package com.qihoo.dr.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo.drive.DrApplication;
import com.qihoo.dr.config.AppConfig;
import com.qihoo.dr.pojo.GoogleSnapToRoadsResult;
import com.qihoo.dr.pojo.LDTDLine;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class MapUtils {

    private static String signKey;

    public static void init() {
    }

    public static String buildApiUrl(String path) {
        return CommonUtils.getHttpsUrl(AppConfig.hwHost, path);
    }

    /**
     * Maps the device locale to a language code, falling back to "en" for any locale outside the
     * four checked. If more than one test could match, the earliest branch wins, so Simplified
     * Chinese takes priority.
     */
    public static String getLanguage() {
        String language = "en";
        if (DeviceUtils2.isSimplifiedChinese()) {
            language = "zh-CN";
        } else if (DeviceUtils2.isTraditionalChinese()) {
            language = "zh-TW";
        } else if (DeviceUtils2.isRussian()) {
            language = "ru";
        } else if (DeviceUtils2.isKorean()) {
            language = "ko";
        }
        return language;
    }

    private static String getSignSecret() {
        return "Z29vZ2xlMTIzQCMk";
    }

    /**
     * Decoded lazily on first use and cached in a static field. Access is not synchronized, so
     * concurrent first calls may each decode.
     */
    private static String getSignKey() {
        if (TextUtils.isEmpty(signKey)) {
            signKey = TextCodec.decode(getSignSecret());
            AppLog.warn("MapUtils", "getSignKey SIGN_KEY initialized");
        }
        return signKey;
    }

    public static String signUrl(String url, TreeMap<String, String> queryMap) {
        String signedUrl = url;
        // A null map or an empty url returns url unchanged. Otherwise the signed parameters are
        // appended after a query separator that CommonUtils adds.
        if (queryMap != null && !TextUtils.isEmpty(signedUrl)) {
            TreeMap<String, String> params = signParams(queryMap);
            String queryString = HttpUtil.buildQueryString(params);
            signedUrl = CommonUtils.appendQuerySeparator(signedUrl) + queryString;
        }
        return signedUrl;
    }

    public static TreeMap<String, String> signParams(TreeMap<String, String> queryMap) {
        if (queryMap == null) {
            return queryMap;
        }
        // This mutates the caller's map: "time" is added, or overwritten, before signing, so the
        // signature covers it.
        queryMap.put("time", String.valueOf(System.currentTimeMillis()));

        TreeMap<String, String> signed = CommonUtils.sortAndSign("_sign", getSignKey(), queryMap);
        return signed;
    }

    public static String getStaticMapUrl(String lat, String lng, int width, int height) {
        String url = buildApiUrl("/guge/getMapsStatic");
        TreeMap<String, String> queryMap = new TreeMap<>();
        // Example: lat "39.9", lng "116.4", width 600 and height 300 give center=39.9,116.4 and
        // size=600x300.
        queryMap.put("center", lat + "," + lng);
        queryMap.put("size", width + "x" + height);
        queryMap.put("language", getLanguage());
        return signUrl(url, queryMap);
    }

    /**
     * Returns null when the request fails, the response does not parse or it holds no points.
     * Otherwise it returns the valid points in response order, with originalIndex carried through.
     */
    public static List<LDTDLine> getSnapToRoads(String path, String interpolate) {
        List<LDTDLine> lines = null;
        try {
            TreeMap<String, String> queryMap = new TreeMap<>();
            queryMap.put("path", path);
            if (!TextUtils.isEmpty(interpolate)) {
                queryMap.put("interpolate", interpolate);
            }

            TreeMap<String, String> params = signParams(queryMap);
            String url = buildApiUrl("/guge/getSnapToRoads");
            CommonHttpClient.Result r = CommonHttpClient.startRequestSync(DrApplication.getInstance(), url, params, new CommonHttpClient.StringResponseTransformer());
            // Any exception from the request or the parsing is caught below and logged, which
            // leaves lines null.
            GoogleSnapToRoadsResult googleSnapToRoadsResult = new Gson().fromJson((String) r.result, GoogleSnapToRoadsResult.class);

            if (googleSnapToRoadsResult == null || googleSnapToRoadsResult.result == null || googleSnapToRoadsResult.result.size() <= 0) {
                return null;
            }

            lines = new ArrayList<>();
            for (int i = 0; i < googleSnapToRoadsResult.result.size(); i++) {
                // Each point has its own try, so a point with a missing location is logged and
                // skipped instead of discarding the whole result.
                try {
                    GoogleSnapToRoadsResult.Point point = googleSnapToRoadsResult.result.get(i);
                    GoogleSnapToRoadsResult.Location location = point.location;

                    LDTDLine ldtdLine = new LDTDLine();
                    ldtdLine.a = location.latitude;
                    ldtdLine.o = location.longitude;
                    ldtdLine.originalIndex = point.originalIndex;

                    // Points that LDTDLine judges invalid are dropped, so the list may be shorter
                    // than the response.
                    if (!ldtdLine.isInvalid()) {
                        lines.add(ldtdLine);
                    }
                } catch (Throwable t) {
                    AppLog.warnWithTrace("MapUtils", "getSnapToRoads", t);
                }

            }
        } catch (Throwable t) {
            AppLog.warnWithTrace("MapUtils", "getSnapToRoads", t);
        }

        return lines;
    }
}
