/*
 * Loads the music configuration shared by all seats as a sequence of string emissions: the copy
 * held in memory, then the copy stored in prefs, then a fresh download. Observable.concat
 * subscribes to the stages one after another, so a subscriber can get up to three values, and the
 * network request only starts after the prefs read finishes. The prefs and network stages both
 * refresh mCurrentCache, and the network stage also writes its result back to prefs. One shared
 * instance is reached through the holder class.
 */
package com.qihoo.dr.kidtransplant.musicList;

import android.content.Context;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.JsonConverterFactory;
import com.qihoo.dr.utils.RetrofitFactory;
import com.qihoo.dr.config.AppConfig;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class KidseatMusicListDataRepo {
    private static final String TAG = "KidseatMusicListDataRepo";

    /**
     * The JVM initialises INSTANCE when the holder class is first used, giving one repo per
     * process.
     */
    public static class KidseatMusicListDataRepoHolder {
        public static final KidseatMusicListDataRepo INSTANCE = new KidseatMusicListDataRepo();
    }

    /**
     * Last value read from prefs or the network; checked when the next stream is built and written
     * on the main thread because both writing stages observe on it.
     */
    private String mCurrentCache;

    public Observable<String> loadKidseatMusicList(final Context context) {
        Observable<String> localCacheLoaderObservable = null;

        if(mCurrentCache != null) {
            // Captures the in-memory value at the moment the stream is built, not when it is
            // subscribed.
            localCacheLoaderObservable = Observable.just(mCurrentCache).doOnNext(new Action1<String>() {
                @Override
                public void call(String s) {
                }
            });
        }

        // fromCallable defers the prefs read until subscription and runs it on the io scheduler.
        Observable<String> localCacheLoaderObservable2 = Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return getAllMusicListFromCache(context);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<String>() {
            @Override
            public void call(String musicList) {
                AppLog.warn(TAG, "1011localCacheLoaderObservable result = " + musicList);
                mCurrentCache = musicList;
            }
        });

        String baseUrl = String.format("https://%s/", AppConfig.URL_KIDSEAT_MUSIC_LIST_DOMAIN);
        IKidseatMusicListInterface dataRepoInterface = RetrofitFactory.createRetrofit(context,
                baseUrl,
                null,
                JsonConverterFactory.getInstance())
                .create(IKidseatMusicListInterface.class);

        // The network result is saved to prefs and memory only when non-null; a failed write is
        // logged and swallowed, so the value is still emitted and mCurrentCache keeps its previous
        // value.
        Observable<String> webLoaderObservable = dataRepoInterface.loadKidseatAllMusicList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<String>() {
                    @Override
                    public void call(String musicList) {
                        AppLog.warn(TAG, "1011loadKidseatMusicList webLoaderObservable result = " + musicList);
                        if(musicList != null) {
                            try {
                                saveAllMusicListToCache(context, musicList);
                                mCurrentCache = musicList;
                            } catch(Throwable e) {
                                AppLog.warnWithTrace(TAG, "1011loadKidseatMusicList write cache fail.", e);
                            }
                        }
                    }
                });

        // Without a memory copy the order is prefs then network; with one it is memory, prefs,
        // network. An error in any stage ends the concatenated stream, so later stages do not run.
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


    public String getAllMusicListFromCache(final Context context) {
        return KidseatMusicListPrefs.loadMusicList(context);
    }

    public void saveAllMusicListToCache(final Context context, String musicList) {
        KidseatMusicListPrefs.saveMusicList(context, musicList);
    }

}
