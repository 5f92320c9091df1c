/*
 * Builds the same memory, prefs and network sequence per seat, but the network stage calls the
 * filtered musicList endpoint with a cookie and its response is a JSON envelope. parseMusicList
 * extracts the list from that envelope; only the extracted string is saved to prefs and memory,
 * while the stream itself still emits the raw envelope from the network stage. Callers that want
 * the extracted list read getCurrentCache after each emission. The memory copy and its sn are
 * always written together.
 */
package com.qihoo.dr.kidtransplant.musicList;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.JsonConverterFactory;
import com.qihoo.dr.utils.RetrofitFactory;
import com.qihoo.dr.config.AppConfig;

import java.util.concurrent.Callable;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Per-seat variant: prefs entries are keyed by sn and requests carry the cookie. mCurrentCache is
 * one field for all seats, so it is only reused for the sn it was loaded for.
 */
public class KidseatMusicListDataRepo2 {
    private static final String TAG = "KidseatMusicListDataRepo2";

    public static class KidseatMusicListDataRepoHolder {
        public static final KidseatMusicListDataRepo2 INSTANCE = new KidseatMusicListDataRepo2();
    }

    /**
     * Holds the extracted list, never the raw network envelope.
     */
    private String mCurrentCache;
    /**
     * Identifies which seat mCurrentCache belongs to, so a different sn falls through to the prefs
     * stage.
     */
    private String mCurrentCacheSn;

    /**
     * Returns the list for whichever sn was loaded last; there is no sn check here.
     */
    public String getCurrentCache() {
        return mCurrentCache;
    }

    public Observable<String> loadKidseatMusicList(final Context context, final String sn, final String mac, final String fwVersion, String cookie) {
        Observable<String> localCacheLoaderObservable = null;

        // TextUtils.equals treats two null values as equal, so a null sn can reuse a copy loaded
        // for a null sn.
        if(mCurrentCache != null && TextUtils.equals(mCurrentCacheSn, sn)) {
            localCacheLoaderObservable = Observable.just(mCurrentCache).doOnNext(new Action1<String>() {
                @Override
                public void call(String s) {
                }
            });
        }

        Observable<String> localCacheLoaderObservable2 = Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return getMusicListFromCache(context, sn);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<String>() {
            @Override
            public void call(String musicList) {
                AppLog.warn(TAG, "1011localCacheLoaderObservable result = " + musicList);
                // Whatever prefs returns is stored and tagged with this sn, even if empty,
                // replacing a copy held for another seat.
                mCurrentCache = musicList;
                mCurrentCacheSn = sn;
            }
        });

        String baseUrl = String.format("https://%s/", AppConfig.URL_KIDSEAT_MUSIC_LIST_DOMAIN);
        IKidseatMusicListInterface dataRepoInterface = RetrofitFactory.createRetrofit(context,
                baseUrl,
                cookie,
                JsonConverterFactory.getInstance())
                .create(IKidseatMusicListInterface.class);

        Observable<String> webLoaderObservable = dataRepoInterface.loadKidseatMusicList(sn, mac, fwVersion)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<String>() {
                    @Override
                    public void call(String musicListResult) {
                        AppLog.warn(TAG, "1011loadKidseatMusicList webLoaderObservable result = " + musicListResult);
                        try {
                            // A null result (empty body, non-zero errorCode or parse failure)
                            // leaves both prefs and memory unchanged.
                            String musicList = parseMusicList(musicListResult);
                            if (musicList != null) {
                                saveMusicListToCache(context, sn, musicList);
                                mCurrentCache = musicList;
                                mCurrentCacheSn = sn;
                            }
                        } catch(Throwable e) {
                            AppLog.warnWithTrace(TAG, "1011loadKidseatMusicList write cache fail.", e);
                        }
                    }
                });

        // Ordering and error behaviour match the shared repo: memory, prefs, network when the
        // memory copy matches this sn, otherwise prefs then network.
        Observable<String> totalObservable = localCacheLoaderObservable != null ? localCacheLoaderObservable : localCacheLoaderObservable2;
        if(localCacheLoaderObservable == null) {
            if (webLoaderObservable != null) {
                totalObservable = Observable.concat(totalObservable, webLoaderObservable);
            }
        } else {
            if (webLoaderObservable != null) {
                totalObservable = Observable.concat(totalObservable, localCacheLoaderObservable2, webLoaderObservable);
            } else {
                totalObservable = Observable.concat(totalObservable, localCacheLoaderObservable2);
            }
        }

        return totalObservable;
    }


    public String getMusicListFromCache(final Context context, final String sn) {
        return KidseatMusicListPrefs.loadMusicList(context, sn);
    }

    public void saveMusicListToCache(final Context context, final String sn, String musicList) {
        KidseatMusicListPrefs.saveMusicList(context, sn, musicList);
    }

    /**
     * Example: {"errorCode":0,"result":{"musicList":"x"}} yields "x"; a non-zero errorCode yields
     * null. optInt gives 0 when errorCode is absent, so a missing code counts as success; a
     * missing result object throws inside the try and gives null; a missing musicList key makes
     * optString return an empty string.
     */
    public String parseMusicList(String musicListResult) {
        AppLog.warn(TAG, "1011parseMusicList musicList = " + musicListResult);

        if(TextUtils.isEmpty(musicListResult)) {
            return null;
        }

        String musicListMatched = null;
        try {
            JSONObject jsonObj = new JSONObject(musicListResult);
            int errCode = jsonObj.optInt("errorCode");
            if (errCode == 0) {
                JSONObject resultObj = jsonObj.optJSONObject("result");
                musicListMatched = resultObj.optString("musicList");
            }

        } catch(Throwable e) {
            AppLog.warnWithTrace(TAG, "1011parseMusicList", e);
        }

        AppLog.warn(TAG, "1011parseMusicList musiceListMatched = " + musicListMatched);
        return musicListMatched;
    }

}
