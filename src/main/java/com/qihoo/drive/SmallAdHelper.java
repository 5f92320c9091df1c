/*
 * Fetches the small-ad list from the server and decides whether one should be shown.
 * requestSmallAd marks the helper as checking and sends the request built by buildCheckUrl. On
 * response it parses the JSON list, converts the times, sorts the list newest-first and picks the
 * first enabled ad active now. It skips that ad if its URL matches the one saved by saveLastAdUrl,
 * and loads an unseen ad's picture through Fresco before showAd publishes it. The network and
 * image callbacks change status and currentAd only through posts to a main-thread Handler.
 */
package com.qihoo.drive;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.dr.community.Constants2;
import com.qihoo.dr.pojo.JavaBean.SmallAd;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.HttpUtil;
import com.qihoo.dr.utils.SettingCommon;
import com.qihoo.dr.utils.common.Base64Codec;
import com.qihoo.dr.utils.fresco.FrescoUtils;
import com.qihoo.dr.utils.fresco.LoadCallback;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class SmallAdHelper {

    private final static String LAST_SMALL_AD_URL = "LAST_SMALL_AD_URL";
    /**
     * Starts at idl; requestSmallAd sets checking, and its callbacks end in hasAD or none. While
     * the status is checking, requestSmallAd returns at once.
     */
    private AdStatus status = AdStatus.idl;
    /**
     * Bound to the main looper, so updates made through setStatus and showAd run on the main
     * thread even when called from network or image callbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private SmallAd currentAd;

    public enum AdStatus {

        idl,
        checking,
        hasAD,
        none;
    }

    public SmallAd getCurrentAd() {
        return currentAd;
    }

    private String buildCheckUrl(Context context) {
        String url = CommonUtils.getHttpsUrl(Constants2.serverUrl, "/ads/cpgg.json");
        Map<String, String> params = new TreeMap<String, String>();
        CommonUtils.addCommonParams(context, params, true);
        url += "?";
        url += HttpUtil.buildQueryString(params);
        return url;
    }

    public void requestSmallAd(final Context context) {
        if (status == AdStatus.checking) return;
        status = AdStatus.checking;
        // Clearing the previous ad at once keeps hasAd false for the whole check.
        currentAd = null;

        String url = buildCheckUrl(context);
        AppLog.warn("SmallAdHelper", "checkNewSmallAd url = " + url);

        final Request request = CommonUtils.buildRequestHeaders(context).url(url).build();
        Call call = DrApplication.getInstance().getHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

                setStatus(AdStatus.none);
            }

            @Override
            public void onResponse(Response response) throws IOException {

                String http_result = response.body().string();

                Gson gson = new Gson();
                List<SmallAd> ads = null;
                try {
                    AppLog.info("SmallAdHelper", "checkNewSmallAd onResponse parse json start http_result = " + http_result);
                    ads = gson.fromJson(http_result, new TypeToken<List<SmallAd>>() {
                    }.getType());
                    AppLog.info("SmallAdHelper", "checkNewSmallAd onResponse parse json end ads = " + ads);

                    // A null or empty list ends as none here, as does any exception thrown further
                    // down this block.
                    if (ads == null || ads.size() <= 0) {
                        setStatus(AdStatus.none);
                        return;
                    }

                    parseAdTimes(ads);
                    sortAdsByBeginTime(ads);

                    SmallAd ad = pickUsableAd(ads);
                    AppLog.warn("SmallAdHelper", "checkNewSmallAd getUsableAd ad = " + ad);

                    // hasShowedAd also reports true when no ad qualified, so a null pick ends as
                    // none instead of reaching downloadAdPic.
                    boolean isShowed = hasShowedAd(context, ad);
                    AppLog.warn("SmallAdHelper", "checkNewSmallAd hasShowed = " + isShowed);
                    if (!isShowed) {
                        downloadAdPic(context, ad);
                    } else { //如果有广告图但是已经显示过了，那么也设置为none
                        setStatus(AdStatus.none);
                    }

                } catch (Throwable e) {
                    AppLog.warnWithTrace("SmallAdHelper", "parse json of " + http_result, e);
                    setStatus(AdStatus.none);
                }
            }
        });
    }

    /**
     * Times that fail to parse become -1, and an end time of -1 means the ad is never active in
     * pickUsableAd.
     */
    private void parseAdTimes(List<SmallAd> ads) {
        if (ads != null && ads.size() > 0) {
            for (SmallAd ad : ads) {
                if (ad == null) continue;

                ad.beginTimeLong = parseTime(ad.beginTime);
                ad.endTimeLong = parseTime(ad.endTime);
            }
        }
    }

    private long parseTime(String timeStr) {
        long result = -1;
        try {
            // Reads the text in the default time zone; null or malformed text is caught and gives
            // -1.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = format.parse(timeStr);
            result = date.getTime();
        } catch (Throwable e) {
            AppLog.error("SmallAdHelper", "convertTime timeStr = " + timeStr);
        }
        return result;
    }

    /**
     * Sorts by beginTimeLong in descending order, so begin times 10 and 20 come out as 20, 10. A
     * null entry makes the comparison throw, and requestSmallAd's catch turns that into status
     * none.
     */
    private void sortAdsByBeginTime(List<SmallAd> ads) {
        if (ads != null && ads.size() > 0) {
            Collections.sort(ads, new Comparator() {
                @Override
                public int compare(Object o, Object o2) {
                    return compareBeginTime((SmallAd) o, (SmallAd) o2);
                }

                public int compareBeginTime(SmallAd b1, SmallAd b2) {
                    if (b1.beginTimeLong > b2.beginTimeLong) {
                        return -1;
                    } else if (b1.beginTimeLong < b2.beginTimeLong) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
        }
    }

    /**
     * Returns the first ad with status "1" whose begin and end times include now. Take A (begin
     * 10, end 30) and B (begin 20, end 40) at time 15: the sorted order is B, A, B has not begun
     * yet, so A is returned. Returns null when no ad matches.
     */
    private SmallAd pickUsableAd(List<SmallAd> ads) {
        if (ads != null && ads.size() > 0) {
            long currentTime = System.currentTimeMillis();
            AppLog.warn("SmallAdHelper", "getUsableAd ads = " + ads + " currentTime = " + currentTime);
            for (SmallAd ad : ads) {
                if (ad == null) continue;

                if (!TextUtils.isEmpty(ad.status) && ad.status.equals("1")) {
                    if (currentTime >= ad.beginTimeLong && currentTime <= ad.endTimeLong) {
                        return ad;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A missing ad or ad URL counts as already shown. An empty saved value means nothing was
     * recorded, so the ad counts as new; otherwise the saved value is Base64-decoded and compared
     * with ad.url.
     */
    private boolean hasShowedAd(Context context, SmallAd ad) {
        if (ad == null || TextUtils.isEmpty(ad.url)) return true;

        String adUrlBase64 = SettingCommon.getConfigString(context, LAST_SMALL_AD_URL, "");
        if (TextUtils.isEmpty(adUrlBase64)) return false;

        String lastAdUrl = Base64Codec.decode(adUrlBase64.getBytes(), 0, "utf-8");

        String currentAdUrl = ad.url;

        AppLog.warn("SmallAdHelper", "checkIfHasShowed lastAdUrl = " + lastAdUrl);
        AppLog.warn("SmallAdHelper", "checkIfHasShowed currentAdUrl = " + currentAdUrl);

        if (currentAdUrl.equals(lastAdUrl)) return true;

        return false;
    }

    /**
     * Stores the URL Base64-encoded under LAST_SMALL_AD_URL. A null or empty URL stores an empty
     * string, so the next hasShowedAd reports false.
     */
    public static void saveLastAdUrl(Context context, String adUrl) {
        String adUrlBase64 = "";
        if (!TextUtils.isEmpty(adUrl)) {
            adUrlBase64 = Base64Codec.encode(adUrl.getBytes(), 0, "utf-8");
        }

        AppLog.warn("SmallAdHelper", "setLastSmallUrl adUrl = " + adUrl + " adUrlBase64 = " + adUrlBase64);
        SettingCommon.setConfigString(context, LAST_SMALL_AD_URL, adUrlBase64);
    }

    /**
     * A missing picture URL ends as none. Otherwise Fresco's callbacks decide the outcome: success
     * calls showAd and failure sets none.
     */
    public void downloadAdPic(final Context context, final SmallAd ad) {
        final String url = ad.pic;
        if (TextUtils.isEmpty(url)) {
            setStatus(AdStatus.none);
            return;
        }

        FrescoUtils.loadImage(context, url, new LoadCallback() {
            @Override
            public void onStart() {
                AppLog.warn("SmallAdHelper", "onDownloadStart ad = " + ad);
            }

            @Override
            public void onProgress(float percent) {
            }

            @Override
            public void onResult(Bitmap result) {
                AppLog.warn("SmallAdHelper", "downloadAdPic bitmap = " + result + " ad = " + ad);
                showAd(context, result, ad);
            }

            @Override
            public void onFailure() {
                AppLog.warn("SmallAdHelper", "onDownloadFail ad = " + ad);
                setStatus(AdStatus.none);
            }
        });
    }

    /**
     * Posted to the main thread so that currentAd and hasAD are both set before
     * BroadcastUtils.notifyAdReady runs, and hasAd and getCurrentAd then return them.
     */
    public void showAd(final Context context, final Bitmap bitmap, final SmallAd ad) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                currentAd = ad;
                status = AdStatus.hasAD;

                BroadcastUtils.notifyAdReady(context);
            }
        });
    }

    /**
     * The change lands later on the main thread, so a status read right after this call can still
     * show the old value.
     */
    public void setStatus(final AdStatus newStatus) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                status = newStatus;
            }
        });
    }

    public boolean isChecking() {
        AppLog.warn("SmallAdHelper", "isChecking mStatus = " + status);
        return status == AdStatus.checking;
    }

    /**
     * Needs both the hasAD status and a non-null ad, since requestSmallAd clears currentAd at the
     * start of each check.
     */
    public boolean hasAd() {
        return status == AdStatus.hasAD && currentAd != null;
    }
}
