/*
 * Uploads report JSON through a list of transport objects that init builds once from a string of
 * type digits, where only the digit 1 yields a transport. sendStoredPackages sends stored packages
 * one at a time, and sendRealTime sends a single object. Both paths go through the
 * class-synchronized send, which adds header fields with addHeader, turns the JSON into a
 * form-style body and tries each transport in order. The id and message of a failed transport are
 * handed to e_2.a under Network_PP and Network_ER, and send writes what those keys hold into the
 * next request's header as pp and er. The queued and real-time paths read the shared appContext,
 * which only init or addHeader sets.
 */
package com.qihoo.sdk.report.network;

import android.content.Context;

import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.common.f;
import com.qihoo.sdk.report.common.g;
import com.qihoo.sdk.report.common.h;
import com.qihoo.sdk.report.common.i;
import com.qihoo.sdk.report.common.n;
import com.qihoo.sdk.report.common.o;
import com.qihoo.sdk.report.common.q;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Uploader {
    /**
     * Shared by every sending path; set by init, or by addHeader while still null, and read
     * without a null check by sendStoredPackages, sendRealTime and send.
     */
    private static Context appContext;
    /**
     * Transports in the order they are tried; only init adds to it, and hasProtocol and send read
     * it.
     */
    private static List<a_2> protocols = new ArrayList<>();
    public static boolean a = true;

    /**
     * Returns whatever g.c gives for this key, or 1 when that call throws, so the tt header field
     * falls back to 1.
     */
    public static long getSendTimes(Context context, String apikey) {
        try {
            return g.c(context, apikey);
        } catch (Exception e) {
            com.qihoo.sdk.report.common.d_2.a("Network", "", e);
        }
        return 1L;
    }

    /**
     * Static synchronized, so it shares the class lock with send, which calls it while already
     * holding that lock; the read, the add-one and the write-back through g.a happen under that
     * lock, e.g. 4 is read and 5 written, and an exception from g.c propagates to the caller
     * instead of falling back.
     */
    public static synchronized void increaseSendTimes(Context context, String apikey) {
        long times = g.c(context, apikey);
        times += 1L;
        com.qihoo.sdk.report.common.d_2.a("Network", times + "--------------ttimes加了1");
        g.a(context, times, apikey);
    }

    // 根据支持的传输类型生成传输协议对象列表
    public static void init(Context context) {
        // Prefixing an empty string turns whatever g.l returns into a String, so each character
        // position can be read as one type digit.
        String types = "" + g.l(context);
        final int MAX_TYPE_COUNT = 10;
        // Each call appends to protocols and nothing here clears it. Their order is the order in which
        // protocols are tried when sending.
        for (int i = 0; i < MAX_TYPE_COUNT; i++) {
            a_2 p = createProtocol(context, types, i);
            if (p != null) protocols.add(p);
        }
        com.qihoo.sdk.report.common.d_2.a("Network", "共有" + protocols.size() + "个协议");
        // addHeader also fills appContext lazily if this was never called.
        Uploader.appContext = context.getApplicationContext();
    }

    // 根据type生成对应的传输协议对象
    private static a_2 createProtocol(Context context, String typeset, int index) {
        if (typeset == null) return null;
        // An index equal to the length passes this check, but substring then throws and the catch
        // returns null; e.g. for "11", indexes 0 and 1 give type 1 and indexes 2 to 9 give null,
        // so init adds two transports.
        if (typeset.length() < index) return null;

        a_2 protocol = null;

        try {
            // A non-digit character makes parseInt throw, and the empty catch turns that into a
            // null result.
            Integer type = Integer.parseInt(typeset.substring(index, index + 1));

            // Only type 1 builds a transport, via c_2.a; any other digit leaves protocol null, and
            // init skips it.
            switch (type.intValue()) {
                case 1:
                    protocol = c_2.a(type.intValue());
                    break;

            }
        } catch (Exception e) {
        }

        return protocol;
    }

    // 判断是否有可用的传输协议
    public static boolean hasProtocol() {
        // send refuses to run while this is false.
        return protocols.size() != 0;
    }

    static String toPostBody(JSONObject json) throws Exception {
        String jsonstr = json.toString();
        com.qihoo.sdk.report.common.d_2.a("sendData", jsonstr);
        // The body is p=sdk&content= followed by d_2.d applied to the JSON text, and both the raw
        // JSON and the finished body are logged.
        String postBody = "p=sdk&content=" + com.qihoo.sdk.report.common.d_2.d(jsonstr);
        com.qihoo.sdk.report.common.d_2.a("sendData", postBody);
        return postBody;
    }

    // 向JSONObject对象中添加header信息
    public static JSONObject addHeader(Context context, JSONObject json) throws Exception {
        // A null context or null json comes back unchanged, with no header work done.
        if (context == null) {
            return json;
        }

        if (json == null) {
            return json;
        }

        JSONObject jsonHeader = null;
        JSONObject newHeader = null;
        String appkey = null;
        try {
            // The key starts as d_2.f(context) and is replaced by the existing header's k when
            // there is one; it is only used to build a new header.
            appkey = com.qihoo.sdk.report.common.d_2.f(context);
            boolean hasException = json.has("exception");

            jsonHeader = json.has("header") ? json.getJSONObject("header") : null;
            if (jsonHeader != null && jsonHeader.has("k")) {
                appkey = jsonHeader.getString("k");
            }

            // A new header is built when none exists or when the object has an exception key; if
            // there is both an exception and an old header, h.a gets the new and old headers
            // together, and the new one then replaces header in json.
            if (jsonHeader == null || hasException) {
                newHeader = h.a(context, appkey, hasException);
            }

            if (hasException && jsonHeader != null) {
                h.a(newHeader, jsonHeader);
            }

            if (newHeader != null) {
                json.put("header", newHeader);
            }
            // From here header is the one stored in json, so the tt, LIP and sn writes below land
            // in the object that gets sent.
            JSONObject header = newHeader == null ? jsonHeader : newHeader;

            if (Uploader.appContext == null) {
                Uploader.appContext = context.getApplicationContext();
            }

            try {
                // tt uses the k from the final header, not the key found above; a header without k
                // makes getString throw, so tt is skipped and the error is logged and, when
                // d_2.a(g.m(appContext), 2) is true, passed to QHStatAgent.onError.
                appkey = header.getString("k");
                header.put("tt", getSendTimes(Uploader.appContext, appkey));
            } catch (Exception e) {
                // send statistic message back to server
                if (com.qihoo.sdk.report.common.d_2.a(g.m(Uploader.appContext), 2)) {
                    QHStatAgent.onError(Uploader.appContext, com.qihoo.sdk.report.common.d_2.a(e), "dcsdk");
                }

                com.qihoo.sdk.report.common.d_2.a("Network", "", e);
            }

            // last successful report ip
            if (com.qihoo.sdk.report.common.d_2.a(g.m(Uploader.appContext), 0)) {
                // The value stored under LastIP, which may be the null default, goes to i.b under
                // LIP only when the d_2.a check with 0 passes.
                String lastIp = com.qihoo.sdk.report.common.e_2.b(Uploader.appContext, "LastIP", null);
                i.b(header, "LIP", (Object) lastIp);
            }

            if (g.p(Uploader.appContext).a(12)) {
                JSONObject currentTerminate = o.c(Uploader.appContext);
                if (currentTerminate != null) {
                    boolean exist = false;

                    // The current entry from o.c is added to the array i.a returns for terminate
                    // only if no entry there has the same session, compared ignoring case, so
                    // repeated sends do not add it twice.
                    JSONArray terminateData = i.a(json, "terminate");

                    for (int k = 0; k < terminateData.length(); k++) {
                        JSONObject sessionObj = terminateData.getJSONObject(k);

                        if (sessionObj.getString("session").equalsIgnoreCase(currentTerminate.getString("session"))) {
                            exist = true;
                            break;
                        }

                    }

                    if (!exist) {
                        terminateData.put(currentTerminate);
                    }

                    // sn is rewritten only if the header already has it; e.g. two stored sessions
                    // plus a new current one give sn 3, and if the current session was already
                    // there, sn becomes 2.
                    if (header.has("sn")) {
                        header.put("sn", terminateData.length());
                    }

                } else {
                    com.qihoo.sdk.report.common.d_2.a("QHStatAgent", "currentTerminate is null");
                }
            }
        } catch (Exception e) {
            // send statistic message back to server
            if (com.qihoo.sdk.report.common.d_2.a(g.m(Uploader.appContext), 2)) {
                QHStatAgent.onError(Uploader.appContext, com.qihoo.sdk.report.common.d_2.a(e), "dcsdk");
            }
        }
        // The same object passed in is returned even after a caught failure, and in that case only
        // part of the header work may have been done.
        return json;
    }

    public static void sendStoredPackages() {
        com.qihoo.sdk.report.common.d_2.a("Network", "get next Package");
        while (true) {
            // Each pass reads the next package through d.d_2.d, and an empty array ends the loop.
            byte[] packages = com.qihoo.sdk.report.d.d_2.d(appContext);
            if (packages.length <= 0) break;

            JSONObject jo = null;
            try {
                String data = com.qihoo.sdk.report.common.d_2.a(packages);
                // A package that decodes to {} or fails to parse is followed by d.d_2.e, and the
                // loop goes on to the next read instead of stopping.
                if (data.equals("{}")) {
                    com.qihoo.sdk.report.d.d_2.e(appContext);
                    continue;
                }
                jo = new JSONObject(data);
                com.qihoo.sdk.report.common.d_2.a("QHStatAgent", "FileData: " + jo.toString());
            } catch (Exception e) {
                // 文件解析出错
                com.qihoo.sdk.report.common.d_2.a("QHStatAgent", com.qihoo.sdk.report.common.d_2.b(packages));
                com.qihoo.sdk.report.common.d_2.a("Network", "", e);
                com.qihoo.sdk.report.d.d_2.e(appContext);
                // send statistic message back to server
                if (com.qihoo.sdk.report.common.d_2.a(g.m(appContext), 2)) {
                    QHStatAgent.onError(appContext, com.qihoo.sdk.report.common.d_2.a(e), "dcsdk");
                }
                continue;
            }

            try {
                boolean success = send(appContext, jo);

                // Every result sets the upload-failed flag; d.d_2.e runs after a success, or after
                // a failure at performance level 2, and otherwise the method returns without
                // calling it.
                QHStatAgent.setUploadFailed(!success);
                if (success || QHConfig.isPerformanceLevel(2)) {
                    com.qihoo.sdk.report.d.d_2.e(appContext);
                } else {
                    return;
                }

            } catch (Exception e) {
                // An exception from send also marks the upload as failed and ends the loop without
                // calling d.d_2.e.
                com.qihoo.sdk.report.common.d_2.a("Network",
                        "Got exception while trying to submit event data: " + jo.toString(), e);
                QHStatAgent.setUploadFailed(true);
                break;
            }
        }
    }

    public static void upload() {
        sendStoredPackages();
    }

    public static boolean sendRealTime(Context context, JSONObject json) {
        com.qihoo.sdk.report.common.d_2.a("QHStatAgent", "实时上报");
        // The f object comes from the shared appContext, not from the context argument; b runs
        // before the send, and c and close run in finally whether send returns or throws.
        f l = f.b(Uploader.appContext, "report");
        try {
            l.b();

            return send(context, json);
        } catch (Exception e) {
            com.qihoo.sdk.report.common.d_2.a("Network", "", e);
        } finally {
            l.c();
            l.close();
        }
        // Reached only when send or the f calls throw.
        return false;
    }

    /**
     * Synchronized, so only one send runs at a time for both the queued and the real-time paths.
     * The protocols are tried in order, stopping at the first success.
     */
    private synchronized static boolean send(Context context, JSONObject json) {
        if (!hasProtocol()) {
            com.qihoo.sdk.report.common.d_2.b("Network", "网络接口尚未初始化！");
            return false;
        }

        try {
            // A failure in this a.a_2.a call is logged and does not stop the send.
            com.qihoo.sdk.report.a.a_2.a(Uploader.appContext);
        } catch (Exception e) {
            com.qihoo.sdk.report.common.d_2.a("Network", "", e);
        }

        try {
            // addHeader changes the same object, so the fields it adds stay in json for every
            // transport tried below.
            json = addHeader(context, json);

            Iterator<a_2> it = protocols.iterator();
            boolean success = false;
            while (it.hasNext()) {
                a_2 nwp = it.next();
                if (nwp == null) continue;
                com.qihoo.sdk.report.common.d_2.a("Network", "NetworkId:" + nwp.a());

                try {
                    // A positive value under Network_PP means a stored failed attempt exists; its
                    // id goes into header pp and its message into er, both through i.a.
                    long lastAdapterId = com.qihoo.sdk.report.common.e_2.b(context, "Network_PP", 0L);
                    if (lastAdapterId > 0) {
                        i.a(json, "header", "pp", lastAdapterId);
                        String lastAdapterResult = com.qihoo.sdk.report.common.e_2.b(context, "Network_ER", null);
                        if (lastAdapterResult != null) {
                            // Colons, double quotes, commas and square brackets in the stored
                            // message become full-width characters, e.g. timeout:"x" becomes
                            // timeout：“x“.
                            lastAdapterResult = lastAdapterResult.replace(":", "：")
                                    .replace("\"", "“")
                                    .replace(",", "，")
                                    .replace("[", "【")
                                    .replace("]", "】");
                        }
                        i.a(json, "header", "er", lastAdapterResult);
                    }
                    // Each transport gets a body built from json as it is at that moment,
                    // including any pp and er just written.
                    SendResult result = nwp.a(context, Uploader.toPostBody(json));
                    com.qihoo.sdk.report.common.d_2.a("Network", result.isSuccess() + "-----------");
                    if (result.isSuccess()) {
                        success = true;

                        try {
                            // After a success the send date goes through q.c, the header's k goes
                            // to increaseSendTimes, both Network keys go to e_2.a and LastVersion
                            // is stored; an error in these steps is only logged, and the result
                            // stays true.
                            q.c(Uploader.appContext, q.a_2.LastSendDate.name());

                            JSONObject header = json.getJSONObject("header");
                            String apikey = i.b(header, "k", "");
                            com.qihoo.sdk.report.common.d_2.a("Network", "解析处来的header里的appkey----------" + apikey);
                            increaseSendTimes(context, apikey);
                            com.qihoo.sdk.report.common.e_2.a(context, "Network_PP");
                            com.qihoo.sdk.report.common.e_2.a(context, "Network_ER");
                            // remember the version that was last reported
                            n.a(context, "LastVersion", (Object) g.b());
                        } catch (Exception e) {
                            com.qihoo.sdk.report.common.d_2.a("Network", e.toString());
                        }
                        break;
                    } else {
                        // The failing transport's id and its result message go to e_2.a under the
                        // keys that the start of each attempt reads back; an exception in one
                        // attempt is swallowed and the next transport is tried.
                        com.qihoo.sdk.report.common.e_2.a(context, "Network_PP", nwp.a());
                        com.qihoo.sdk.report.common.e_2.a(context, "Network_ER", result.getMessage());
                    }

                } catch (Exception e) {
                }
            }
            // Stays false when every transport failed or threw.
            return success;
        } catch (OutOfMemoryError o) {
            // Out-of-memory, internal and stack-overflow errors are caught as well as exceptions,
            // so send returns false instead of letting them propagate.
            com.qihoo.sdk.report.common.d_2.a("Network", "", o);
        } catch (InternalError i) {
            com.qihoo.sdk.report.common.d_2.a("Network", "", i);
        } catch (StackOverflowError s) {
            com.qihoo.sdk.report.common.d_2.a("Network", "", s);
        } catch (Exception e) {
            com.qihoo.sdk.report.common.d_2.a("Network", "", e);
        }
        return false;
    }
}
