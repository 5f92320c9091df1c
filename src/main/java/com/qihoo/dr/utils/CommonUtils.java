/*
 * Static helpers for a client app: request signing and URL building, number and date formatting,
 * storage checks, rich-text share markup, status bar and window setup, and build or device
 * queries. There are two signing paths. The "_sign" path is sortedCopy, then putTruncatedSign
 * (concatKeyValues plus a key, MD5, the tail of the digest). The "sn" path is putSign, then
 * signParams and buildQueryString. buildSignedUrl and toFormBody sort the map before signing, so
 * the hashed order is the same as the order of the sent keys. setStatusBarBgTransparent chains the
 * window helpers in a fixed order, because each later setSystemUiVisibility call replaces the
 * flags set before it. The only shared static state is lastClickTime, the cached channelName and
 * mainHandler.
 */
package com.qihoo.dr.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import com.qihoo.drive.AppConfig2;
import com.qihoo.dr.pojo.JavaBean.FansResult;
import com.qihoo.dr.pojo.JavaBean.FindChannel;
import com.qihoo.dr.pojo.MyCameraList;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.systembar.tint.StatusBarTintManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.joda.time.LocalDate;

/**
 * 通用工具类
 */
public class CommonUtils {

    /**
     * Public, static and not final, so any caller can change it for the whole process.
     */
    public static float aspectRatio = 1.77f;
    public static String simAuthPath = "/sim/auth";
    public static String simRechargePath = "/sim/recharge";

    /**
     * Added to the end of the signing input by putSignWithKey. It is never put into the params, so
     * only its effect on the hash goes out with a request.
     */
    public static String signKey = "YOUR_SIGN_KEY";


    /**
     * Created at class load and bound to the main looper, so work posted from any thread runs on
     * the UI thread. runOnUiThread uses it.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * sim激活
     *
     * @param ccid
     * @return
     */
    public static String getSimActivateUrl(Context context, String imei, String ccid) {
        // The same builder backs getSimTrafficUrl, so the two URLs differ only in their path.
        AppLog.warn("CommonUtil", "getSimActivateUrl ccid = " + ccid + " imei = " + imei);
        String path = getHttpsUrl(AppConfig2.serverHost, simAuthPath);

        String ret = buildSignedUrl(context, path, imei, ccid);
        AppLog.warn("CommonUtil", "getSimActivateUrl ret = " + ret);
        return ret;
    }

