package com.qihoo.dr.utils.http;

import android.content.Context;

import com.qihoo.dr.utils.HttpsClientUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import java.io.IOException;

/**
 * One Apache HTTP client for HttpRequester: made with newInstance, used for requests, then closed.
 */
public class HttpClientHolder {
    private final DefaultHttpClient client;

    private HttpClientHolder(Context context) {
        // HTTPS goes through the app's own scheme registry (its trust rules and SNI).
        client = new DefaultHttpClient(new SingleClientConnManager(HttpsClientUtils.createSchemeRegistry(context, null)));
    }

    /** userAgent may be null, which keeps the client's default. */
    public static HttpClientHolder newInstance(String userAgent, Context context) {
        HttpClientHolder holder = new HttpClientHolder(context);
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
