/*
 * Holds one shared OkHttpClient per kind: signed, session and plain logging. Each sits in its own
 * holder class, so the JVM builds a client only when its getter is first called and returns that
 * same instance afterwards.
 */
package com.qihoo.dr.community.v2.net;

import com.qihoo.dr.appcommon.Config;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpClients {

    private HttpClients() {
    }

    public static class HttpClientsHolder {
        public static HttpClients INSTANCE = new HttpClients();
    }

    public static class SignedClientHolder {
        public static OkHttpClient signedClient = new SignedHttpClientFactory().createClient();
    }

    public static class LoggingClientHolder {
        /**
         * Debug builds log full bodies through an application interceptor; otherwise a default
         * client with no interceptors is used.
         */
        public static OkHttpClient loggingClient = (Config.debug)
                ? new OkHttpClient.Builder().addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY)).build()
                : new OkHttpClient();
    }

    public static class SessionClientHolder {
        public static OkHttpClient sessionClient = new SessionHttpClientFactory().createClient();
    }

    public OkHttpClient getSignedClient() {
        return SignedClientHolder.signedClient;
    }

    public OkHttpClient getLoggingClient() {
        return LoggingClientHolder.loggingClient;
    }

    public OkHttpClient getSessionClient() {
        return SessionClientHolder.sessionClient;
    }

}
