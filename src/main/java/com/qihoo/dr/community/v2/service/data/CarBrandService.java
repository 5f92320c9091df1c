/*
 * Loads car brand data, the service-panel configuration and the user's car list as RxJava streams.
 * Each stream first emits a copy read from the greenDAO simple-cache table, then the network
 * result. It also sends car add, modify, delete, inspection, insurance and violation-lookup
 * requests. Each read builds a lazy disk observable and a Retrofit observable and joins them with
 * concat, so the disk read finishes before the request starts; accepted responses are written back
 * under the same key. The in-memory fields serviceConfig and carList are updated from these
 * streams on the main thread, so later calls and getCarList see the newest value. Disk and network
 * steps run on the io scheduler and deliver on the Android main thread.
 */
package com.qihoo.dr.community.v2.service.data;

import com.qihoo.dr.appcommon.GsonUtils;
import com.qihoo.dr.appcommon.log.Logger2;
import com.qihoo.dr.appdao.greendao.DaoManager;
import com.qihoo.dr.appdao.greendao.SimpleCacheEntityDao;
import com.qihoo.dr.appdao.simplecache.SimpleCacheEntity;
import com.qihoo.dr.appmodel.WebModel;
import com.qihoo.dr.community.Constants2;
import com.qihoo.dr.community.v2.cache.CacheKeys;
import com.qihoo.dr.community.v2.net.RetrofitFactory;
import com.qihoo.dr.community.v2.net.ServiceProvider;
import com.qihoo.dr.community.v2.net.SessionHttpClientFactory;
import com.qihoo.dr.community.v2.service.caredit.WebViolationInquiryUrl;
import com.qihoo.dr.community.v2.service.caredit.add.CarAddResult;
import com.qihoo.dr.community.v2.service.carlist.CarListStub;
import com.qihoo.dr.community.v2.service.carlist.WCarList;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 为[服务]&[车品牌选择]的模型, 完成车品牌及型号列表加载, 车列表加载,
 * 添加车,修改车,删除车等操作. 同时实现了弹性缓存的功能.
 */
public class CarBrandService {
    /**
     * Last car list adopted by loadCarList, from either the disk copy or a valid server copy; null
     * until loadCarList emits, and read back through getCarList.
     */
    private WCarList carList;
    /**
     * In-memory configuration shared by the steps of loadServiceConfiguration. When present it is
     * emitted first, the disk step replaces it with a non-null cached copy, and the remote step
     * compares versions against it and then replaces it.
     */
    private ServiceConfiguration serviceConfig;

    /**
     * Package-private so instances come from Holder.INSTANCE, which keeps the two in-memory fields
     * on one shared object.
     */
    CarBrandService() {
    }

    //region CarBrand

    public Observable<CarBrandWebData> getCarBrands() {
        // Shorthand for loadCarBrands(1, "0"), so its results are cached under the key ending in
        // "0".
        return loadCarBrands(1, "0");
    }

