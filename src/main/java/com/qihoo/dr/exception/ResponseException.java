/*
 * Checked exception that carries an error category code and, optionally, an ErrorResponse. The
 * category stays ERROR_TYPE_RESPONSE_ERROR (0) unless a constructor sets another value.
 */
package com.qihoo.dr.exception;

import com.qihoo.dr.pojo.ErrorResponse;

public class ResponseException extends Exception {

	private static final long serialVersionUID = 1L;

	public static final int ERROR_TYPE_RESPONSE_ERROR = 0x0;

	public static final int ERROR_TYPE_XML_FORMAT_ERROR = 0x1;

	private int errorType = 0;

	private ErrorResponse errorResponse;

	/**
	 * Leaves errorResponse null, so callers of getErrorResponse must handle null, for example with
	 * ERROR_TYPE_XML_FORMAT_ERROR.
	 */
	public ResponseException(int errorType) {
		this.errorType = errorType;
	}

	public ResponseException(ErrorResponse errorResponse) {
		this.errorResponse = errorResponse;
		this.errorType = ERROR_TYPE_RESPONSE_ERROR;
	}

	/**
	 * Stores any category value as given, with no check against the two constants.
	 */
	public ResponseException(ErrorResponse errorResponse, int errorType) {
		this.errorResponse = errorResponse;
		this.errorType = errorType;
	}

	public ErrorResponse getErrorResponse() {
		return this.errorResponse;
	}

	public void setErrorResponse(ErrorResponse errorResponse) {
		this.errorResponse = errorResponse;
	}

	public int getErrorType() {
		return errorType;
	}
}
