package com.qihoo.dr.utils.http;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.dr.utils.HttpUtil;
import com.qihoo.dr.utils.Md5Utils;
import com.qihoo.dr.utils.common.Logger2;
import com.qihoo.dr.utils.common.NetworkUtils;
import com.qihoo.dr.utils.common.ResponseJson;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * Wraps one HTTP call and never throws for request failures: every public call returns
 * ResponseJson.buildResponseString(errorType, message, data), with errorType following the codes
 * listed in execute.
 */
public class HttpRequester{
	private static final String TAG = "HttpExecutor";

	/**
	 * define the http request executor interface
	 * 
	 * user must implement this interface to receive the http response return
	 *
	 */
	public static interface ResponseHandler{
		/**
		 * must implement the handle in order to get the http return data
		 * converted to the String format
		 * 
		 * @param response the http response, may be null
		 * @param httpStatusCode the http status code, -1 if there is no response
		 * @return the response data as String
		 */
		public String handle(HttpResponse response, int httpStatusCode);
	}
	
	/**
	 * Reads the whole body as UTF-8 and unwraps gzip bodies. It returns null for a null response
	 * or any read failure, and it always closes the stream.
	 */
	public static final class StringResponseHandler implements ResponseHandler{
		@Override
		public String handle(HttpResponse response, int httpStatusCode){
			String data = null;
			if(response != null){
				InputStream stream = null;
				try{
					stream = HttpHelper.getContent(response.getEntity());
					data = HttpHelper.readString(stream);
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					if(stream != null){
						 try {
							stream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			return data;
		}
	}
	
	/****************************************************************************************
	 * basic field
	 */
	private HttpClientHolder httpClient;//do http request
	
	//store cookies, it will be attatched to the request
	private String cookies;
	private Context context;
	public  String userAgent;
	private Map<String, String> headers;
	/**
	 * A value of -1 leaves the client's own setting in place. The socket timeout is applied for
	 * values >= 0, so 0 is also passed on. The connect timeout is applied only for values > 0.
	 */
	private int socketTimeout = -1;
	private int connectTimeout = -1;
	// the request now running, for cancel
	private volatile HttpUriRequest running;
	
	/****************************************************************************************
	 *	construct method 
	 */
	private HttpRequester(Context context, String ua){
		this.userAgent = ua;
		this.context = context;
	}

	/****************************************************************************************
	 *	method & function
	 */
	private String getCookies(){
		// The cookie value is masked in the log; it only reports whether one is set.
		Logger2.logInfo(TAG, "the attached mCookies = " + (cookies == null ? "null" : "***"));
		return cookies;
	}
	
	public void setCookies(String cookies){
		this.cookies = cookies;
	}
	
	/**
	 * execute the post request with the given entity data
	 * 
	 * @param url
	 * @param entity
	 * @param handler
	 * @return the response string built from the error type, message and data
	 */
	public String post(String url, HttpEntity entity, ResponseHandler handler){
		return doPost(url, entity, handler, false);
	}

	/**
	 * execute the post request with the List<NameValuePair> type entity data
	 * 
	 * @param url
	 * @param entity
	 * @return the response string built from the error type, message and data
	 */
	public String post(String url, ArrayList<NameValuePair> entity){
		return post(url, entity, new StringResponseHandler());
	}
	
	/**
	 * execute the post request with the UrlEncodedFormEntity type entity data
	 * 
	 * @param url
	 * @param entity
	 * @param handler
	 * @return the response string built from the error type, message and data
	 */
	public String post(String url, ArrayList<NameValuePair> entity, ResponseHandler handler){
		// If the form cannot be encoded, formEntity stays null and the POST goes out with no body.
		UrlEncodedFormEntity formEntity = null;
		try {
			formEntity = new UrlEncodedFormEntity(entity, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return post(url, formEntity, handler);
	}
	
	private String doPost(String url, HttpEntity entity, ResponseHandler handler, boolean bRedirects){
		Logger2.logInfo(TAG, "doPost url:"+url);
        HttpPost httpPost = null;
        try{
            // Any URL failure, including an empty url, leaves httpPost null. execute then reports
            // it as errorType 6.
            httpPost = new HttpPost(HttpHelper.encodeUrl(url));
        }catch(Exception e){
            e.printStackTrace();
        }

        if(httpPost != null && entity != null){
            httpPost.setEntity(entity);
            // Copying the entity's content type onto the request stops execute from adding its
            // form-urlencoded default.
            Header cHeader = entity.getContentType();
            Logger2.logInfo(TAG, "doPost --> content type = " +  (cHeader == null ? "null" : cHeader.getValue()));
            if(cHeader != null)
                httpPost.setHeader(cHeader);
        }
        
        return execute(httpPost, handler, bRedirects);
	}
	
	/**
	 * execute the get request without redirecting, the response is read as String.
	 * 
	 * @param url
	 * @return the response string built from the error type, message and data
	 */
    public String get(String url) {
        return doGet(url, new StringResponseHandler(), false);
    }

	/**
	 * execute the get request, the response must be transfromed into String type.
	 * 
	 * @param url
	 * @param handler
	 * @param bRedirects is Redirect url, if true, execute will redirect to the redirect-url
	 * @return the response string built from the error type, message and data
	 */
	public String doGet(String url, ResponseHandler handler, boolean bRedirects){
		Logger2.logInfo(TAG, "doGet url:"+url);
        HttpGet httpGet = null;
        try{
            // A failed URL leaves httpGet null, which execute reports as errorType 6.
            httpGet = new HttpGet(HttpHelper.encodeUrl(url));
        }catch(Exception e){
            e.printStackTrace();
        }
        
        return execute(httpGet, handler, bRedirects);
	}
	
	/**
	 * The basic execute function to get the data that is post or get by the app
	 * 
	 * @param request
	 * @param handler
	 * @param bRedirect is Redirect url, if true, execute will redirect to the redirect-url
	 * @return the response string built from the error type, message and data
	 */
	public String execute(HttpUriRequest request, ResponseHandler handler, boolean bRedirect){
		String data = null;
		// 0 success, 1 no response, 2 common error, 3 ssl error, 4 connect timeout,
		// 5 wap network, 6 illegal args, 7 redirected, 8 socket timeout, 9 unknown host
		int errorType = 1;
		String message = HttpMessages.getMessage(context, HttpMessages.HttpErrorType.http_req_fail);
		if(true){
			HttpResponse httpResponse = null;
			int httpStatusCode = -1;
			HttpClientHolder client = null;
			try{
				// Thrown inside the try so the IllegalArgumentException catch turns it into
				// errorType 6. Any IllegalArgumentException from the client lands there too.
				if(request == null || request.getURI() == null)
					 throw new IllegalArgumentException("the 'request' is invalid");
				// With no shared client, a fresh one is made for this call and closed in finally.
				// A shared client is kept and asked for Keep-Alive.
				if(httpClient == null)
					client = HttpClientHolder.newInstance(null, context);
				else{
					client = httpClient;
					request.setHeader("Connection", "Keep-Alive");
				}
				
                final HttpParams params =  client.getParams();
                HttpClientParams.setRedirecting(params, bRedirect);
                if (socketTimeout >= 0)
                    HttpConnectionParams.setSoTimeout(params, socketTimeout);
                if (connectTimeout > 0)
                    HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
                if (headers != null){
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())){
                            request.setHeader(entry.getKey(), entry.getValue());
                        }
                    }
                }
				// A User-Agent already on the request, or one from headers, wins over userAgent.
				if(!request.containsHeader("User-Agent") && !TextUtils.isEmpty(userAgent) )
					request.setHeader("User-Agent", userAgent);
				// Defaults are added only when absent, so caller headers and the entity content
				// type set in doPost take precedence.
				if(!request.containsHeader("Content-Type")){
					Logger2.logInfo(TAG, "Http Content-Type --> " + "application/x-www-form-urlencoded");
					request.setHeader("Content-Type", "application/x-www-form-urlencoded");
				}
				if(!request.containsHeader("Accept-Encoding")){
					Logger2.logInfo(TAG, "Http Accept-Encoding --> " + "gzip, deflate");
					request.setHeader("Accept-Encoding", "gzip, deflate");
				}
				String cookies = getCookies();
				if(!TextUtils.isEmpty(cookies))
					request.setHeader("Cookie", cookies);
				// addHeader, unlike setHeader, keeps any same-named header from the headers map,
				// so both are sent.
				request.addHeader("APPUSERAGENT", HttpUtil.buildUserAgent(context)); // 此Header为http request 中实现UA功能
				
				// 增加设备id
				request.addHeader("APPDEVICEID", Md5Utils.stringMd5(com.qihoo.dr.utils.DeviceUtils2.getDeviceId(context)));
				
				running = request;
				httpResponse = client.execute(request);
				if(httpResponse != null){
					httpStatusCode = httpResponse.getStatusLine().getStatusCode();
					// Only 302 is treated as a redirect, with the Location value as message. Every
					// other status, including 4xx and 5xx, sets errorType 0.
					if(httpStatusCode == HttpStatus.SC_MOVED_TEMPORARILY){
						errorType = 7;
						Header location = httpResponse.getFirstHeader("location");
						if(location != null){
							message = location.getValue();
						}
					}else{
						errorType = 0;
						message = HttpMessages.getMessage(context, HttpMessages.HttpErrorType.http_req_success);
					}
				}
				Logger2.logInfo(TAG, "execute --> HttpStatusCode = " + httpStatusCode);
				// The handler runs even with a null response (status -1) and for a 302.
				if(handler != null)
					data = handler.handle(httpResponse, httpStatusCode);
			}catch(IllegalArgumentException e){
				errorType = 6;
				message = HttpMessages.getMessage(context,  HttpMessages.HttpErrorType.http_illegal_args);
			}catch(SSLHandshakeException e){
				errorType = 3;
				message = HttpMessages.getMessage(context, HttpMessages.HttpErrorType.http_ssl_exception);
			}catch(ConnectTimeoutException e){
				errorType = 4;
				message = HttpMessages.getMessage(context, HttpMessages.HttpErrorType.http_time_out);
			}catch(SocketTimeoutException e){
				errorType = 8;
				message = HttpMessages.getMessage(context, HttpMessages.HttpErrorType.http_time_out);
			}catch(UnknownHostException e){
				errorType = 9;
				message = HttpMessages.getMessage(context, HttpMessages.HttpErrorType.http_io_exception);
			}catch(Exception e){
			    Logger2.logError(TAG, "common error = " + e.getMessage());
				errorType = 2;
				message = HttpMessages.getMessage(context, HttpMessages.HttpErrorType.http_io_exception);
			}finally{
	            // Only the per-call client is closed; the shared one must stay open for later
	            // requests.
	            if(client != null && this.httpClient == null)
	            	client.close();
			}
		}
		
		// Success also requires the body to parse as a JSON object. A null body throws here and
		// counts as an error.
		boolean bDataNoError = true;
		try{
			new JSONObject(data);
		}catch(Exception e){
			bDataNoError = false;
		}
		
		// On any failure over a WAP network, errorType and message are replaced by 5 and the WAP
		// tip, hiding the original cause such as an SSL error or a timeout.
		if(errorType == 0 && data != null && bDataNoError == true){
			//all executs are ok here
		}else if(NetworkUtils.isWapNetwork(context)){
			errorType = 5;
			message = HttpMessages.getMessage(context, HttpMessages.HttpErrorType.http_apn_wap_tips);
		}
		
		return ResponseJson.buildResponseString(errorType, message, data);
	}
	
	/**
	 * new a HttpRequester
	 */
	public static HttpRequester create(Context context){
		return create(context, null);
	}
	
	public static HttpRequester create(Context context, String ua){
		return new HttpRequester(context, ua);
	}

	/** Aborts the request now running, if any; tag names it in the log. */
	public void cancel(String tag){
		Logger2.logInfo(TAG, "cancel " + tag);
		HttpUriRequest request = running;
		if (request != null) {
			request.abort();
		}
	}
}