    /**
     * Emits the cached response for this id, or null when there is no row or it can't be parsed,
     * then the network response or an error if the request fails; subscribers must accept a null
     * first item.
     */
    public Observable<CarBrandWebData> loadCarBrands(int code, String id) {
        // One cache row per id: for id "0" the key is
        // "com.qihoo.dr.community.v2.service.data.CarBrandWebData0".
        final String key = CarBrandWebData.class.getName() + id;
        // fromCallable defers the query until subscription, so calling this method alone reads
        // nothing from disk.
        Observable<CarBrandWebData> cache = Observable.fromCallable(new Callable<CarBrandWebData>() {
            @Override
            public CarBrandWebData call() throws Exception {
                CarBrandWebData result = null;
                String cacheString = "";
                try {
                    // unique() returns the single row for the key; when there is none, entity is
                    // null and getValue throws, and the catch turns that into a null result.
                    SimpleCacheEntity entity = DaoManager.Holder.instance.getDaoSession().getSimpleCacheEntityDao().queryBuilder()
                            .where(SimpleCacheEntityDao.Properties.Key.eq(key)).unique();
                    cacheString = entity.getValue();
                    result = GsonUtils.fromJson(CarBrandWebData.class, cacheString);
                    Logger2.logError2("loadCarBrand cacheString:" + cacheString);
                } catch (Throwable e) {
                    Logger2.logError("loadCarBrand get cache fail.", e);
                }
                return result;
            }
        }).
                subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread());
        // Form fields for the request; the map is handed to addDefaultParams only after code and
        // id are in place.
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("code", String.valueOf(code));
        fieldMap.put("id", id);
        SessionHttpClientFactory.addDefaultParams(fieldMap);
        // Built now, but as the second concat source it is subscribed only after the cache read
        // completes, so the request starts after the disk lookup.
        Observable<CarBrandWebData> fetch = // 网络请求
                ServiceProvider.ServiceProviderHolder.INSTANCE.getService(CarServiceApi.class)
                        .fetchBrandModels(fieldMap).
                                subscribeOn(Schedulers.io()).
                                observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<CarBrandWebData>() {
                            @Override
                            public void call(CarBrandWebData carBrandObj) {
                                try {// 合法的响应才进行缓存操作。
                                    // A null body or an errorCode other than 0 leaves the existing
                                    // cache row untouched, while doOnNext still passes the
                                    // response on to subscribers.
                                    if (carBrandObj == null || carBrandObj.errorCode != 0) {
                                        Logger2.logError("loadCarBrand invalid web data.");
                                        return;
                                    }
                                    // This runs after observeOn, so the JSON serialization happens
                                    // on the main thread; the write is subscribed without waiting,
                                    // and only its failures are logged.
                                    SimpleCacheEntity writeBack = new SimpleCacheEntity(key, GsonUtils.toJson(carBrandObj));
                                    DaoManager.Holder.instance.getDaoSession().getSimpleCacheEntityDao().rx()
                                            .insertOrReplace(writeBack).subscribe(new Action1<SimpleCacheEntity>() {
                                        @Override
                                        public void call(SimpleCacheEntity simpleCacheEntity) {
                                            // ok;
                                        }
                                    }, new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            Logger2.logError("fail.", throwable);
                                        }
                                    });
                                } catch (Throwable e) {
                                    Logger2.logError("loadCarBrand write cache fail.");
                                }
                            }
                        });
        // concat keeps order: the cached item always comes before the network one, and the request
        // is made even when the cache hit.
        return Observable.concat(cache, fetch);
    }
    //endregion

    public Observable<ServiceConfiguration> loadServiceConfiguration() {
        // Emits up to three items in order: the in-memory configuration if one exists, the disk
        // copy (null on a miss), then the server copy. The in-memory step marks that shared object
        // as loaded before it is delivered.
        Observable<ServiceConfiguration> local = serviceConfig == null ? null : Observable.just(serviceConfig).doOnNext(new Action1<ServiceConfiguration>() {
            @Override
            public void call(ServiceConfiguration serviceConfiguration) {
                serviceConfiguration.setLoaded(true);
            }
        });
        // The row key is the name of the empty class StaticServiceConfigurationCache, not of
        // ServiceConfiguration.
        final String key = StaticServiceConfigurationCache.class.getName();
        Observable<ServiceConfiguration> cache = Observable.fromCallable(new Callable<ServiceConfiguration>() {
            @Override
            public ServiceConfiguration call() throws Exception {
                // This local shadows the field; the field is set later in doOnNext, and only for a
                // non-null result.
                ServiceConfiguration serviceConfig = null;
                String cacheString = "";
                try {
                    SimpleCacheEntity entity = DaoManager.Holder.instance.getDaoSession().getSimpleCacheEntityDao().queryBuilder()
                            .where(SimpleCacheEntityDao.Properties.Key.eq(key)).unique();
                    cacheString = entity.getValue();
                    serviceConfig = GsonUtils.fromJson(ServiceConfiguration.class, cacheString);
                    // Marks the parsed copy as loaded, because Gson never restores the transient
                    // flag.
                    serviceConfig.setLoaded(true);
                    Logger2.logError2("loadWCarServiceConfiguration cacheString:" + cacheString);
                } catch (Throwable e) {
                    Logger2.logError("loadWCarServiceConfiguration get cache fail.", e);
                }
                return serviceConfig;
            }
        }).
                subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread()).
                        doOnNext(new Action1<ServiceConfiguration>() {
                            @Override
                            public void call(ServiceConfiguration serviceConfiguration) {
                                // A cache miss leaves the in-memory copy as it was, but the null
                                // is still emitted downstream.
                                if (serviceConfiguration != null) {
                                    serviceConfig = serviceConfiguration;
                                } else {
                                    Logger2.logError("loadWCarServiceConfiguration invalid cache.");
                                }
                            }
                        });

        // This uses its own Retrofit, whose base URL is built from Constants2.configHost, instead of
        // the shared service provider.
        Observable<ServiceConfiguration> remote = // 网络请求
                RetrofitFactory.RetrofitFactoryHolder.INSTANCE.createRetrofit(String.format("https://%s/",Constants2.configHost)).
                        create(CarServiceApi.class).fetchServiceConfiguration().
                        subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread()).
                        doOnNext(new Action1<ServiceConfiguration>() {
                            @Override
                            public void call(ServiceConfiguration carListWebModel) {
                                try {
                                    // 不合法的记录不进行缓存。
                                    if (carListWebModel == null) {
                                        Logger2.logError("loadWCarServiceConfiguration invalid web data.");
                                        return;
                                    }
                                    // 内容相同不需要写缓存。
                                    if (serviceConfig == null || carListWebModel.version != serviceConfig.version) {
                                        SimpleCacheEntity writeBack = new SimpleCacheEntity(key, GsonUtils.toJson(carListWebModel));
                                        DaoManager.Holder.instance.getDaoSession().getSimpleCacheEntityDao().rx()
                                                .insertOrReplace(writeBack).subscribe(new Action1<SimpleCacheEntity>() {
                                            @Override
                                            public void call(SimpleCacheEntity simpleCacheEntity) {
                                                // ok;
                                            }
                                        }, new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                Logger2.logError("fail.", throwable);
                                            }
                                        });

                                    }
                                    // 既然可以更新，进行更新。
                                    serviceConfig = carListWebModel;
                                } catch (Throwable e) {
                                    Logger2.logError("loadWCarServiceConfiguration write cache fail.");
                                }
                            }
                        });
        // Without an in-memory copy only the disk and remote sources run; a failed request ends
        // the stream with an error after the earlier items.
        return local == null
                ? Observable.concat(cache, remote)
                : Observable.concat(local, cache, remote);
    }

    //region CarList
    public Observable<WCarList> loadCarList() {
        // Reads the list stored by saveCarList, flags it isLocal, and adopts it through setCarList
        // before it is emitted. A miss yields null, which still reaches setCarList and clears
        // carList.
        Observable<WCarList> local = Observable.
                fromCallable(new Callable<WCarList>() {
                    @Override
                    public WCarList call() throws Exception {
                        WCarList localCarList = null;
                        String cacheString = "";
                        try {
                            SimpleCacheEntity entity = DaoManager.Holder.instance.getDaoSession().getSimpleCacheEntityDao().queryBuilder()
                                    .where(SimpleCacheEntityDao.Properties.Key.eq(CacheKeys.getCacheKey(CarListStub.class))).unique();
                            cacheString = entity.getValue();
                            localCarList = GsonUtils.fromJson(WCarList.class, cacheString);
                            localCarList.isLocal = true;
                            Logger2.logError2("loadCarList cacheString:" + cacheString);
                        } catch (Throwable e) {
                            Logger2.logError("loadCarList get cache fail.", e);
                        }
                        return localCarList;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                        doOnNext(new Action1<WCarList>() {
                            @Override
                            public void call(WCarList carListWebModel) {
                                setCarList(carListWebModel);
                            }
                        });
        // The request carries nothing but what addDefaultParams puts into this empty map.
        Map<String, String> fieldMap = new HashMap<>();
        SessionHttpClientFactory.addDefaultParams(fieldMap);
        // concatDelayError holds any error until both sources have run. Each remote list goes to
        // saveCarList, which caches and adopts it only when valid, and the list is emitted either
        // way.
        return Observable.concatDelayError(local,
                RetrofitFactory.RetrofitFactoryHolder.INSTANCE.getAltRetrofit().
                        create(CarServiceApi.class).modifyCarList(fieldMap).
                        subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<WCarList>() {
                            @Override
                            public void call(WCarList carListWebModel) {
                                saveCarList(carListWebModel);
                            }
                        })).filter(new Func1<WCarList, Boolean>() {
                            // 缓存缺失时不向下游发送空列表。
                            @Override
                            public Boolean call(WCarList carListWebModel) {
                                return carListWebModel != null;
                            }
                        });
    }

    /**
     * Returns the list last adopted by loadCarList: the disk copy, a valid server copy, or null.
     */
    public WCarList getCarList() {
        return carList;
    }

    private void setCarList(WCarList localCarList) {
        carList = localCarList;
    }

    /**
     * Writes a valid list to the cache and makes it current. A null or non-isBingo list changes
     * neither, so the disk copy loaded first stays in carList.
     */
    private void saveCarList(final WCarList carListWebModel) {
        try {
            // 不合法的记录不进行缓存。
            if (carListWebModel == null || !carListWebModel.isBingo()) {
                return;
            }
            final String key = CacheKeys.getCacheKey(CarListStub.class);
            // Stored with isLocal false; the disk read sets it back to true, so the flag tells
            // whether a list came from the cache.
            carListWebModel.isLocal = false;
            SimpleCacheEntity writeBack = new SimpleCacheEntity(key, GsonUtils.toJson(carListWebModel));
            // The write is subscribed without waiting for it, so setCarList below runs at once and
            // only write failures are logged.
            DaoManager.Holder.instance.getDaoSession().getSimpleCacheEntityDao().rx().
                    insertOrReplace(writeBack).subscribe(new Action1<SimpleCacheEntity>() {
                @Override
                public void call(SimpleCacheEntity simpleCacheEntity) {
                    // ok;
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Logger2.logError("fail.", throwable);
                }
            });

            // 既然可以更新，进行更新。
            setCarList(carListWebModel);
        } catch (Throwable e) {
            Logger2.logError("loadCarList write cache fail.");
        }
    }

    //endregion
    public Observable<CarAddResult> addCar(Map<String, String> fieldMap) {
        // The caller's map goes through addDefaultParams and is posted through the alternate
        // Retrofit; modifyCar, deleteCar and the date and violation calls below follow the same
        // pattern.
        SessionHttpClientFactory.addDefaultParams(fieldMap);
        return RetrofitFactory.RetrofitFactoryHolder.INSTANCE.getAltRetrofit().
                create(CarServiceApi.class).addCar(fieldMap).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<WebModel> modifyCar(Map<String, String> fieldMap) {
        SessionHttpClientFactory.addDefaultParams(fieldMap);
        return RetrofitFactory.RetrofitFactoryHolder.INSTANCE.getAltRetrofit().
                create(CarServiceApi.class).modifyCar(fieldMap).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<WebModel> deleteCar(Map<String, String> fieldMap) {
        SessionHttpClientFactory.addDefaultParams(fieldMap);
        return RetrofitFactory.RetrofitFactoryHolder.INSTANCE.getAltRetrofit().
                create(CarServiceApi.class).deleteCar(fieldMap).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread());
    }

    //region insurance&inspection&violation
    public Observable<WebModel> setInspection(String carId, String dateValue) {

        // dateValue is sent as given under the inspection field; no formatting or check happens
        // here.
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("id", carId);
        fieldMap.put("inspection", dateValue);
        SessionHttpClientFactory.addDefaultParams(fieldMap);
        return RetrofitFactory.RetrofitFactoryHolder.INSTANCE.getAltRetrofit().
                create(CarServiceApi.class).setInspection(fieldMap).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<WebModel> setInsurance(String carId, String dateValue) {
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("id", carId);
        fieldMap.put("insurance", dateValue);
        SessionHttpClientFactory.addDefaultParams(fieldMap);
        return RetrofitFactory.RetrofitFactoryHolder.INSTANCE.getAltRetrofit().
                create(CarServiceApi.class).setInsurance(fieldMap).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<WebViolationInquiryUrl> getViolationUrl(String plateNumber) {
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("plateNumber", plateNumber);
        SessionHttpClientFactory.addDefaultParams(fieldMap);
        return RetrofitFactory.RetrofitFactoryHolder.INSTANCE.getAltRetrofit().
                create(CarServiceApi.class).getViolationUrl(fieldMap).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread());
    }

    //endregion

    public static final class Holder {
        /**
         * The JVM creates INSTANCE when Holder is first touched, so every caller shares one
         * service and its in-memory carList and serviceConfig.
         */
        public static final CarBrandService INSTANCE = new CarBrandService();
    }


}
