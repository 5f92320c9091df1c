/*
 * Checked exception carrying an error kind and, for server errors, the parsed ErrorResponse.
 */
package com.qihoo.dr.error;

import com.qihoo.dr.pojo.ErrorResponse;

public class ResponseException extends Exception {
    /**
     * Defaults to a response error; the type-only constructor overrides it and leaves response
     * null.
     */
    private ErrorType errorType = ErrorType.ERROR_TYPE_RESPONSE_ERROR;
    private ErrorResponse response;

    public ResponseException(ErrorType type) {
        errorType = type;
    }

    public ResponseException(ErrorResponse response) {
        this.response = response;
        errorType = ErrorType.ERROR_TYPE_RESPONSE_ERROR;
    }

    public ResponseException(ErrorResponse response, ErrorType type) {
        this.response = response;
        errorType = type;
    }

    public ErrorResponse getResponse() {
        return response;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    /**
     * Separates error responses from replies that could not be parsed as XML.
     */
    public enum ErrorType{
        ERROR_TYPE_RESPONSE_ERROR,
        ERROR_TYPE_XML_FORMAT_ERROR
    }
}
