/*
 * Turns an exception into a string error code: the server's code from a ResponseException's error
 * response, "-2" for connection failures, and "UNKNOWN" for everything else. The code is computed
 * once in the constructor and read back through getErrorCode. The String constructor stores the
 * given code without parsing anything.
 */
package com.qihoo.dr;

import com.Jalvotro.smartphone.util.Log;
import com.qihoo.dr.exception.ResponseException;
import com.qihoo.dr.http.ConnectionException;
import com.qihoo.dr.pojo.ErrorResponse;

import org.apache.http.HttpStatus;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class MyErrorHandler {
	private static final String TAG = "MyErrorHandler";
	private Exception exception = null;
	/**
	 * Stays "UNKNOWN" unless parse finds a code or the String constructor supplies one.
	 */
	private String errorCode = "UNKNOWN";

	public MyErrorHandler(Exception e) {
		this.exception = e;
		parse();
	}

	public MyErrorHandler(String errorCode) {
		this.errorCode = errorCode;
	}
	
	public String getErrorCode() {
		return errorCode;
	}

	private void parse() {
		String error = null;
		
		if(exception == null) {
			error = null;
		} else if (exception instanceof ResponseException) {
			ResponseException responseException = ((ResponseException)exception);
			ErrorResponse errorResponse = responseException.getErrorResponse(); 
			if(errorResponse != null) {
				error = errorResponse.getErrorCode();
			}
			Log.e(TAG, "ResponseException = " + error);
		} else if(exception instanceof ConnectionException) {
			ConnectionException connectionException = ((ConnectionException)exception);
			// A ConnectionException carrying HTTP 200 is not treated as a connection failure and
			// ends up as "UNKNOWN".
			if(connectionException.getStatusCode() != HttpStatus.SC_OK) {
				Log.e(TAG,"connectionException.getStatusCode() = " + ((ConnectionException)exception).getStatusCode());
				error = "-2";
			}
		} else if (exception instanceof HttpHostConnectException) {
			HttpHostConnectException hostException = ((HttpHostConnectException)exception);
			Log.e(TAG,"HttpHostConnectException: "+ hostException.toString());
			error = "-2";
        } else if (exception instanceof ConnectTimeoutException) {
        	Log.e(TAG,"ConnectTimeoutException:" + exception);
        	error = "-2";
        }

		// A null exception, a ResponseException without an error response, or any exception type
		// not listed above leaves error null, which maps to "UNKNOWN".
		if(error == null) {
			errorCode = "UNKNOWN";
		} else {
			errorCode = error;
		}
	}
}