    private static String buildSignedUrl(Context context, String path, String imei, String ccid) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        if (!TextUtils.isEmpty(ccid)) {
            params.put("iccid", ccid);
        }
        if (!TextUtils.isEmpty(imei)) {
            params.put("imei", imei);
        }
        params.put("time", String.valueOf(System.currentTimeMillis()));
        IotHttpClient.addCommonParams(context, params);
        // sortedCopy returns null only for an empty map. "time" has just been added, so the map
        // here is never empty.
        params = CommonUtils.sortedCopy(params);
        CommonUtils.putSignWithKey("_sign", params);
        return appendQuerySeparator(path) + HttpUtil.buildQueryString(params);
    }

    /**
     * Signs a sorted copy and adds only non-empty values to the form. Signing also skips null and
     * empty values, so the server sees exactly the pairs that were hashed. params must be
     * non-empty, because sortedCopy returns null for an empty or null map. The caller's map is not
     * modified.
     */
    public static FormEncodingBuilder toFormBody(TreeMap<String, String> params) {
        FormEncodingBuilder formBuilder = new FormEncodingBuilder();

        TreeMap<String, String> signedParams = CommonUtils.sortedCopy(params);
        CommonUtils.putSignWithKey("_sign", signedParams);
        params = signedParams;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null && !entry.getValue().isEmpty()) {
                formBuilder.add(entry.getKey(), entry.getValue());
            }
        }


        return formBuilder;
    }

    /**
     * Same as the form path, but the caller chooses the sign field name and the key. The result is
     * a new sorted map that holds the sign, and the input map is left as it was.
     */
    public static TreeMap<String, String> sortAndSign(String keyName, String key, TreeMap<String, String> params) {
        TreeMap<String, String> sortedParams = CommonUtils.sortedCopy(params);
        CommonUtils.putTruncatedSign(keyName, key, sortedParams);
        return sortedParams;
    }

    /**
     * sim重新充值
     *
     * @param ccid
     * @return
     */
    public static String getSimTrafficUrl(Context context, String imei, String ccid) {
        AppLog.warn("CommonUtil", "getSimTrafficUrl ccid = " + ccid + " imei = " + imei);
        String path = getHttpsUrl(AppConfig2.serverHost, simRechargePath);

        String ret = buildSignedUrl(context, path, imei, ccid);
        AppLog.warn("CommonUtil", "getSimTrafficUrl ret = " + ret);
        return ret;
    }

    /**
     * Time of the last tap that isDoubleClick accepted. It is shared by every caller in the
     * process.
     */
    private static long lastClickTime;

    /**
     * 判断是否是连击了
     *
     * @return true 是连击了
     */
    public static boolean isDoubleClick() {
        // Measures from the last accepted tap, not the last tap. A tap accepted at 1000 ms, then
        // taps at 1500 (true, not recorded) and 1900 (gap of 900, false, recorded). A gap of 0 in
        // the same millisecond counts as a new tap.
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 800) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static String getSelfSignature(Context context) {
        return getPackageSignature(context, context.getPackageName());
    }

    /**
     * Returns an MD5 of the first signing certificate of the package. Any failure, such as an
     * unknown package name, is printed and gives the empty string.
     */
    public static String getPackageSignature(Context context, String packageName) {
        try {
            int signatureType = PackageManager.GET_SIGNATURES;
            PackageManager packageManager = context.getPackageManager();
            PackageInfo pisystem = packageManager.getPackageInfo(packageName, signatureType);
            String localCertBytes = Md5Utils.bytesMd5(pisystem.signatures[0].toByteArray());

            return localCertBytes;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 添加默认参数 av/tm/sn
     *
     * @param params Map<String,String>
     */
    public static void addDefaultParams(Context context, Map<String, String> params) {
        addTmParams(context, params);
    }


    /**
     * 添加默认参数 av/tm/sn
     */
    public static void addTmParams(Context context, Map<String, String> params) {
        addCommonParams(context, params, false);
    }

    /**
     * 添加默认参数 av/ts(or tm)/sn
     * @param context
     * @param params
     * @param useTs
     */
    public static void addCommonParams(Context context, Map<String, String> params, boolean useTs) {
        // Seconds since the epoch. For example, 123456789 ms becomes "123456". The same value goes
        // under "ts" or "tm" depending on useTs.
        String ts = Long.toString(new Date().getTime() / 1000);
        if (useTs) {
            params.put("ts", ts);
        } else {
            params.put("tm", ts);
        }
        params.put("av", "android_" + DeviceUtils2.getVersionName(context));
        params.put("mid", DeviceUtils2.getDeviceId(context));
        // Must be last: the "sn" hash covers every entry already in the map, so anything added
        // after this is not signed.
        addSnSign(params);
    }


    /**
     * 添加sn签名
     *
     * @param params Map<String,String>
     */
    public static void addSnSign(Map<String, String> params) {
        putSign("sn", params);
    }

    /**
     * 获取签名putSign("sn",params)
     *
     * @param signKey String
     * @param params  Map<String,String>
     */
    public static void putSign(String signKey, Map<String, String> params) {
        // The key is "", so the hash covers only buildQueryString(params). That output skips "sn",
        // so signing a map that already holds an "sn" gives the same value and then overwrites it.
        String sign = signParams(params, "");
        params.put(signKey, sign);
    }

    /**
     * 获取签名putSignWithKey("sn",params)
     *
     * @param signKey String
     * @param params  Map<String,String>
     */
    public static void putSignWithKey(String signKey, Map<String, String> params) {
        //sign拼接key,不能为空
        putTruncatedSign(signKey, CommonUtils.signKey, params);
    }


    /**
     * 对参数进行签名并以指定的签名参数生成Key放入参数列表中
     *
     * @param signKey String
     * @param key     签名拼接的key
     * @param params  Map<String, String>
     */
    public static void putTruncatedSign(String signKey, String key, Map<String, String> params) {
        // The input is every non-empty key and value joined with no separators, in the map's own
        // order, then the key. For example, {a:"1", b:"2", c:""} becomes "a1b2" + key. Callers
        // pass TreeMaps, so the order is the sorted key order.
        String sign = concatKeyValues(params) + key;
        String signFinal = Md5Utils.stringMd5(sign);
        // Keeps the digest string from index 16 onward, and that tail is what gets sent.
        signFinal = signFinal.substring(16, signFinal.length());
        params.put(signKey, signFinal);
    }

    /**
     * @param params 参与sign
     * @return sign string
     */
    public static String concatKeyValues(Map<String, String> params) {
        // Pairs with a null or empty value are skipped completely, key included, so adding an
        // empty parameter does not change the sign.
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String val = entry.getValue();
            if (val != null && !val.isEmpty()) {
                query.append(entry.getKey()); //sign key
                query.append(entry.getValue());
            }
        }
        if (query.length() > 1) {
            String qStr = query.toString();
            return qStr;
        } else {
            return null;
        }
    }


    /**
     * A null key is treated as "", so the hash is of the query string alone.
     */
    public static String signParams(Map<String, String> params, String key) {
        if (key == null) {
            key = "";
        }
        return Md5Utils.stringMd5(buildQueryString(params) + key);
    }

    public static String buildQueryString(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String val = entry.getValue();
            // Builds "k1=v1&k2=v2" in the map's order, skipping empty values and the "sn" entry.
            // The trailing '&' is cut off. When nothing qualifies, it returns null instead of an
            // empty string.
            if (val != null && !val.isEmpty() && !entry.getKey().equals("sn")) {
                query.append(entry.getKey());
                query.append('=');
                query.append(entry.getValue());
                query.append('&');
            }
        }
        if (query.length() > 1) {
            return query.substring(0, query.length() - 1);
        } else {
            return null;
        }
    }

    /**
     * 根据key值排序
     *
     * @param params Map<String,String>
     * @return key值排序后的Map<String,String>
     */
    public static TreeMap<String, String> sortedCopy(Map<String, String> params) {

        // Returns null, not an empty map, when params is null or empty. The comparator is plain
        // String.compareTo, so the order is by UTF-16 code unit and case-sensitive ("B" sorts
        // before "a"). A null key would throw in compareTo.
        TreeMap<String, String> sortedParams = null;
        if (params != null && !params.isEmpty()) {
            sortedParams = new TreeMap(new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return compareStrings(lhs, rhs);
                }

                public int compareStrings(String lhs, String rhs) {
                    return lhs.compareTo(rhs);
                }
            });
            sortedParams.putAll(params);
        }
        return sortedParams;
    }


    /**
     * 显示软键盘
     *
     * @param context Context
     * @param v       View
     */
    public static void showSoftInput(Context context, View v) {
        // Asks the IME to show for the view, then also calls toggleSoftInput with forced-show
        // flags.
        InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        im.showSoftInput(v, InputMethodManager.SHOW_FORCED);
        im.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 隐藏软键盘
     *
     * @param context Context
     * @param v       View
     */
    public static void hideSoftInput(Context context, View v) {
        InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token. A view that is not attached has no token.
        im.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Below 10000 the count is grouped by thousands, so 9999 becomes "9,999". From 10000 on, it is
     * count/10000 with one decimal, rounded HALF_UP: 12345 gives 1.2345, which becomes "1.2", and
     * is placed into the string resource.
     */
    public static String formatLikeCount(Context context, int count) {
        if (count < 10000) {
            return formatThousands(count);
        }

        // Locale.US symbols make the decimal separator always '.', whatever the device locale.
        DecimalFormat newFormat = new DecimalFormat(
            "0.0", new DecimalFormatSymbols(Locale.US));
        newFormat.setRoundingMode(RoundingMode.HALF_UP);

        return context.getString(AppResources.StringRes.comment_like_count_million, //
            newFormat.format(((double) count) / 10000));
    }


    public static String formatThousands(int count) {
        DecimalFormat newFormat = new DecimalFormat(
            "###,###,###,###", new DecimalFormatSymbols(Locale.US));
        return newFormat.format(count);
    }

    /**
     * Up to and including 1000000 the full grouped number is shown. Above that, the resource gets
     * count/10000 with integer division: 2345678 gives 234, and the fraction is dropped.
     */
    public static String formatCountShort(Context context, int count) {
        if (count <= 1000000) { // 百万
            return formatThousands(count);
        }

        return context.getString(AppResources.StringRes.like_count_million, //
            count / 10000); // unit: W
    }

    /**
     * 获取系统剩余空间
     *
     * @return 剩余空间
     */
    public static long getDataAvailableSize() {
        // Free space of the data partition in bytes, as seen by this app (available blocks, not
        // free blocks).
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());

        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Both operands are longs, so the product cannot overflow int on large partitions.
        long availSize = availableBlocks * blockSize;

        AppLog.warn("CommonUtil", "getDataAvailableSize" + //
            " availSize = " + availSize + " path = " + path);

        return availSize;
    }

    /* 获取sd卡剩余空间
     * @return 剩余空间
     */
    public static long getSdFreeSpace() {
        // Same block arithmetic as getDataAvailableSize, but for the primary external storage
        // directory.
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());

        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        long availSize = availableBlocks * blockSize;

        AppLog.warn("CommonUtil", "getSDFreeSpace" + //
            " availSize = " + availSize + " path = " + path);

        return availSize;

    }

    /**
     * 判断sd卡剩余空间是否不足
     */
    public static boolean isLowStorage() {
        long availSize = getSdFreeSpace();
        // The threshold is 100 * 1024 * 1024 = 104857600 bytes. Exactly that amount counts as not
        // low.
        if (availSize < (100 * 1024 * 1024)) { //100M
            return true;
        }

        return false;
    }

    /**
     * 返回角标数字，如果大于99，就返回...
     */
    public static String formatBadgeCount(int count) {
        // 99 is shown as "99"; 100 and above become "...". Negative values are returned as-is.
        if (count > 99) {
            return "...";
        }

        return String.valueOf(count);
    }

    /**
     * Returns an unfinished builder with three headers. The caller still has to set the URL and
     * method and call build(). The device id is sent as an MD5 hash, not in raw form.
     */
    public static Request.Builder buildRequestHeaders(Context context) {
        return new Request.Builder()
            .addHeader("User-Agent", "cars-android-" + DeviceUtils2.getVersionName(context))
            .addHeader("APPUSERAGENT", HttpUtil.buildUserAgent(context))
            .addHeader("APPDEVICEID", Md5Utils.stringMd5(DeviceUtils2.getDeviceId(context)))
            ;
    }

    /**
     * 日期转换为文件名格式串
     */
    public static String formatDateFileName(Date date) {
        // A new formatter on each call, so no SimpleDateFormat instance is shared between threads.
        // The output has fixed-width fields joined by underscores, which suits a file name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * 文件名格式串转换为日期
     */
    public static Date parseDateFileName(String dateStr) {
        // Must use the same pattern as formatDateFileName to round-trip. Any parse failure is
        // logged and gives null, so callers must check for null.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
            return sdf.parse(dateStr);
        } catch (Throwable e) {
            AppLog.warnWithTrace("CommonUtil", "getDateFormatFileName", e);
        }
        return null;
    }

    /**
     * Cached DC_CHANNEL meta-data value, loaded once per process on the first call that finds it
     * empty.
     */
    private static String channelName;

    /**
     * 国际版: 返回 true
     * 国内版: 返回 false
     */
    public static boolean isInternational(Context context) {
        try {
            if (TextUtils.isEmpty(channelName)) {
                // A missing metaData bundle throws inside the try. That gives false, and
                // channelName stays empty, so the next call reads it again. If only the key is
                // missing, String.valueOf stores "null", which is non-empty and stays cached.
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                channelName = String.valueOf(applicationInfo.metaData.get("DC_CHANNEL"));
            }
            AppLog.warn("CommonUtil", "isInternational" + //
                " mChannel = " + channelName);

            // Only one exact channel string returns true. Every other value, including "null", is
            // the domestic case.
            switch (channelName) {
                case "googleplay":
                    AppLog.warn("CommonUtil", "isInternational" + //
                        " return true");
                    return true;
                default:
                    return false;
            }
        } catch (Throwable t) {
            AppLog.warnWithTrace("CommonUtil", "isInternational", t);
        }

        return false;
    }


    /**
     * 根据给定的host和path生成完整的https url.
     *
     * @param host 域名
     * @param path 路径
     * @return 完整的https url.
     */
    public static String getHttpsUrl(String host, String path) {
        String ret = "https://" + host + path;
        AppLog.warn("CommonUtil", "getHttpsUrl ret = " + ret + //
            " host = " + host + " path = " + path);
        return ret;
    }

    /**
     * 生成融合分享话题内容
     */
    public static String genRichShareText(String content, List<FansResult.Fans> selectedFriendList,
                                          List<FindChannel.Item> selectedChannel, boolean adjustFriend) {
        // Friends are replaced first, then tags. String.replace changes every occurrence, so each
        // "@nickname" or "#tag" in the text becomes a link. Null list entries are skipped. content
        // must be non-null whenever a list has entries.
        AppLog.warn("CommonUtil", "genRichShareText" + //
            " content = " + content + " friends = " + selectedFriendList + //
            " tags = " + selectedChannel);

        // 转换好友信息
        if (null != selectedFriendList) {
            for (FansResult.Fans friend : selectedFriendList) {
                if (null == friend) {
                    continue;
                }

                // Matching is by the raw nickname, while the link built below carries the
                // HTML-escaped form.
                String replaceTarget = "@" + friend.getNickname();
                if (content.contains(replaceTarget)) {
                    String replaceWith = genRichFriendText(friend, adjustFriend);
                    content = content.replace(replaceTarget, replaceWith);
                }
            }
        }

        // 转换标签信息
        if (null != selectedChannel) {
            for (FindChannel.Item tag : selectedChannel) {
                if (null == tag) {
                    continue;
                }

                String replaceTarget = "#" + tag.m_tag_name;
                if (content.contains(replaceTarget)) {
                    String replaceWith = genRichTagText(tag);
                    content = content.replace(replaceTarget, replaceWith);
                }
            }
        }

        AppLog.warn("CommonUtil", "genRichShareText return" + //
            " content = " + content);

        return content;
    }

    public static String genRichFriendText(FansResult.Fans friend, boolean adjustFriend) {
        AppLog.warn("CommonUtil", "genRichFriendText friend = " + friend);

        String target = "";
        if (null != friend) {
            target = "<a href=\"user://?qid=" + friend.qid + //
                "&nickName=" + htmlText(friend.getNickname()) + "\">" + //
                "<font color=\"#3d6da4\"><b>" + //
                "@";
            if (adjustFriend) {
                target += htmlText(CommonUtils.adjustNickname(friend.getNickname()));
            } else {
                target += htmlText(friend.getNickname());
            }
            target += ("</b></font>" + "</a> ");
        }

        return target;
    }

    public static String genRichTagText(FindChannel.Item tag) {
        String target = "";
        if (null != tag) {
            target = "<a href=\"tag://?tagId=" + tag.tag_id + //
                "&tagName=" + htmlText(tag.m_tag_name) + "\">" + //
                "<font color=\"#3d6da4\"><b>" + //
                "#" + htmlText(tag.m_tag_name) + "</b></font>" + //
                "</a> ";
        }

        return target;
    }

    private static String htmlText(String text) {
        // Escapes HTML special characters so a nickname or tag cannot break the markup. Passes
        // null through unchanged.
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    public static String adjustNickname(String nickname) {
        AppLog.warn("CommonUtil", "adjustNickname nickname = " + nickname);

        // Names with the fixed prefix keep their first three and last three characters, and the
        // middle becomes "***". A 12-character name keeps characters 0-2 and 9-11. A 6-character
        // name has an empty middle and is unchanged. A 4- or 5-character name makes substring
        // throw, which is caught, so it is also returned unchanged.
        if (TextUtils.isEmpty(nickname)) {
            return nickname;
        }

        String ret = nickname;
        try {
            if (ret.startsWith("360U")) {
                String orignal = ret.substring(3, ret.length() - 3);

                if (!orignal.isEmpty()) {
                    ret = ret.replace(orignal, "***");
                }
            }
        } catch (Throwable t) {
            AppLog.warnWithTrace("CommonUtil", "adjustNickname", t);
        }

        AppLog.warn("CommonUtil", "adjustNickname ret = " + ret);

        return ret;
    }

    /**
     * Identity function. It returns the name unmasked and only logs it.
     */
    public static String keepNickname(String nickname) {
        AppLog.warn("CommonUtil", "adjustNickname2 nickname = " + nickname);

        return nickname;
    }


    /**
     * 填充url参数
     */
    public static String appendQuerySeparator(String path) {
        // "a/b" becomes "a/b?", "a?x=1" becomes "a?x=1&", and "a?" or "a?x=1&" stay as they are.
        // The result is always ready for "key=value" to be appended.
        String ret = path;
        if (!path.contains("?")) {
            ret += "?";
        } else if (!ret.endsWith("&") && !ret.endsWith("?")) {
            ret += "&";
        }
        return ret;
    }

    /**
     * 比较2个url是否相同, 不分http/https
     *
     * @return true：相同，false：不相同
     */
    public static boolean isUrlSame(String url1, String url2) {
        Uri uri1 = Uri.parse(url1);
        Uri uri2 = Uri.parse(url2);
        String propertyStr1 = Uri.withAppendedPath(uri1, "abc").toString(); //  统一规范成 abc 结尾
        String propertyStr2 = Uri.withAppendedPath(uri2, "abc").toString(); //  统一规范成 abc 结尾

        //比较的时候，不分http/https
        propertyStr1 = propertyStr1.replaceFirst("https", "http");
        propertyStr2 = propertyStr2.replaceFirst("https", "http");

        AppLog.warn("CommonUtil", "isUrlSame url1 = " + url1);
        AppLog.warn("CommonUtil", "isUrlSame url2 = " + url2);
        AppLog.warn("CommonUtil", "isUrlSame new1 = " + propertyStr1);
        AppLog.warn("CommonUtil", "isUrlSame new2 = " + propertyStr2);

        if (propertyStr1.equals(propertyStr2)) {
            return true;
        }

        return false;
    }

    /**
     * 判断当前是否处于夜间时段 (18:00-6:00)
     */
    public static boolean isNight() {
        try {
            // Reads the hour of day (00-23) in the default time zone. Hour 17 gives false, 18
            // gives true, 5 gives true and 6 gives false. Any failure gives false.
            SimpleDateFormat df = new SimpleDateFormat("HH");
            int currentHour = Integer.parseInt(df.format(new Date()));
            int nightStart = 18;
            int nightEnd = 6;
            int zeroTime = 24;
            if ((currentHour >= 0 && currentHour < nightEnd)
                || (currentHour >= nightStart && currentHour < zeroTime)) {
                // 0:00-6:00  18:00-23:59夜间模式打开
                return true;
            } else {
                return false;
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace("CommonUtil", "isNight", e);
        }

        return false;
    }

    public static int getStatusBarHeight(Context ctx) {
        int height = 0;
        try {
            // Looks up the platform dimen by name. If it is missing or the lookup fails, the
            // result is 0.
            int resid = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resid > 0) {
                height = ctx.getResources().getDimensionPixelSize(resid);
            }
        } catch (Throwable t) {
            AppLog.warnWithTrace("CommonUtil", "getStatusBarHeight", t);
        }

        return height;
    }

    /**
     * True only for API levels strictly above 19. KitKat itself gives false.
     */
    public static boolean isAboveKitKat() {
        // 4.4 19
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT;
    }


    /**
     * Selects one of the two fixed output presets in getMediaEditorParamsByType.
     */
    enum ResolutionType {
        TYPE_480P,
        TYPE_720P,
    }

    /**
     * Output settings for the media editor. Only the size and rate fields are filled here.
     * reservedName and reservedValue stay null.
     */
    public static class MediaEditorParams {
        public int outWidth;
        public int outHeight;
        public int codeRate;
        public String reservedName;
        public String reservedValue;
    }

    public static MediaEditorParams genMediaEditorParams(int inHeight, String model) {
        AppLog.warn("CommonUtil", "genMediaEditorParams" +//
            " inHeight = " + inHeight + " model = " + model);

        // A known input height wins: below 720 gives the smaller preset, and 720 or above gives
        // the larger one. For 0 or negative heights, the device model decides. model must then be
        // non-null, because switching on a null String throws.
        if (inHeight > 0) {
            if (inHeight < 720) {
                return getMediaEditorParamsByType(ResolutionType.TYPE_480P);
            } else {
                return getMediaEditorParamsByType(ResolutionType.TYPE_720P);
            }
        } else {
            switch (model) {
                case "J501":
                case "J501C":
                    return getMediaEditorParamsByType(ResolutionType.TYPE_480P);
                default:
                    return getMediaEditorParamsByType(ResolutionType.TYPE_720P);
            }
        }
    }

    public static MediaEditorParams getMediaEditorParamsByType(ResolutionType type) {
        MediaEditorParams ret = new MediaEditorParams();

        // Any type other than TYPE_480P, null included, gets the 1280x720 preset.
        if (ResolutionType.TYPE_480P == type) {
            ret.outWidth = 848;
            ret.outHeight = 480;
            ret.codeRate = 419430;
        } else {
            ret.outWidth = 1280;
            ret.outHeight = 720;
            ret.codeRate = 629145;
        }
        // Checked once so the three log lines are skipped when both log outputs are off.
        if (AppLog.consoleEnabled || AppLog.fileEnabled) {
            AppLog.warn("CommonUtil", "getMediaEditorParams ret.outWidth = " + ret.outWidth);
            AppLog.warn("CommonUtil", "getMediaEditorParams ret.outHeight = " + ret.outHeight);
            AppLog.warn("CommonUtil", "getMediaEditorParams ret.codeRate = " + ret.codeRate);
        }

        return ret;
    }

    public static String decodeUtf8(String s) {
        String ret = null;

        try {
            // URL-decoding turns "+" into a space and "%xx" into bytes. A malformed escape throws,
            // is logged, and gives null.
            ret = URLDecoder.decode(s, "UTF-8");
        } catch (Throwable t) {
            AppLog.warnWithTrace("CommonUtil", "decodeUTF8", t);
        }

        return ret;
    }

    /**
     * @return 是否在主线程
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * 判断当前线程是否是主线程, 是则直接调用，否则放到主线程里执行。
     *
     * @param runnable
     */
    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs before this returns. From any other thread it is
        // only queued, so the caller must not expect it to have run yet.
        if (isMainThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * 自适应状态栏透明模式
     *
     * @param window PopupWindow
     * @param enable true, layout in screen, 否则不在全屏内
     */
    public static void fitPopupWindowOverStatusBar(PopupWindow window, boolean enable) {
        // Sets PopupWindow's private mLayoutInScreen field by reflection on API 21 and up. If the
        // field does not exist, the error is logged and the window keeps its default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Field mLayoutInScreen = PopupWindow.class.getDeclaredField("mLayoutInScreen");
                mLayoutInScreen.setAccessible(true);
                mLayoutInScreen.set(window, enable);
            } catch (Throwable t) {
                AppLog.warnWithTrace("CommonUtil", "fitPopupWindowOverStatusBar", t);
            }
        }
    }

    /**
     * 允许内容延伸到刘海区域
     */
    @TargetApi(Build.VERSION_CODES.P)
    private static void fitCutoutMode(Window window) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                final WindowManager.LayoutParams attributes = window.getAttributes();
                // SHORT_EDGES lets the window draw into the display cutout along the short screen
                // edges. Below API 28 nothing is changed.
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(attributes);
            }
        } catch (Throwable t) {
            AppLog.warnWithTrace("CommonUtil", "fitCutoutMode", t);
        }
    }

    /**
     * 设置window 状态栏背景 透明模式
     *
     * @param window 主window
     * @param statusBarDark = true title是黑色; false title是白色
     */
    public static void setStatusBarBgTransparent(Window window, Activity activity, boolean statusBarDark) {
        // The steps must stay in this order. Later steps rely on the window flags set by earlier
        // ones, and setStatusBarDarkMode's setSystemUiVisibility replaces the visibility flags set
        // here.
        if (window == null)
            return;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//19
                setTranslucentStatus(window, true);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 21
                // On API 21+ the translucent flag set just above is cleared again. Instead the app
                // draws the status bar background itself with an explicit color under a layout
                // that extends into the status bar.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // API 21-22 cannot switch to dark status bar icons (that flag needs API 23), so a
                // dark title there gets the first color instead of the fully transparent one.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 && statusBarDark) {
                    window.setStatusBarColor(Color.parseColor("#13000000"));
                } else {
                    window.setStatusBarColor(Color.parseColor("#00000000"));
                }
            } else {
                // API 19-20 have no setStatusBarColor, so a tint view from StatusBarTintManager
                // stands in. It needs the activity, so with a null activity this step is skipped.
                if (activity != null) {
                    StatusBarTintManager mTintManager = new StatusBarTintManager(activity);
                    mTintManager.setStatusBarTintEnabled(true);
                    if (!statusBarDark) {
                        mTintManager.setStatusBarTintResource(AppResources.ColorRes.transparent);
                    } else {
                        mTintManager.setStatusBarTintResource(AppResources.ColorRes.status_bar_color_v22);
                    }
                }
            }

            // 刘海屏处理
            fitCutoutMode(window);

            setStatusBarDarkMode(statusBarDark, window);

            // 输入法为adjustResize模式时修正布局高度
            if (activity != null && isResizeInputSoftMode(window)) {
                // Only windows in adjustResize mode need the layout height correction, and it
                // needs the activity.
                AndroidBug5497Workaround.assistActivity(activity);
            }
        } catch (Throwable t) {
            AppLog.warnWithTrace("CommonUtil", "setStatusBarBgTransparent", t);
        }
    }

    private static boolean isResizeInputSoftMode(Window window) {
        try {
            WindowManager.LayoutParams attrs = window.getAttributes();
            // softInputMode packs the adjust mode and the visibility state together, so only the
            // adjust bits are compared.
            int afterMask = attrs.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST;
            AppLog.warn("CommonUtil", "isResizeInputSoftMode" + //
                " attrs.softInputMode = " + attrs.softInputMode + " after mask = " + afterMask);
            if (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE == afterMask) {
                return true;
            }
        } catch (Throwable t) {
            AppLog.warnWithTrace("CommonUtil", "isResizeInputSoftMode", t);
        }

        return false;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setTranslucentStatus(Window mWindow, boolean on) {
        try {
            // Works on the window's current LayoutParams and writes them back, so other flags are
            // kept and only the translucent-status bit changes.
            WindowManager.LayoutParams winParams = mWindow.getAttributes();
            int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (on) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            mWindow.setAttributes(winParams);
        } catch (Throwable t) {
            AppLog.warnWithTrace("CommonUtil", "setTranslucentStatus", t);
        }
    }

    /**
     * 设置状态栏为暗色模式
     *
     * @param titleDark true - 黑色
     */
    public static void setStatusBarDarkMode(boolean titleDark, Window window) {
        // The two vendor checks come before the stock path. On those devices the stock
        // setSystemUiVisibility is not called, so the flags from setStatusBarBgTransparent remain.
        if (isMeizu()) {
            setMeizuStatusBarDark(titleDark, window);
        } else if (isMiui()) {
            setMiuiStatusBarDark(titleDark, window);
        } else if (titleDark) {
            // Android 6.0 以上可修改状态栏字体颜色
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // Dark icons use LIGHT_STATUS_BAR, which exists only from API 23, so on older
                // stock builds a dark title changes nothing here. This call drops LAYOUT_STABLE
                // and keeps LAYOUT_FULLSCREEN.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    private static void setMeizuStatusBarDark(boolean titleDark, Window window) {
        WindowManager.LayoutParams lp = window.getAttributes();
        try {
            // Vendor-specific flag and field on LayoutParams, looked up by reflection. On other
            // builds they are absent, and the exception is printed with no change made.
            Class<?> instance = Class.forName("android.view.WindowManager$LayoutParams");
            int value = instance.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON").getInt(lp);
            Field field = instance.getDeclaredField("meizuFlags");
            field.setAccessible(true);
            int origin = field.getInt(lp);
            if (titleDark) {
                // Sets or clears the flag bit in the vendor field of the window's current
                // LayoutParams object, leaving the other bits in that field as they were.
                field.set(lp, origin | value);
            } else {
                field.set(lp, (~value) & origin);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setMiuiStatusBarDark(boolean statusBarDark, Window window) {
        Class<? extends Window> clazz = window.getClass();
        try {
            int darkModeFlag = 0;
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            // The field is static, so the object passed to getInt is ignored.
            darkModeFlag = field.getInt(layoutParams);
            // setExtraFlags(value, mask) changes only the bits in mask. Passing the flag as both
            // value and mask sets it, and passing 0 with the flag as mask clears it.
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            if (statusBarDark) {
                //状态栏透明且黑色字体
                extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
            } else {
                //清除黑色字体
                extraFlagField.invoke(window, 0, darkModeFlag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isMiui() {
        boolean ret = false;

        try {
            RomUtil romUtil = RomUtil.getInstance();

            // Any one of the three system properties with a non-null value marks the build. An
            // IOException from RomUtil gives false.
            if (romUtil.getProperty("ro.miui.ui.version.code", null) != null
                || romUtil.getProperty("ro.miui.ui.version.name", null) != null
                || romUtil.getProperty("ro.miui.internal.storage", null) != null) {
                ret = true;
            }
        } catch (IOException e) {
        }

        return ret;
    }

    /**
     * 自定义判断是否是魅族机型的方法
     * <p>
     * 主要通过反射判断
     *
     * @return 是否是魅族机型
     */
    public static boolean isMeizu() {
        try {
            // getMethod throws rather than returning null, so whether the call throws decides the
            // result: the method exists gives true, and any exception gives false.
            Method method = Build.class.getMethod("hasSmartBar");
            return method != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 打开权限设置页面
     */
    public static void gotoPermissionSettings(Activity context) {
        try {
            // Opens the system app-details screen for this app's own package. NEW_TASK is added.
            // If no activity can handle the intent, the error is logged and nothing is shown.
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable t) {
            AppLog.warnWithTrace("CommonUtil", "gotoPermissionSettings", t);
        }
    }

    /**
     * 右对齐字符串，不足补0
     */
    public static String padLeftZeros(String inputString, int length) {
        // Zeros go on the left until the length is reached: ("42", 5) gives "00042". Input that is
        // already long enough, or a length of zero or less, is returned unchanged.
        if (inputString.length() >= length) {
            return inputString;
        }

        StringBuilder sb = new StringBuilder();
        while (sb.length() < length - inputString.length()) {
            sb.append('0');
        }

        sb.append(inputString);

        return sb.toString();
    }

    public static String appendM2Param(String path) {
        String m2 = AppConfig2.m2Holder.getM2();

        AppLog.warn("CommonUtil", "getCarDvrHttpUrlWithM2" +
            " url = " + path + " m2 = " + m2);

        if (TextUtils.isEmpty(m2)) {
            return path;
        }

        if (TextUtils.isEmpty(path)) {
            return path;
        }

        if (isUrlContainsParams(path, "m2")) {
            return path;
        }

        String ret = appendQuerySeparator(path);
        ret = ret + "m2=" + m2;
        AppLog.warn("CommonUtil", "getCarDvrHttpUrlWithM2 ret = " + ret);

        return ret;
    }

    public static boolean isUrlContainsParams(String url, String param) {
        try {
            String prefix = param + "=";
            // Only the text between the first and second "?" is searched. A match needs "param="
            // at its start or after an "&", so "xm2=1" does not count as "m2". Without a "?" the
            // result is false.
            String[] urlparts = url.split("\\?");
            if (urlparts != null && urlparts.length >= 2) {
                String urlParts = urlparts[1];
                if (!TextUtils.isEmpty(urlParts)) {
                    return urlParts.startsWith(prefix) || urlParts.contains("&" + prefix);
                }
            }
        } catch (Throwable t) {
            AppLog.warnWithTrace("CommonUtil", "isUrlContainsParams", t);
        }

        return false;
    }


    /**
     * 格式化时间
     */
    public static String formatDate(Date date, String dateFormatInString) {
        // A new formatter per call with the default locale. An invalid pattern throws
        // IllegalArgumentException to the caller.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormatInString, Locale.getDefault());
        return sdf.format(date);
    }

    public static boolean isSameDay(long time1, long time2) {
        try {
            // Both instants become calendar dates in the default time zone, so 23:59 and 00:01 of
            // the next day give false. If Joda fails for any reason, the Calendar comparison below
            // gives the same day-level answer.
            LocalDate day1 = new LocalDate(time1);
            LocalDate day2 = new LocalDate(time2);
            return day1.equals(day2);
        } catch (Throwable t) {
            AppLog.warnWithTrace("CommonUtil", "isSameDay", t);
        }

        return isSameDayMillis(time1, time2);
    }

    public static boolean isSameDayMillis(long time1, long time2) {
        return isSameDayByCalendar(new Date(time1), new Date(time2));
    }

    public static boolean isSameDayByCalendar(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();

        cal1.setTime(date1);
        cal2.setTime(date2);

        // Year and day-of-year in the default zone are compared together, so the same day-of-year
        // in different years is not a match.
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
            && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 适配Page中底部流量框
     */
    public static void adjustPagePaddingBottom(View view) {
        try {
            Context ctx = view.getContext();
            // Only the bottom padding changes, to the navigation bar height, and only while a
            // navigation bar takes screen space. Otherwise the padding is left as it was, not reset.
            if (DataUsageChecker.hasNavigationBar(ctx)) {
                int bottom = ScreenUtils.getNavigationBarHeight(ctx);
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottom);
            }
        } catch (Throwable t) {
            AppLog.warnWithTrace("CommonUtil", "adjustPagePaddingBottom", t);
        }
    }

    /**
     * 获取目标View的可见区域百分比 (0 - 100%)
     */
    public static int getViewVisibilityPercents(View target) {
        // Returns a whole percentage (integer division) of the view's height that is inside its
        // local visible rect. A null view or one with zero height gives 0.
        if (target == null) {
            return 0;
        }

        Rect r = new Rect();
        target.getLocalVisibleRect(r);

        int targetHeight = target.getHeight();
        int percents = 0;

        AppLog.info("CommonUtil", "getViewVisibilityPercents " +
            "viewRect top " + r.top + ", left " + r.left +
            ", bottom " + r.bottom + ", right " + r.right);
        AppLog.info("CommonUtil", "getViewVisibilityPercents height " + targetHeight);

        if (targetHeight == 0) {
            return 0;
        }

        // Height 200 with visible top 50 means the upper part is clipped, giving (200-50)*100/200
        // = 75. With top 0 and bottom 120 the lower part is clipped, giving 120*100/200 = 60. With
        // top 0 and bottom 200 the whole view is visible, giving 100.
        if (isTopVisible(targetHeight, r)) {    // 目标视图可见区域在目标视图的底部
            percents = (targetHeight - r.top) * 100 / targetHeight;
        } else if (isBottomVisible(targetHeight, r)) {  // 目标视图可见区域在目标视图的顶部
            percents = r.bottom * 100 / targetHeight;
        } else if (r.bottom >= 0 && r.top < targetHeight) {    // 目标视图在可见区域内
            percents = 100;
        }

        AppLog.info("CommonUtil", "<< getViewVisibilityPercents" +
            ", percents " + percents);

        return percents;
    }

    private static boolean isBottomVisible(int targetHeight, Rect r) {
        return r.bottom > 0 && r.bottom < targetHeight;
    }

    private static boolean isTopVisible(int targetHeight, Rect r) {
        return r.top > 0 && r.top < targetHeight;
    }

    public static boolean isValidLatLng(double lat, double lng) {
        // The bounds are inclusive, so 90/-90 latitude and 180/-180 longitude are accepted.
        if (lat < -90 || lat > 90 || lng < -180 || lng > 180) {
            return false;
        }

        return true;
    }


    /** International builds have no share channels. */
    public static boolean isShareDisabled(Activity activity) {
        // Decided by the cached build channel from isInternational.
        return isInternational(activity);
    }

    /** The map features (e-rail, parking monitor, driving track) need the domestic map SDK. */
    public static boolean shouldHideMapFeatures(Activity activity) {
        // Same test as isShareDisabled, so both features switch on or off together for a build.
        return isInternational(activity);
    }

    public static boolean hasBoundDevice(Context context) {
        // True when MyCameraList reports at least one entry for this context.
        return MyCameraList.getInstance(context).getCount() > 0;
    }
}
