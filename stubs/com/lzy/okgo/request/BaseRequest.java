// Stand-in for OkGo 2.x requests (see com.lzy.okgo.OkGo): collects headers, cookies and params, then
// runs the call on okhttp3 and hands the body to the callback on the main thread.
package com.lzy.okgo.request;

import android.os.Handler;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest> {
    protected final String url;
    protected final LinkedHashMap<String, String> headers = new LinkedHashMap<>();
    protected final LinkedHashMap<String, List<String>> params = new LinkedHashMap<>();
    private final List<String> cookies = new ArrayList<>();

    protected BaseRequest(String url) {
        this.url = url;
    }

    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    public R addCookie(String name, String value) {
        cookies.add(name + "=" + value);
        return (R) this;
    }

    public R params(String key, String value) {
        return params(key, value, true);
    }

    public R params(String key, int value) {
        return params(key, String.valueOf(value), true);
    }

    public R params(String key, String value, boolean isReplace) {
        if (key != null && value != null) {
            List<String> values = params.get(key);
            if (values == null || isReplace) {
                values = new ArrayList<>();
                params.put(key, values);
            }
            values.add(value);
        }
        return (R) this;
    }

    public R params(Map<String, String> map) {
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                params(entry.getKey(), entry.getValue(), true);
            }
        }
        return (R) this;
    }

    protected HttpUrl.Builder urlWithParams() {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, List<String>> entry : params.entrySet()) {
            for (String value : entry.getValue()) {
                builder.addQueryParameter(entry.getKey(), value);
            }
        }
        return builder;
    }

    protected abstract Request.Builder buildRequest();

    /**
     * Goes straight to okhttp, with no onBefore or onAfter calls and no response cache, which OkGo
     * 2.x's execute handles.
     */
    public void execute(final StringCallback callback) {
        final Handler delivery = OkGo.getInstance().getDelivery();
        Request.Builder builder;
        try {
            builder = buildRequest();
        } catch (final Exception e) {
            delivery.post(() -> { if (callback != null) callback.onError(null, null, e); });
            return;
        }
        for (Map.Entry<String, String> entry : OkGo.getInstance().getCommonHeaders().headersMap.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getValue() != null) builder.header(entry.getKey(), entry.getValue());
        }
        if (!cookies.isEmpty()) {
            builder.header("Cookie", android.text.TextUtils.join("; ", cookies));
        }
        OkGo.getInstance().getOkHttpClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                delivery.post(() -> { if (callback != null) callback.onError(call, null, e); });
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                String body = null;
                Exception error = null;
                try {
                    body = response.body() == null ? "" : response.body().string();
                    if (!response.isSuccessful()) {
                        error = new IOException("HTTP " + response.code());
                    }
                } catch (IOException e) {
                    error = e;
                } finally {
                    response.close();
                }
                final String s = body;
                final Exception err = error;
                delivery.post(() -> {
                    if (callback == null) return;
                    if (err != null) callback.onError(call, response, err);
                    else callback.onSuccess(s, call, response);
                });
            }
        });
    }
}
