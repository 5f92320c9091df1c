/*
 * Base for JSON async requests: addCommonParams puts the CommonUtils default parameters into each
 * request's sorted map, and the constructor sets mode to 1.
 */
package com.qihoo.dr.utils;

import android.content.Context;

import com.qihoo.dr.utils.http.task.JsonAsyncTask;

import java.util.TreeMap;

/**
 * 附加默认公共参数的Json异步请求基类
 *
 */
public abstract class StatReporter extends JsonAsyncTask {
	
	public StatReporter(Context context) {
		super(context);
		mode = 1;
	}
	
	@Override
	protected void addCommonParams(String url, TreeMap<String, String> params) {
		CommonUtils.addDefaultParams(getContext2(), params);
	}
}
