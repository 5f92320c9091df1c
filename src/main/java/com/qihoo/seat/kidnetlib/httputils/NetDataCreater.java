/*
 * Builds request signatures and the login form body. Four overloads join fixed key=value pairs
 * with '&' in a fixed order: product, time, the UUID from the stored device qid, optionally
 * filter, id, sn and ver, then the stored token. Each overload lower-cases the whole string and
 * returns the lower-cased MD5 hex. The TreeMap variant instead joins the header, query and body
 * maps, each sorted by key, with ':' and appends token=..., hashing without any change of case.
 */
package com.qihoo.seat.kidnetlib.httputils;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.seat.kidutilslib.manager.KidSmartConfigManager;
import com.qihoo.seat.kidutilslib.utils.DeviceUtil;
import com.qihoo.seat.kidutilslib.utils.MD5Util;

import java.util.TreeMap;

public class NetDataCreater {

    /**
     * 鉴权接口麻文
     *
     * @param context
     * @param accessTime
     * @return
     */
    public static String getAccessSignMd5Code(Context context, String accessTime) {
        // With time 1000, qid Q1 and token T1, this hashes
        // "access-product=kidsmart&access-time=1000&access-uuid=q1&token=t1"; because the string
        // is lower-cased first, mixed-case values sign the same as lower-case ones.
        String tempSign = NetConts.KEY_HEADER_ACCESS_PRODUCT + NetConts.KEY_EQUALS + NetConts.VALUE_HEADER_ACCESS_PRODUCT + NetConts.KEY_AND +
                NetConts.KEY_HEADER_ACCESS_TIME + NetConts.KEY_EQUALS + accessTime + NetConts.KEY_AND + NetConts.KEY_HEADER_ACCESS_UUID + NetConts.KEY_EQUALS + KidSmartConfigManager.getInstance(context).getDeviceQid() +
                NetConts.KEY_AND + NetConts.KEY_TOKEN + NetConts.KEY_EQUALS + KidSmartConfigManager.getInstance(context).getToken();
        // The hex result is lower-cased too, so the header value is always lower-case hex.
        return MD5Util.getMD5code(tempSign.toLowerCase()).toLowerCase();
    }

    /**
     * 鉴权接口麻文
     *
     * @param context
     * @param accessTime
     * @param sn
     * @return
     */
    public static String getAccessSignMd5Code(Context context, String accessTime, String sn) {
        // The sn pair sits between the UUID and token pairs, and its value is lower-cased along
        // with everything else.
        String tempSign = NetConts.KEY_HEADER_ACCESS_PRODUCT + NetConts.KEY_EQUALS + NetConts.VALUE_HEADER_ACCESS_PRODUCT + NetConts.KEY_AND +
                NetConts.KEY_HEADER_ACCESS_TIME + NetConts.KEY_EQUALS + accessTime + NetConts.KEY_AND + NetConts.KEY_HEADER_ACCESS_UUID + NetConts.KEY_EQUALS + KidSmartConfigManager.getInstance(context).getDeviceQid() +
                NetConts.KEY_AND + NetConts.KEY_HEADER_SN_ACCESS + NetConts.KEY_EQUALS + sn + NetConts.KEY_AND + NetConts.KEY_TOKEN + NetConts.KEY_EQUALS + KidSmartConfigManager.getInstance(context).getToken();
        return MD5Util.getMD5code(tempSign.toLowerCase()).toLowerCase();
    }


    /**
     * 鉴权接口麻文
     *
     * @param context
     * @param accessTime
     * @param sn
     * @param version
     * @return
     */
    public static String getAccessSignMd5Code(Context context, String accessTime, String sn, int version) {
        // The version pair is keyed "ver" and the int prints in decimal; for example, 3 adds
        // "&ver=3" after the sn pair.
        String tempSign = NetConts.KEY_HEADER_ACCESS_PRODUCT + NetConts.KEY_EQUALS + NetConts.VALUE_HEADER_ACCESS_PRODUCT + NetConts.KEY_AND +
                NetConts.KEY_HEADER_ACCESS_TIME + NetConts.KEY_EQUALS + accessTime + NetConts.KEY_AND + NetConts.KEY_HEADER_ACCESS_UUID + NetConts.KEY_EQUALS + KidSmartConfigManager.getInstance(context).getDeviceQid() +
                NetConts.KEY_AND + NetConts.KEY_HEADER_SN_ACCESS + NetConts.KEY_EQUALS + sn + NetConts.KEY_AND + NetConts.KEY_QUERY_VERSION + NetConts.KEY_EQUALS + version + NetConts.KEY_AND + NetConts.KEY_TOKEN + NetConts.KEY_EQUALS + KidSmartConfigManager.getInstance(context).getToken();
        return MD5Util.getMD5code(tempSign.toLowerCase()).toLowerCase();
    }


