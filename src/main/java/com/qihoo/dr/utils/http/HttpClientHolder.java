package com.qihoo.dr.utils.http;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import java.io.IOException;

/**
 * One Apache HTTP client for HttpRequester: made with newInstance, used for requests, then closed.
 */
public class HttpClientHolder {
    private final DefaultHttpClient client = new DefaultHttpClient();

    /** userAgent may be null, which keeps the client's default. */
    public static HttpClientHolder newInstance(String userAgent, Context context) {
        HttpClientHolder holder = new HttpClientHolder();
        if (userAgent != null) {
            HttpProtocolParams.setUserAgent(holder.client.getParams(), userAgent);
        }
        return holder;
    }

    public HttpParams getParams() {
        return client.getParams();
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return client.execute(request);
    }

    public void close() {
        client.getConnectionManager().shutdown();
    }
}
