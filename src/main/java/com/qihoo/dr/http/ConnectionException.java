package com.qihoo.dr.http;

/**
 * An HTTP request that got a status other than success.
 */
public class ConnectionException extends Exception {
    private final int statusCode;

    public ConnectionException(String url, int statusCode) {
        super("HTTP " + statusCode + " " + url);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
