package com.qihoo.dr.cloud.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's cloud hosts (community API, IoT, wap, update, music list, ads, weather,
 * map proxy, feedback, kid-smart, geocoder and place search): one server on this machine that
 * answers each request from a folder. The reply to https://HOST/PATH (or http://HOST/PATH) is the
 * file FOLDER/HOST/PATH; a path with no file gets 404, and so does the seat's licence check
 * (/seat/useLicense) always. It speaks https on 443 with the default SSLContext, whose key
 * (javax.net.ssl.keyStore) is the certificate made during the build naming the cloud host names,
 * and plain http on 80. The phone's part (the hosts
 * file that resolves those names to 127.0.0.1 and the trust store that holds the certificate) is
 * in surefire's argLine.
 */
public class CloudStandIn implements Closeable {
    private final File folder;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<HttpServer> servers = new ArrayList<>();

    public CloudStandIn(File folder) {
        this.folder = folder;
    }

    public CloudStandIn start() throws IOException {
        HttpsServer https = HttpsServer.create();
        try {
            https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        listen(https, 443);
        listen(HttpServer.create(), 80);
        return this;
    }

    public File getFolder() {
        return folder;
    }

    /** Every request answered so far, as "METHOD host/path?query body" (and " Cookie: ..." if it sent one). */
    public List<String> getRequests() {
        return requests;
    }

    @Override
    public void close() throws IOException {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
    }

    private void listen(HttpServer server, int port) throws IOException {
        // Another stand-in on this machine (a test run beside this one) may hold the port: wait
        // for it, up to two minutes.
        for (int waited = 0; ; waited += 200) {
            try {
                server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
                break;
            } catch (BindException e) {
                if (waited >= 120000) {
                    throw e;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
        server.createContext("/", this::answer);
        server.start();
        servers.add(server);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        byte[] in = exchange.getRequestBody().readAllBytes();
        File reply = new File(new File(folder, host), path);
        // No licence server stands in: the seat's licence check always gets 404.
        if (reply.isFile() && !path.equals("/seat/useLicense")) {
            byte[] out = Files.readAllBytes(reply.toPath());
            String type = URLConnection.guessContentTypeFromName(reply.getName());
            exchange.getResponseHeaders().add("Content-Type",
                    type == null ? "application/json; charset=utf-8" : type);
            exchange.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
            exchange.getResponseBody().write(out);
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        requests.add(exchange.getRequestMethod() + " " + host + path + (query == null ? "" : "?" + query)
                + " " + new String(in, StandardCharsets.UTF_8) + (cookie == null || cookie.isEmpty() ? "" : " Cookie: " + cookie));
    }
}
