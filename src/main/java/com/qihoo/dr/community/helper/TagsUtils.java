/*
 * Maintains the community tag configuration. loadTagsFromServer fetches a JSON list of tags, drops
 * hidden ones, and carries over per-tag defaultCode and isFirst from the copy saved in
 * SharedPreferences. It then hands the result to FragmentRecommend and persists it on a background
 * thread, while an empty or missing server list clears the saved copy. The preferences object and
 * the last selected parent code are cached in static fields, created lazily by whichever method
 * runs first.
 */
package com.qihoo.dr.community.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.dr.community.Constants2;
import com.qihoo.dr.community.FragmentRecommend;
import com.qihoo.dr.community.pojo.JavaBean.Tags;
import com.qihoo.dr.utils.PrefsStore;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.HttpUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class TagsUtils {
    /**
     * Guards against overlapping loads; it is reset in both callbacks so a later call can retry.
     */
    private static boolean sLoading = false;
    private static SharedPreferences sPrefs;
    private static String sLastParentCode;

    private static String buildConfigUrl(Context context) {
        String url = CommonUtils.getHttpsUrl(Constants2.iotHost, "/feed/community_config.html");

        //业务参数
        TreeMap<String, String> params = new TreeMap<>();
        CommonUtils.addCommonParams(context, params, true);

        url += "?";
        url += HttpUtil.buildQueryString(params);
        return url;
    }

    public static void loadTagsFromServer(final Context context) {
        if (sLoading) return;
        sLoading = true;

        String url = buildConfigUrl(context);
        AppLog.warn("TagsLoadUtils", "loadTagsFromServer url = " + url);
        Request request = CommonUtils.buildRequestHeaders(context).url(url).build();
        Constants2.httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                sLoading = false;
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String body = null;
                try {
                    body = response.body().string();
                    AppLog.info("TagsLoadUtils", "loadTagsFromServer onResponse parse json start http_result = " + body);
                    List<Tags> list = new Gson().fromJson(body, new TypeToken<List<Tags>>() {
                    }.getType());
                    AppLog.info("TagsLoadUtils", "loadTagsFromServer onResponse parse json end ads = " + list);

                    if (list != null && list.size() > 0) {
                        removeHiddenTags(list);

                        //合并本地保存的默认值
                        List<Tags> oldTags = loadTagsFromPrefs(context);
                        list = mergeTagDefaults(list, oldTags);

                        saveTagsInBackground(context, list);
                    } else {
                        //覆盖本地的数据
                        saveTagsJson(context, "");
                    }
                } catch (Throwable e) {
                    AppLog.warnWithTrace("TagsLoadUtils", "parse json of " + body, e);
                }
                // Also reached if reading the body throws, since that happens inside the try.
                sLoading = false;
            }
        });
    }

    /**
     * Mutates and returns the same list. For each server tag whose code matches a saved tag, a
     * non-empty saved defaultCode overrides the server's and isFirst is always copied. Tags with
     * no saved match, or a null oldTags, keep their server values.
     */
    public static List<Tags> mergeTagDefaults(List<Tags> orderTags, List<Tags> oldTags) {
        if (orderTags == null) return orderTags;

        for (Tags t : orderTags) {
            Tags old = findTagByCode(oldTags, t.code);
            if (old != null) {
                if (!TextUtils.isEmpty(old.defaultCode)) t.defaultCode = old.defaultCode;
                t.isFirst = old.isFirst;
            }
        }

        return orderTags;
    }

    /**
     * Returns the first tag with an equal non-empty code, or null when the list is null, the code
     * is empty or nothing matches.
     */
    public static Tags findTagByCode(List<Tags> list, String code) {
        if (list != null && !TextUtils.isEmpty(code)) {
            for (Tags t : list) {
                if (!TextUtils.isEmpty(t.code) && t.code.equals(code)) return t;
            }
        }
        return null;
    }

    /**
     * Unlike findTagByCode, a miss falls back to the first sub-item, so only a null or empty list
     * or an empty code gives null; for example, code z over [a, b] returns a.
     */
    public static Tags.SubItem findSubItemByCode(List<Tags.SubItem> list, String code) {
        if (list != null && list.size() > 0 && !TextUtils.isEmpty(code)) {
            for (Tags.SubItem t : list) {
                if (!TextUtils.isEmpty(t.code) && t.code.equals(code)) return t;
            }
            return list.get(0);
        }

        return null;
    }

    /**
     * Returns null, not an empty list, when nothing is stored or the stored JSON fails to parse;
     * the error is logged and swallowed.
     */
    public static List<Tags> loadTagsFromPrefs(Context context) {
        try {
            if (sPrefs == null) sPrefs = PrefsStore.getPrefs(context, "tags_prefs");
            String jsonStr = PrefsStore.getString(sPrefs, "tags");
            AppLog.warn("TagsLoadUtils", "loadFromPrefs jsonStr = " + jsonStr);
            if (!TextUtils.isEmpty(jsonStr)) {
                return new Gson().fromJson(jsonStr, new TypeToken<List<Tags>>() {
                }.getType());
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace("TagsLoadUtils", "loadFromPrefs", e);
        }
        return null;
    }

    /**
     * Hands the list to FragmentRecommend and writes its JSON on a new thread for each call, so
     * callers return before the write; two quick saves may finish in either order.
     */
    public static void saveTagsInBackground(final Context context, List<Tags> list) {
        final List<Tags> ads = list;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FragmentRecommend.setTags(ads);
                    String jsonStr = new Gson().toJson(ads);
                    saveTagsJson(context, jsonStr);
                } catch (Throwable e) {
                    AppLog.warnWithTrace("TagsLoadUtils", "saveToPrefs", e);
                }
            }
        }).start();
    }

    /**
     * Writing an empty string is how an empty server result clears the stored list;
     * loadTagsFromPrefs then treats it as no data.
     */
    public static void saveTagsJson(Context context, String jsonStr) {
        if (sPrefs == null) sPrefs = PrefsStore.getPrefs(context, "tags_prefs");
        PrefsStore.putString(sPrefs, "tags", jsonStr);
    }

    public static void saveLastParentCode(Context context, String parentCode) {
        // The in-memory cache is updated first, so getLastParentCode sees the new value
        // immediately.
        sLastParentCode = parentCode;
        if (sPrefs == null) sPrefs = PrefsStore.getPrefs(context, "tags_prefs");
        final String KEY_LAST_PARENT_CODE_POS = "PREFS_KEY_LAST_PARENT_CODE_POS";
        PrefsStore.putString(sPrefs, KEY_LAST_PARENT_CODE_POS, parentCode);
    }

    public static String getLastParentCode(Context context) {
        // Preferences are read only while the cache is null; once a non-null value is cached,
        // later calls skip them.
        if (sLastParentCode == null) {
            if (sPrefs == null) sPrefs = PrefsStore.getPrefs(context, "tags_prefs");
            final String KEY_LAST_PARENT_CODE_POS = "PREFS_KEY_LAST_PARENT_CODE_POS";
            sLastParentCode = PrefsStore.getString(sPrefs, KEY_LAST_PARENT_CODE_POS);
        }
        return sLastParentCode;
    }

    public static boolean hasTags(List<Tags> list) {
        return list != null && list.size() > 0;
    }

    //移除不显示的标签
    public static void removeHiddenTags(List<Tags> tags) {
        if (tags != null && tags.size() > 0) {
            Iterator<Tags> iterator = tags.iterator();
            while (iterator.hasNext()) {
                Tags t = iterator.next();
                if (!t.isShow()) {
                    // Removing through the iterator lets the list shrink during the walk without a
                    // concurrent-modification error.
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Returns the position of the first tag with this code, or -1 for no match, a null or empty
     * list, or an empty code.
     */
    public static int indexOfTagCode(List<Tags> list, String tagCode) {
        if (list != null && list.size() > 0 && !TextUtils.isEmpty(tagCode)) {
            for (int i = 0; i < list.size(); i++) {
                Tags t = list.get(i);
                if (!TextUtils.isEmpty(t.code) && tagCode.equals(t.code)) {
                    return i;
                }
            }
        }
        return -1;
    }
}
