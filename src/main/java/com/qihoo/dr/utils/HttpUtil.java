/*
 * Builds request URLs carrying the app's common parameters and its APPUSERAGENT string, and sends
 * multipart/form-data POSTs on a connection the caller has opened. Both multipart entry points
 * turn their own file type into two maps keyed by part name, one of files and one of file names.
 * They hand these to post, which configures the connection, streams the body, checks the status
 * and reads the reply as UTF-8 text. For queries, values are encoded here and CommonUtils does the
 * joining.
 */
package com.qihoo.dr.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.qihoo.dr.pojo.PostFile;
import com.qihoo.dr.utils.pojo.FileEntry;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * HTTP helpers shared by the app's clients: common query parameters, the app's user agent and a
 * multipart/form-data POST on an opened connection.
 */
public class HttpUtil {
    /**
     * Multipart lines end in CRLF, as the format requires.
     */
    private static final String LINE_END = "\r\n";

    /** av/tm/mid plus the sn sign, as CommonUtils.addDefaultParams. */
    public static void addCommonParams(Context context, Map<String, String> params) {
        CommonUtils.addDefaultParams(context, params);
    }

    /** The query of a URL: as CommonUtils.buildQueryString, with each value URL-encoded. */
    public static String buildQueryString(Map<String, String> params) {
        // Only the values are encoded, with Uri.encode; keys pass as given and a null value stays
        // null. The LinkedHashMap keeps the caller's order.
        Map<String, String> encoded = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            encoded.put(e.getKey(), e.getValue() == null ? null : Uri.encode(e.getValue()));
        }
        return CommonUtils.buildQueryString(encoded);
    }

    /** url with the common parameters (av/tm/mid and the sn sign) appended as its query. */
    public static String buildUrl(Context context, String url) {
        // A TreeMap, so the parameters reach the query sorted by key.
        Map<String, String> params = new TreeMap<>();
        addCommonParams(context, params);
        return url + (url.contains("?") ? "&" : "?") + buildQueryString(params);
    }

    /** "<package>/<version> (Android <release>; <model>)", sent as APPUSERAGENT. */
    public static String buildUserAgent(Context context) {
        return context.getPackageName() + "/" + DeviceUtils2.getVersionName(context)
                + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /**
     * POSTs params as form fields and files as file parts, with the given headers, and returns the
     * reply body. An HTTP status of 400 or more throws an IOException.
     */
    public static String postMultipart(HttpURLConnection conn, Map<String, String> headers,
                                       Map<String, String> params, Map<String, FileEntry> files) throws IOException {
        // LinkedHashMaps keep the caller's part order, which is the order the parts are written
        // in.
        Map<String, File> parts = new LinkedHashMap<>();
        Map<String, String> names = new LinkedHashMap<>();
        for (Map.Entry<String, FileEntry> e : files.entrySet()) {
            parts.put(e.getKey(), e.getValue().file);
            // A null name is replaced in post by the file's own name.
            names.put(e.getKey(), e.getValue().name);
        }
        return post(conn, headers, params, parts, names);
    }

    public static String postMultipartFile(HttpURLConnection conn, Map<String, String> headers,
                                           Map<String, String> params, Map<String, PostFile> files) throws IOException {
        Map<String, File> parts = new LinkedHashMap<>();
        Map<String, String> names = new LinkedHashMap<>();
        for (Map.Entry<String, PostFile> e : files.entrySet()) {
            parts.put(e.getKey(), e.getValue().file);
            names.put(e.getKey(), e.getValue().fileName);
        }
        return post(conn, headers, params, parts, names);
    }

    private static String post(HttpURLConnection conn, Map<String, String> headers, Map<String, String> params,
                               Map<String, File> files, Map<String, String> fileNames) throws IOException {
        // A fresh random UUID for each request serves as the part separator.
        String boundary = UUID.randomUUID().toString();
        // Every connection setting has to come before getOutputStream, which starts the request;
        // HttpURLConnection rejects settings made after that.
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Caller headers are set after the defaults, so a header with the same name, such as
        // Connection, replaces the default one.
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
        }
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        try {
            if (params != null) {
                for (Map.Entry<String, String> p : params.entrySet()) {
                    // Each form field is written as a boundary line, a disposition with the key as
                    // name, a UTF-8 text content type, a blank line, then the value.
                    out.write(("--" + boundary + LINE_END
                            + "Content-Disposition: form-data; name=\"" + p.getKey() + "\"" + LINE_END
                            + "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END
                            + p.getValue() + LINE_END).getBytes(StandardCharsets.UTF_8));
                }
            }
            for (Map.Entry<String, File> f : files.entrySet()) {
                String fileName = fileNames.get(f.getKey());
                if (fileName == null) {
                    fileName = f.getValue().getName();
                }
                out.write(("--" + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + f.getKey() + "\"; filename=\"" + fileName + "\"" + LINE_END
                        + "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes(StandardCharsets.UTF_8));
                // The file is streamed into the request without being loaded whole, and the reader
                // is closed even if copying fails.
                InputStream in = new FileInputStream(f.getValue());
                try {
                    FileUtil.copyStream(in, out);
                } finally {
                    in.close();
                }
                // A CRLF ends the file bytes before the next boundary.
                out.write(LINE_END.getBytes(StandardCharsets.UTF_8));
            }
            // The closing delimiter puts "--" after the boundary.
            out.write(("--" + boundary + "--" + LINE_END).getBytes(StandardCharsets.UTF_8));
            out.flush();
        } finally {
            // Closing the output ends the body. Only after that is the status read, which waits
            // for the server's reply.
            out.close();
        }
        int status = conn.getResponseCode();
        if (status >= 400) {
            throw new IOException("HTTP " + status);
        }
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            FileUtil.copyStream(in, body);
            // The reply is read whole into memory and decoded as UTF-8, whatever charset the
            // server declares.
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
            // disconnect runs after the reply has been read and releases the connection.
            conn.disconnect();
        }
    }
}
