/*
 * Base for one HTTP request run in the background that ends in an AsyncCallback. The three
 * overrides link BaseAsyncTask's background, progress and result steps to executeRequest,
 * notifyStart and handleResult. executeRequest builds the subclass's params, adds common ones and
 * POSTs or GETs the url. handleResult pulls resp_code, resp_msg and content, then asks parseResult
 * for the typed result. run or executeAsync starts the task; set mode and callback before that,
 * since the background step reads mode.
 */
package com.qihoo.dr.utils.http.task;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.HttpUtil;
import com.qihoo.dr.utils.common.Logger2;
import com.qihoo.dr.utils.common.ResponseJson;
import com.qihoo.dr.utils.common.UrlUtils;
import com.qihoo.dr.utils.http.HttpRequester;
import com.qihoo.dr.utils.http.task.base.BaseAsyncTask;

import java.util.TreeMap;

import org.json.JSONObject;

public abstract class AbsAsyncTask<T> extends BaseAsyncTask {
	
	// 0 为 POST，其他为 GET
	protected int mode = 0;
	
	public Context context; 
	
	private String requestUrl = "";
	
	protected Object lock = new Object();
	
	/**
	 * 最终回调
	 */
	protected AsyncCallback<T> callback;
	
	/**
	 * Handler on the main looper; a message with what 1 carries response text that it passes to
	 * handleResult on the main thread.
	 */
	private final MainThreadHandler handler = new MainThreadHandler(Looper.getMainLooper());
	
	private HttpRequester requester;

	@Override
	protected Object runInBackground(Object[] params) {
		return executeRequest((String[]) params);
	}
	
	@Override
	protected void deliverResult(Object result) {
		handleResult((String) result);
	}
	
	@Override
	protected void deliverProgress(Object[] progresses) {
		notifyStart((String[])progresses);
	}

	/**
	 * A null context is only logged here; executeRequest later returns an empty string for it
	 * instead of sending a request.
	 */
	public AbsAsyncTask(Context context, AsyncCallback<T> callback) {
		if (context == null) {
			AppLog.warnWithTrace("AbsAsyncTask", "context == null", new RuntimeException("null point"));
		}
		this.context = context;
		this.callback = callback;
		requester = HttpRequester.create(context);
	}
	
	public AbsAsyncTask(Context ctx){
		this(ctx, null);
	}

	@Override
	protected void preExecute() {
		if (callback != null) {
			callback.onStart();
		}
	}

	/**
	 * Subclass params come first, then common params are added to the same sorted TreeMap. With
	 * mode 0 the map becomes a query-string request body; otherwise it is appended to the url.
	 */
	protected String executeRequest(String... params) {
		if (context == null) {
			return "";
		}
		
		String url = getUrl();
		if (TextUtils.isEmpty(url)) {
			throw new IllegalArgumentException("The 'url' must not be null");
		}
		TreeMap<String, String> map = buildParams(params);
		if (map == null) {
			map = new TreeMap<String, String>();
		}
		// 抽象出去
		addCommonParams(url, map);
		
		Logger2.logInfo("AbsAsyncTask", "doInBackground http url = " + url);
		
		String result = null;
		if (mode == 0) {
			result = requester.post(url, UrlUtils.buildQueryString(map));
		} else {
			String urlWithParams = UrlUtils.buildUrl(url, map);
			result = requester.get(urlWithParams);
		}
		if (result != null) {
			JSONObject root = ResponseJson.parseJsonObject(result);
			// resp_code 7 means resp_msg holds another url, and the request is sent there once
			// more. POST reuses the same body; GET uses the bare url with no params. The second
			// reply is returned whatever its code.
			if (root != null && root.optInt("resp_code") == 7) {
				String reUrl = root.optString("resp_msg");
				if (!TextUtils.isEmpty(reUrl)) {
					if (mode == 0) {
						result = requester.post(reUrl, UrlUtils.buildQueryString(map));
					} else {
						result = requester.get(reUrl);;
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * add common parameters.
	 * @param map
	 */
	protected void addCommonParams(String url, TreeMap<String, String> map) {
		HttpUtil.addCommonParams(context, map);
	}

	/**
	 * Reached through deliverProgress, so each progress publication calls onStart again, in
	 * addition to the call from preExecute.
	 */
	protected void notifyStart(String... params) {
		if (callback != null) {
			callback.onStart();
		}
	}

	/**
	 * Cancelled tasks never reach the callback. When ResponseJson yields no object, code is -1 and
	 * msg is null. Content is parsed only when code is 0, so {"resp_code":3,"resp_msg":"busy"}
	 * reaches parseResult as (3, "busy", null).
	 */
	protected void handleResult(String result) {
		if (requestUrl == null) {
			requestUrl = "";
		}
		Logger2.logInfo("AbsAsyncTask","onPostExecute original http request --> " + requestUrl + " " + result);
		
		if (isCancelled()) {
			return;
		}

		JSONObject json = ResponseJson.parseJsonObject(result);
		int code = -1;
		String msg = null;
		JSONObject content = null;
		if (json != null) {
			code = json.optInt("resp_code", -1);
			msg = json.optString("resp_msg");
			if (code == 0) {
				// optString turns a nested object into its text, which ResponseJson then parses.
				content = ResponseJson.parseJsonObject(json.optString("content"));
			}
		}
		
		T outputObj = parseResult(code, msg, content);

		if (callback != null) {
			callback.onResult(code, msg, outputObj);
		}
	}

	protected abstract T parseResult(int code, String msg, Object content);
	
	// 返回URL
	protected abstract String getUrl();

	protected abstract TreeMap<String, String> buildParams(String... params);

	public void run(AsyncCallback<T> callback, String... addition){
		this.callback = callback;
		executeAsync(addition);
	}
	
	/**
	 * Sets mode for this and later runs; the other overload keeps the current mode, which starts
	 * as 0.
	 */
	public void run(int mode, AsyncCallback<T> callback, String... addition) {
		this.mode = mode;
		this.callback = callback;
		executeAsync(addition);
	}
	
    /**
     * Below API 11 uses execute, otherwise executeOn with EXECUTOR. An exception thrown while
     * starting is reported through handleResult(null) on the calling thread.
     */
    public void executeAsync(String... params) {
    	try {
    		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				execute(params);
			} else {
				executeOn(EXECUTOR, params);
			}
		} catch (Exception e) {
			handleResult(null);
		}
	}
	
	private class MainThreadHandler extends Handler {
		public MainThreadHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			String result = (String)msg.obj;
			switch (msg.what) {
			case 1:
				handleResult(result);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * get context.
	 * @return
	 */
	protected Context getContext2() {
		return context;
	}
	
	/** The account cookie sent with this task's requests. */
	public void setCookie(String cookie) {
		requester.setCookies(cookie);
	}

	public void cancelRequest(String tag) {
		requester.cancel(tag);
	}
}
