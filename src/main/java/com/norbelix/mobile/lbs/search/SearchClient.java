/*
 * Builds a GET URL from a base address, a path and encoded query parameters, fetches it on a
 * worker thread and hands a parsed result to a callback through a Handler. asyncGet calls get,
 * which signs the URL when enabled, reads the body as UTF-8 and stores the status code for
 * asyncGet to check. A volatile cancel flag, set from any thread, is checked while reading and
 * before parsing.
 */
package com.norbelix.mobile.lbs.search;

import android.os.Handler;
import android.util.Log;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.Map;

public class SearchClient {
	private static int timeoutMs = 6000;
	private static boolean signEnabled = true;

	public static String nUrl = "http://api.map.so.com/route?";
	private String url;
	private volatile boolean cancelled = false;
	private QHSDKHelper.HTTPStream stream = null;
	int statusCode = 200;

	public SearchClient(String searchModel,
			Map<String, String> params) {
		StringBuilder stiBuffer = new StringBuilder(nUrl);
		stiBuffer.append(searchModel);

		// true when "?" was just appended, so the first parameter needs no "&"
		boolean isAppend = false;
		if (!searchModel.contains("?") && !nUrl.contains("?")) {
			stiBuffer.append("?");
			isAppend = true;
		}

		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (!isAppend) {
				stiBuffer.append("&");
			}
			isAppend = false;

			stiBuffer.append(entry.getKey()).append("=");
			stiBuffer.append(URLEncoder.encode(entry.getValue()));
		}

		url = stiBuffer.toString();
	}


	public void cancel() {
		cancelled = true;
	}

	public boolean isCancel() {
		return cancelled;
	}

	interface ResultCallback {
		public void onResult(SearchResult result);
	};


	public void asyncGet(Handler handler, ResultCallback callback) {
		asyncGet(handler, callback, 0);
	}

	public void asyncGet(final Handler handler, final ResultCallback callback,
			final int jsonType) {
		// A new thread is started per call; the callback runs on the Handler's thread, not this
		// one.
		new Thread() {
			public final void run() {
				try {
					String rows = get();
					final SearchResult result = new SearchResult();
					// Cancellation wins over every other outcome and yields code 1005 with no
					// JSON.
					if (isCancel()) {
						result.parse(1005, null, jsonType);

					} else if (statusCode >= 400 || rows == null) {
						// A null body (no stream, read failure or cancel) gives code 1; otherwise
						// a status of 400 or more is passed through, e.g. 404.
						int errorCode = rows == null ? 1
								: statusCode;
						result.parse(errorCode, null, jsonType);

					} else {
						try {
							JSONTokener jsonParser = new JSONTokener(rows);
							// Throws ClassCastException if the body's top-level value is not an
							// object; the catch reports code 1.
							JSONObject jsonObject = (JSONObject) jsonParser
									.nextValue();
							result.parse(0, jsonObject,
									jsonType);
						} catch (Exception e) {
							e.printStackTrace();
							result.parse(1, null, jsonType);
						}
					}
					
					handler.post(new Runnable() {
						public final void run() {
							try {
								callback.onResult(result);
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public String get() {
		if (signEnabled) {
			// The signed URL replaces the field, so later calls start from it.
			url = SignatureUtil.instance.signature(url);
		}

        if(SignatureUtil.isDebug){
            Log.d("searchClient","req:"+url);
        }

		String result = null;
		try {
			StringBuffer errorMessage = new StringBuffer();
			int[] code = new int[1];
			stream = QHSDKHelper.createHTTPStream(url, false, null, "", timeoutMs, code,
					errorMessage, 3, "GET");
			if (null != stream) {
				statusCode = code[0];
				result = streamToString(stream.stream);

                if(SignatureUtil.isDebug){
                    Log.d("searchClient","res:"+result);
                }
			}

		} catch (Throwable e) {
			e.printStackTrace();

			Log.d("SearchClient", url);
		} finally {
			if (stream != null) {
				stream.release();
			}
		}

		if (cancelled) {
			return null;
		}

		return result;
	}


	/**
	 * Line terminators are dropped, and null is returned as soon as a cancel is seen between
	 * lines.
	 */
	private String streamToString(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in,
				"UTF-8"));
		StringBuffer sb = new StringBuffer();
		String line;
		while ((line = reader.readLine()) != null) {
			if (cancelled) {
				return null;
			}
			sb.append(line);
		}

		return sb.toString();
	}
}
