package com.qihoo.dr.community.v2.homepage.weather;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Fetches the weather from the weather service.
 */
public class WeatherService {
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Gets the url on an io thread and hands the parsed weather to the main thread. A reply that
     * is not 200 is an error.
     */
    public static Observable<Weather> fetchWeather(final String url) {
        return Observable.fromCallable(new Callable<Weather>() {
            @Override
            public Weather call() throws Exception {
                Response response = client.newCall(new Request.Builder().url(url).build()).execute();
                if (response.code() != 200) {
                    response.body().close();
                    throw new IOException("weather " + response.code());
                }
                return new Gson().fromJson(response.body().string(), Weather.class);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
