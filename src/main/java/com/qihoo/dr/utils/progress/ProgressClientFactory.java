/*
 * Returns a clone of the given OkHttp client with one extra network interceptor, which wraps each
 * response body in a ProgressResponseBody that reports to the listener.
 */
package com.qihoo.dr.utils.progress;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Makes a copy of a client whose response bodies report their download progress to a listener.
 */
public class ProgressClientFactory {

    public static OkHttpClient withProgress(OkHttpClient client, final ProgressListener listener) {
        OkHttpClient copy = client.clone();
        copy.networkInterceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // newBuilder keeps the response's status and headers and swaps only the body.
                Response response = chain.proceed(chain.request());
                return response.newBuilder()
                        .body(new ProgressResponseBody(response.body(), listener))
                        .build();
            }
        });
        return copy;
    }
}
