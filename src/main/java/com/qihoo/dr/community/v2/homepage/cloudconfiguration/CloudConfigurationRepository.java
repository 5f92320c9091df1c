/*
 * Supplies the home configuration as one observable that chains up to three sources in order: the
 * in-memory copy, the copy stored in the local database, and a web request. The shared singleton
 * keeps the memory copy and the last web request time across calls. Disk and web results replace
 * the memory copy, and web results are also written to the database. The web source is left out
 * when the previous one was built within ten seconds; clearRequestTime lifts that limit.
 */
package com.qihoo.dr.community.v2.homepage.cloudconfiguration;

import com.qihoo.dr.appcommon.GsonUtils;
import com.qihoo.dr.appcommon.log.Logger2;
import com.qihoo.dr.appdao.greendao.DaoManager;
import com.qihoo.dr.appdao.greendao.SimpleCacheEntityDao;
import com.qihoo.dr.appdao.simplecache.SimpleCacheEntity;
import com.qihoo.dr.community.Constants2;
import com.qihoo.dr.community.v2.net.RetrofitFactory;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CloudConfigurationRepository {

    /**
     * Last non-null configuration from disk or web, written on the main thread by the doOnNext
     * steps.
     */
    private CloudConfiguration cache;
    /**
     * Milliseconds when the last web source was built. It starts at 0, so the first call always
     * includes the web.
     */
    private long lastWebRequestTime;

    private CloudConfigurationRepository() {
    }

    /**
     * concat subscribes to each source only after the previous one completes, so subscribers see
     * memory, then disk, then web. The memory snapshot and the throttle check happen when this
     * runs, not at subscription.
     */
    public Observable<CloudConfiguration> fetchConfiguration() {

        Observable<CloudConfiguration> cacheObservable = null;
        if(cache != null){
            // just captures the object present now. doOnNext flags that shared instance, so a copy
            // first delivered from the web reads as cached later.
            cacheObservable = Observable.just(cache).doOnNext(new Action1<CloudConfiguration>() {
                @Override
                public void call(CloudConfiguration cloudConfiguration) {
                    markFromCache(cloudConfiguration);
                }

                private void markFromCache(CloudConfiguration cloudConfiguration){
                    cloudConfiguration.setFromCache(true);
                }
            });
        }

        // fromCallable defers the read to subscription on an IO thread. On any failure, such as a
        // missing row or bad JSON, readCache returns null and that null is emitted.
        Observable<CloudConfiguration> diskObservable = Observable.fromCallable(new Callable<CloudConfiguration>() {
            @Override
            public CloudConfiguration call() throws Exception {
                return readCache();
            }

            private CloudConfiguration readCache() throws Exception{
                CloudConfiguration wHomePageConfiguration = null;
                try {
                    // Keyed by StaticCloudConfigurationCache's class name, the same key the web
                    // step writes.
                    String strCacheString = DaoManager.Holder.instance.getDaoSession().getSimpleCacheEntityDao()
                            .queryBuilder().where(SimpleCacheEntityDao.Properties.Key.eq(StaticCloudConfigurationCache.class.getName()))
                            .unique().getValue();
                    wHomePageConfiguration = GsonUtils.fromJson(CloudConfiguration.class, strCacheString);
                    // Set after parsing because the transient flag is not stored in the JSON.
                    wHomePageConfiguration.setFromCache(true);
                    Logger2.logError2("loadWHomePageStaticConfiguration cacheString:"+strCacheString);
                } catch (Throwable e) {
                    Logger2.logError("loadWHomePageStaticConfiguration get cache fail.", e);
                }
                return wHomePageConfiguration;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<CloudConfiguration>() {
                                    @Override
                                    public void call(CloudConfiguration wHomePageStaticConfiguration) {
                                        storeCache(wHomePageStaticConfiguration);
                                    }

                                    private void storeCache(CloudConfiguration wHomePageStaticConfiguration){
                                        // A null disk result keeps the previous memory copy.
                                        if(wHomePageStaticConfiguration != null){
                                            cache = wHomePageStaticConfiguration;
                                        }else{
                                            Logger2.logError("loadWHomePageStaticConfiguration invalid cache.");
                                        }
                                    }
                                });


        // web请求，10秒内只请求一次
        Observable<CloudConfiguration> webObservable = null;
        // Example: after a source built at t=0, a call at t=5000 ms skips the web because 5000 is
        // not over 10000, and a call at t=10001 includes it. The time is recorded when the source
        // is built, not when it succeeds, so a failed request also blocks the next ten seconds.
        if(System.currentTimeMillis() - lastWebRequestTime > 10000){
            lastWebRequestTime = System.currentTimeMillis();
            String configHost = Constants2.configHost;

            webObservable = RetrofitFactory.RetrofitFactoryHolder.INSTANCE.createRetrofit(String.format("https://%s/", configHost))
                    .create(CloudConfigurationApi.class)
                    .fetchConfiguration()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Action1<CloudConfiguration>() {
                        @Override
                        public void call(CloudConfiguration wHomePageStaticConfiguration) {
                            try {
                                if(wHomePageStaticConfiguration != null){
                                // The database write runs asynchronously through the DAO's rx()
                                // wrapper, and only its failure is logged. The memory copy is
                                // replaced right away, whether or not the write succeeds.
                                DaoManager.Holder.instance
                                        .getDaoSession().getSimpleCacheEntityDao().rx().insertOrReplace(new SimpleCacheEntity(StaticCloudConfigurationCache.class.getName(),
                                                GsonUtils.toJson(wHomePageStaticConfiguration)))
                                        .subscribe(new Action1<SimpleCacheEntity>() {
                                            @Override
                                            public void call(SimpleCacheEntity homePageWRuntimeCache) {
                                                onCacheWritten(homePageWRuntimeCache);
                                            }

                                            private void onCacheWritten(SimpleCacheEntity homePageWRuntimeCache){
                                            }
                                        }, new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                onCacheWriteError(throwable);
                                            }

                                            private void onCacheWriteError(Throwable throwable){
                                                Logger2.logError("fail.", throwable);
                                            }
                                        });
                                        cache = wHomePageStaticConfiguration;
                                    }else{
                                        Logger2.logError("loadWHomePageStaticConfiguration invalid web data.");
                                    }
                            } catch(Throwable throwable){
                                // An error while starting the write is only logged, and the web
                                // result still goes on to subscribers.
                                Logger2.logError("loadWHomePageStaticConfiguration write cache fail.");
                            }


                        }
                    });
        }else{
            Logger2.logError("loadWHomePageStaticConfiguration ignore repeat web request");
        }

        // Example: with a memory copy and the web allowed, three sources are chained; with
        // neither, only the disk read runs.
        if(cacheObservable == null){
            if(webObservable != null){
                return Observable.concat(diskObservable, webObservable);
            }else{
                return diskObservable;
            }
        } else{
            if(webObservable == null){
                return Observable.concat(cacheObservable, diskObservable);
            }else{
                return Observable.concat(cacheObservable, diskObservable, webObservable);
            }

        }
    }

    /**
     * Makes the next fetchConfiguration include the web request, since the current time minus 0
     * exceeds ten seconds.
     */
    public void clearRequestTime() {
        lastWebRequestTime = 0;
    }

    /**
     * Gives one shared repository, created when the holder class is first used.
     */
    public static class InstanceHolder {
        public static final CloudConfigurationRepository INSTANCE = new CloudConfigurationRepository();
    }
}
