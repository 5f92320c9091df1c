/*
 * Turns a request outcome type into a user-facing string from the app's string resources, and
 * getMessage is the only entry point. A missing Context yields an empty string, while a null type
 * matches no branch and yields null.
 */
package com.qihoo.dr.utils.http;

import android.content.Context;

import com.qihoo.dr.utils.AppResources;

import java.util.HashMap;

/**
 * define the basic message which is received from the http request
 *
 */
public final class HttpMessages{
	//total error or succecc type
	public static enum HttpErrorType{
		/**
		 * The requester reports both connect and socket timeouts with this type.
		 */
		http_time_out,
		http_illegal_args,
		http_io_exception,
		http_req_success,
		http_req_fail,
		http_ssl_exception,
		/**
		 * Used when a request fails or returns non-JSON data on a WAP network.
		 */
		http_apn_wap_tips
	};
	private static final HashMap<HttpErrorType, String> messages;
	static{
		messages = new HashMap<HttpErrorType, String>();
	}
	public static String getMessage(Context context, HttpErrorType errorType){
		// Resources cannot be resolved without a Context, so an empty string is returned instead
		// of a message.
		if(context == null)
			return "";
		if(errorType == HttpErrorType.http_time_out)
			return context.getString(AppResources.StringRes.HttpRes_http_time_out);
		else if(errorType == HttpErrorType.http_illegal_args)
			return context.getString(AppResources.StringRes.HttpRes_http_illegal_args);
		else if(errorType == HttpErrorType.http_io_exception)
			return context.getString(AppResources.StringRes.HttpRes_http_io_exception);
		else if(errorType == HttpErrorType.http_req_success)
			return context.getString(AppResources.StringRes.HttpRes_http_req_success);
		else if(errorType == HttpErrorType.http_ssl_exception)
			return context.getString(AppResources.StringRes.HttpRes_http_ssl_exception);
		else if(errorType == HttpErrorType.http_apn_wap_tips)
			return context.getString(AppResources.StringRes.HttpRes_http_apn_wap_tips);
		else if(errorType == HttpErrorType.http_req_fail)
			return context.getString(AppResources.StringRes.HttpRes_http_req_fail);
		else
			return null;
	}
}