    /**
     * 儿童座椅 鉴权接口麻文
     *
     * @param context
     * @param accessTime
     * @param sn
     * @param version
     * @param filter
     * @param id
     * @return
     */
    public static String getAccessSignMd5Code(Context context, String accessTime, String sn, int version, String filter, String id) {
        // The order is filter, id, sn, ver, then token; a null filter or id is concatenated as the
        // text "null".
        String tempSign = NetConts.KEY_HEADER_ACCESS_PRODUCT + NetConts.KEY_EQUALS + NetConts.VALUE_HEADER_ACCESS_PRODUCT + NetConts.KEY_AND +
                NetConts.KEY_HEADER_ACCESS_TIME + NetConts.KEY_EQUALS + accessTime + NetConts.KEY_AND + NetConts.KEY_HEADER_ACCESS_UUID + NetConts.KEY_EQUALS + KidSmartConfigManager.getInstance(context).getDeviceQid() +
                NetConts.KEY_AND + NetConts.KEY_QUERY_FILTER + NetConts.KEY_EQUALS + filter + NetConts.KEY_AND + NetConts.KEY_QUERY_ID + NetConts.KEY_EQUALS + id
                + NetConts.KEY_AND + NetConts.KEY_HEADER_SN_ACCESS + NetConts.KEY_EQUALS + sn + NetConts.KEY_AND + NetConts.KEY_QUERY_VERSION + NetConts.KEY_EQUALS + version + NetConts.KEY_AND + NetConts.KEY_TOKEN + NetConts.KEY_EQUALS + KidSmartConfigManager.getInstance(context).getToken();
        return MD5Util.getMD5code(tempSign.toLowerCase()).toLowerCase();
    }


    private String getData(String pn, String baby, String accessSin, String timeStamp, String extendData) {
        return null;
    }


    /**
     * 登录接口内容数据
     *
     * @param context
     * @param pn
     * @return
     */
    public static String getLoginContent(Context context, String pn) {
        // Produces "pn=<pn>&device_key=<device id>", with both values inserted as they are,
        // without URL encoding.
        String loginData = NetConts.KEY_BODY_PN + NetConts.KEY_EQUALS + pn + NetConts.KEY_AND + NetConts.KEY_BODY_DEVICE_KEY + NetConts.KEY_EQUALS + DeviceUtil.getDeviceId(context);
        return loginData;
    }

    /**
     * 生成需要签名的query
     *
     * @param param
     * @return
     */
    public static String getAccessKeyString(TreeMap<String, String> param) {
        // Walks the TreeMap in ascending key order, lower-casing each key but not its value.
        // Sorting uses the original keys, so upper-case keys sort before lower-case ones. For
        // example, {Access-Time=9, Access-UUID=q} gives "access-time=9&access-uuid=q".
        String accessKeyString = "";
        for (String key : param.keySet()) {
            // After the first pair the string always contains at least '=', so every later pair
            // gets a leading '&'.
            if (!TextUtils.isEmpty(accessKeyString)) {
                accessKeyString += NetConts.KEY_AND + key.toLowerCase() + NetConts.KEY_EQUALS + param.get(key);
            } else {
                accessKeyString = accessKeyString + key.toLowerCase() + NetConts.KEY_EQUALS + param.get(key);
            }
        }
        return accessKeyString;
    }

    /**
     * 生成鉴权麻文
     *
     * @param mContext
     * @param headerTreeMap
     * @param queryTreeMap
     * @param bodyTreeMap
     * @return
     */
    public static String getAccessSignMd5Code(Context mContext, TreeMap<String, String> headerTreeMap, TreeMap<String, String> queryTreeMap, TreeMap<String, String> bodyTreeMap) {
        String tempSign;
        String header = "";
        String query = "";
        String body = "";
        // The token is read from stored config on each call, so the next signature uses whatever
        // token is stored at that moment.
        String keyToken = NetConts.KEY_TOKEN + NetConts.KEY_EQUALS
                + KidSmartConfigManager.getInstance(mContext).getToken();

        if (headerTreeMap.size() > 0) {
            header = getAccessKeyString(headerTreeMap);
        }
        if (queryTreeMap.size() > 0) {
            query = getAccessKeyString(queryTreeMap);
        }
        if (bodyTreeMap.size() > 0) {
            body = getAccessKeyString(bodyTreeMap);
        }
        // Empty maps leave their sections as "", but the ':' separators remain. For example,
        // headers {Access-Product=kidsmart, Access-Time=9, Access-UUID=q} with empty query and
        // body and token t give "access-product=kidsmart&access-time=9&access-uuid=q:::token=t".
        tempSign = header + NetConts.KEY_COLON + query + NetConts.KEY_COLON + body + NetConts.KEY_COLON + keyToken;
        // Unlike the fixed-order overloads, neither the input nor the hash is lower-cased here, so
        // the token and values keep their case.
        return MD5Util.getMD5code(tempSign);
    }
}
