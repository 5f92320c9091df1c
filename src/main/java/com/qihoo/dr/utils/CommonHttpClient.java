/*
 * Sends form-encoded POST requests through one shared OkHttpClient, either asynchronously with
 * results delivered on the main thread or synchronously as a Result. Both paths add common headers
 * from CommonUtils, drop parameters whose value is null or empty, and log the encoded body when
 * console logging is on. They turn the response into an object through an optional
 * ResponseTransformer and fall back to the body string when none is given.
 */
package com.qihoo.dr.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.dr.pojo.NoProguard;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import okio.Buffer;

public class CommonHttpClient {
	private static final String TAG = "CommonHttpClient";

	/**
	 * OkHttp callbacks arrive on its worker threads; posting through this handler runs
	 * RequestCallback methods on the UI thread.
	 */
	public static Handler mainHandler = new Handler(Looper.getMainLooper());

	public static class Result extends NoProguard {
		public int errCode;
		public String errMsg;
		public Object result;

		@Override
		public String toString() {
			return "Result{" +
					"errCode=" + errCode +
					", errMsg='" + errMsg + '\'' +
					", result=" + result +
					"} " + super.toString();
		}
	}

	private static OkHttpClient client;

	/**
	 * Created on first use and reused afterwards, so the SSL socket factory is applied once, at
	 * creation.
	 */
	public static OkHttpClient getClient(Context context) {
	    if (client == null) {
	        client = new OkHttpClient();
            HttpsClientUtils.applySslSocketFactory(client);
        }

		return client;
	}

	/**
	 * Maps a raw response to the object handed to onSuccess or stored in Result.result.
	 */
	public interface ResponseTransformer {
		Object transform(Response response);
	}

	public static class StringResponseTransformer implements ResponseTransformer {
		@Override
		public Object transform(Response response) {
			try {
				// Reads and consumes the whole body; any failure gives null.
				return response.body().string();
			} catch (Throwable e) {
				AppLog.warnWithTrace(TAG, "StringResponseTransformer transform", e);
			}
			return null;
		}
	}

	public interface RequestCallback {
		void onFailure(int errCode, String errMsg);

		void onSuccess(Object result);
	}

	public static void startRequest(final Context context, String url, Map params,
									final ResponseTransformer transformer,
									final RequestCallback callback) {
		AppLog.warn(TAG, "startRequestCommon url = "+url + " params = "+params);

        Request.Builder builder = CommonUtils.buildRequestHeaders(context).url(url);

        FormEncodingBuilder formBuilder = new FormEncodingBuilder();
        if (params != null) {
            for (Object o : params.entrySet()) {
                Map.Entry item = (Map.Entry) o;
                // String.valueOf accepts any key or value type; entries whose text form is empty
                // are left out of the form.
                if (item.getValue() != null && !String.valueOf(item.getValue()).isEmpty()) {
                    formBuilder.add(String.valueOf(item.getKey()), String.valueOf(item.getValue()));
                }
            }
        }
        RequestBody body = formBuilder.build();

        Request request = builder.post(body).build();

		if (AppLog.consoleEnabled) {
			try {
				Buffer buffer = new Buffer();
				body.writeTo(buffer);
				AppLog.warn(TAG, "startRequestCommon requestBody = "+buffer.readUtf8());
			} catch (Throwable e) {

			}

		}

        // enqueue returns at once; onFailure or onResponse follows later on an OkHttp thread.
        getClient(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                AppLog.warnWithTrace(TAG, "startRequestCommon onFailure", e);
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Network-level failures report -1 with no message.
                            callback.onFailure(-1, null);
                        }
                    });
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {

                // Any HTTP response, including one with an error status code, reaches onSuccess;
                // the status is not checked here.
                final Object ret;
                if (transformer != null) {
                    ret = transformer.transform(response);
                } else {
                    ret = response.body().string();
                }

                AppLog.info(TAG, "startRequestCommon onResponse ret = "+ ret);

                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(ret);
                        }
                    });
                }
            }
        });
	}

	public static Result startRequestSync(final Context context, String url, Map<String, String> params,
									 final ResponseTransformer transformer) {
		AppLog.warn(TAG, "startRequestCommonSync url = "+url + " params = "+params);

        Request.Builder builder = CommonUtils.buildRequestHeaders(context).url(url);

		FormEncodingBuilder formBuilder = new FormEncodingBuilder();
		if (params != null) {
			Set<Map.Entry<String, String>> set = params.entrySet();
			Iterator<Map.Entry<String, String>> it = set.iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> item = it.next();
				if(item.getValue() != null && !item.getValue().isEmpty()){
					formBuilder.add(item.getKey(), item.getValue());
				}
			}
		}
		RequestBody body = formBuilder.build();

        Request request = builder.post(body).build();

		if (AppLog.consoleEnabled) {
			try {
				Buffer buffer = new Buffer();
				body.writeTo(buffer);
				AppLog.warn(TAG, "startRequestCommonSync requestBody = "+buffer.readUtf8());
			} catch (Throwable e) {

			}

		}

        // execute blocks the calling thread, so this method must not run on the Android main
        // thread.
        Call call = getClient(context).newCall(request);

        Result ret = new Result();
		// errCode stays -1 unless both execute and the transform complete; 0 marks success even
		// for an HTTP error status or a null transformed result.
		ret.errCode = -1;
        try {
            Response response = call.execute();
            if (transformer != null) {
				ret.result = transformer.transform(response);
			} else {
				ret.result = response.body().string();
			}

			ret.errCode = 0;

			AppLog.info(TAG, "startRequestCommon onResponse ret = "+ ret);

		} catch (Throwable e) {
			AppLog.warnWithTrace(TAG, "startRequestCommonSync", e);
		}

		return ret;
	}
}
