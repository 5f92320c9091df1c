/*
 * Fixes the result type to JSONObject, converting the parsed content through ResponseJson;
 * subclasses may override parseJson to reshape it.
 */
package com.qihoo.dr.utils.http.task;

import android.content.Context;

import com.qihoo.dr.utils.common.ResponseJson;

import org.json.JSONObject;

public abstract class JsonAsyncTask extends AbsAsyncTask<JSONObject> {

	public JsonAsyncTask(Context ctx) {
		super(ctx);
	}
	protected JSONObject parseJson(int code, String message, Object object) {
		return ResponseJson.asJsonObject(object);
	}
	@Override
	protected JSONObject parseResult(int code, String msg, Object content) {
		// 预处理解析的过程.
		return parseJson(code, msg, content);
	}
}
