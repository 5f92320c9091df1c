/*
 * Supplies province and city data to the city picker from three sources: a bundled car-city JSON
 * asset, a database cache, and a form POST to the city endpoint. loadCityList concatenates the
 * cached copy with a network fetch, so subscribers get the cached list first and then the fresh
 * one. Each successful network response is written back to the cache under the WebCityList class
 * name, which is also the key read on the next load. A single lazily created instance is shared
 * through getInstance.
 */
package com.qihoo.dr.community.v2.service.citypicker;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.dr.appcommon.GsonUtils;
import com.qihoo.dr.appcommon.log.Logger2;
import com.qihoo.dr.appdao.greendao.DaoManager;
import com.qihoo.dr.appdao.greendao.SimpleCacheEntityDao;
import com.qihoo.dr.appdao.simplecache.SimpleCacheEntity;
import com.qihoo.dr.community.v2.net.RetrofitFactory;
import com.qihoo.dr.community.v2.net.SessionHttpClientFactory;
import com.qihoo.dr.community.v2.service.citypicker.selection.provinceList.ProvinceItem;
import com.qihoo.dr.community.v2.service.citypicker.provincePicker.ProvinceEntry;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.functions.Action1;

public class CityRepository {

    /**
     * Asset file names passed to readAssetFile; carCityFileName feeds loadCarCities.
     */
    private String cityDisFileName = "simple_cities_pro_city_dis.json";
    private String carCityFileName = "car_city.json";

    private CityRepository() {
    }

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile CityRepository instance;

    public static CityRepository getInstance() {
        if (instance == null) {
            synchronized (CityRepository.class) {
                if (instance == null) {
                    instance = new CityRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Reads and parses the car-city asset when subscribed. No scheduler is set, so the file read
     * runs on the subscribing thread unless the caller adds subscribeOn.
     */
    public Observable<List<ProvinceItem>> loadCarCities(final Context context) {
        return Observable.fromCallable(new Callable<List<ProvinceItem>>() {
            @Override
            public List<ProvinceItem> call() throws Exception {
                /*从文件读取车辆城市数据*/
                String carCityStr = readAssetFile(context,carCityFileName);

                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // ProvinceItem objects instead of maps.
                Type carCityListType = new TypeToken<ArrayList<ProvinceItem>>() {}.getType();
                List<ProvinceItem> carCityList = new Gson().fromJson(carCityStr, carCityListType);
                return carCityList;
            }
        });
    }

    /*加载城市列表*/
    public Observable<List<ProvinceEntry>> loadCityList() {
        Observable<WebCityList> cacheObs = Observable.fromCallable(new Callable<WebCityList>() {
            @Override
            public WebCityList call() throws Exception {
                // Starts out empty so that any failure below still emits a value; its null result
                // makes the later filter drop it.
                WebCityList cityList = new WebCityList();
                /*检查是否有缓存*/
                try {
                    // With no cached row, unique() returns null and getValue() throws, landing in
                    // the catch, so the empty list above is emitted. The key here must match the
                    // one used when saving.
                    String cacheString = DaoManager.Holder.instance.getDaoSession().getSimpleCacheEntityDao().queryBuilder().where(SimpleCacheEntityDao.Properties.Key.eq(WebCityList.class.getName()))
                            .unique().getValue();
                    cityList = GsonUtils.fromJson(WebCityList.class, cacheString);
                    Logger2.logError2("loadCityList cacheString:" + cacheString);
                } catch (Throwable error) {
                    Logger2.logError("loadCityList get cache fail.", error);
                }

                return cityList;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

        // The form fields are only those that addDefaultParams puts into this map.
        Map<String, String> params = new HashMap<>();
        SessionHttpClientFactory.addDefaultParams(params);

        Observable<WebCityList> networkObs = RetrofitFactory.RetrofitFactoryHolder.INSTANCE.getAltRetrofit().create(CityService.class)
                .fetchCities(params).doOnNext(new Consumer<WebCityList>() {
                    @Override
                    public void accept(WebCityList webCityList) throws Exception {
                        try {
                            if (webCityList != null &&
                                    webCityList.errorCode == 0 && webCityList.result != null && webCityList.result.data != null) {
                                // Only responses that would pass the filter below are cached,
                                // replacing the previous entry under the same key. Errors from
                                // this save are logged by the error action and do not reach the
                                // returned stream.
                                DaoManager.Holder.instance.getDaoSession().getSimpleCacheEntityDao().rx().insertOrReplace(
                                        new SimpleCacheEntity(WebCityList.class.getName(), GsonUtils.toJson(webCityList)))
                                        .subscribe(new Action1<SimpleCacheEntity>() {
                                            @Override
                                            public void call(SimpleCacheEntity simpleCacheEntity) {
                                                onSaved(simpleCacheEntity);

                                            }

                                            public void onSaved(SimpleCacheEntity simpleCacheEntity) {

                                            }

                                        }, new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                onError(throwable);
                                            }

                                            public void onError(Throwable throwable) {
                                                Logger2.logError("loadCityList", throwable);
                                            }

                                        });
                            }

                        } catch (Exception e) {
                            // Exceptions thrown while starting the save are printed rather than
                            // propagated, so the network value still flows on.
                            e.printStackTrace();
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        // concat subscribes to the network only after the cache completes, so a subscriber can see
        // up to two lists: the cached one first, then the fresh one. If both fail the filter,
        // nothing is emitted, and a network error still ends the stream with onError.
        return Observable.concat(cacheObs, networkObs)
                .filter(new Predicate<WebCityList>() {
                    @Override
                    public boolean test(WebCityList webCityList) throws Exception {
                        return webCityList != null &&
                                webCityList.errorCode == 0 &&
                                webCityList.result != null &&
                                webCityList.result.data != null;
                    }
                }).map(new Function<WebCityList, List<ProvinceEntry>>() {
                    @Override
                    public List<ProvinceEntry> apply(WebCityList webCityList) throws Exception {
                        return webCityList.result.data;
                    }
                });
    }

    /**
     * Reads the whole asset with the default charset and joins lines without separators; for
     * example, lines "[{" and "}]" become "[{}]". On an IOException, the text read so far
     * (possibly empty) is returned instead of an error.
     */
    public static String readAssetFile(Context context, String assetFileName) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            AssetManager assetManager = context.getAssets();
            reader = new BufferedReader(new InputStreamReader(assetManager.open(assetFileName)));
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                sb.append(mLine);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }
}
