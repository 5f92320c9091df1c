package com.qihoo.dr.community;

import android.app.Application;
import android.support.v4.content.LocalBroadcastManager;

import com.qihoo.dr.appdao.AppDao;
import com.qihoo.dr.community.v2.net.HttpClients;
import com.qihoo.dr.community.v2.net.RetrofitFactory;
import com.qihoo.dr.community.v2.net.ServiceProvider;
import com.qihoo.drive.AppConfig2;
import com.qihoo.drive.DrAccount;
import com.squareup.okhttp.OkHttpClient;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The community, IoT configuration and service hosts for tests: a server on 127.0.0.1 that
 * answers each path with the JSON put for it (else 404) and keeps every request as
 * "METHOD path?query body". The host settings DrApplication.initCommunityConstants fills point at
 * it, and the app's clients (built as the app builds them) get a last interceptor that sends their
 * https:// requests to it as plain http. No other network is reached. One server per class loader.
 */
public class LocalApi {
    private static LocalApi instance;
    public final Map<String, String> replies = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final String host;

    /**
     * The server, with no replies and no requests yet, and the app's community settings pointed at
     * it (DrApplication points them at the real hosts each time it starts). The database, which
     * DrApplication opens on a thread of its own, is opened here before the test goes on.
     */
    public static synchronized LocalApi start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppDao.InstanceHolder.INSTANCE.setApplication(app);
        setAccountManager(null);
        DrAccount.AccountManager.init(app);
        if (instance == null) instance = new LocalApi();
        instance.replies.clear();
        instance.requests.clear();
        instance.pointAppHere();
        return instance;
    }

    /**
     * The account manager and the local broadcast manager are made once per process and keep
     * the Application they were made with; a test's own are dropped after it (call from @After)
     * so that later tests bind theirs.
     */
    public static void stop() throws Exception {
        setAccountManager(null);
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
    }

    private static void setAccountManager(DrAccount.AccountManager manager) throws Exception {
        Field instance = DrAccount.AccountManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, manager);
    }

    /** The server, and the app's own clients given a last interceptor that sends https as http. */
    private LocalApi() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            byte[] in = exchange.getRequestBody().readAllBytes();
            String reply = replies.get(path);
            byte[] out = (reply == null ? "" : reply).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
            requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
                    + " " + new String(in, StandardCharsets.UTF_8));
        });
        server.start();
        host = "127.0.0.1:" + server.getAddress().getPort();

        okhttp3.Interceptor plain = chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().url().newBuilder().scheme("http").build()).build());
        HttpClients.SignedClientHolder.signedClient =
                HttpClients.SignedClientHolder.signedClient.newBuilder().addInterceptor(plain).build();
        HttpClients.SessionClientHolder.sessionClient =
                HttpClients.SessionClientHolder.sessionClient.newBuilder().addInterceptor(plain).build();
        HttpClients.LoggingClientHolder.loggingClient =
                HttpClients.LoggingClientHolder.loggingClient.newBuilder().addInterceptor(plain).build();
    }

    private void pointAppHere() throws Exception {
        Constants2.serverUrl = host;
        Constants2.appId = host;
        Constants2.sessionServerUrl = host;
        AppConfig2.host = AppConfig2.altHost = AppConfig2.serverHost = AppConfig2.iotHost = host;
        OkHttpClient client = new OkHttpClient();
        client.interceptors().add(chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().urlString().replace("https://" + host, "http://" + host)).build()));
        Constants2.httpClient = client;
        // Retrofit services made before keep the host they were made with.
        RetrofitFactory.RetrofitFactoryHolder.reset();
        Field services = ServiceProvider.class.getDeclaredField("services");
        services.setAccessible(true);
        ((Map<?, ?>) services.get(ServiceProvider.ServiceProviderHolder.INSTANCE)).clear();
    }

    /**
     * Runs the main looper (and its clock) until a request starting with methodAndPath was
     * answered, and a while after for the answer's handling; returns the request.
     */
    public String await(String methodAndPath) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            for (String r : requests) {
                if (r.startsWith(methodAndPath)) {
                    // The reply's handling, posted back to the main thread.
                    for (int j = 0; j < 25; j++) {
                        Thread.sleep(20);
                        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                    }
                    return r;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no request " + methodAndPath + " in " + requests);
    }
}
