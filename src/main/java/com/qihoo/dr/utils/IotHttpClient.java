/*
 * Wraps the IoT cloud's form-style HTTP API for car cameras, kid seats, tracks, parking alarms,
 * fences and SIM status. Most methods build a POST on the main host: the account cookie plus the
 * stored session id, request fields, then from, taskId and clientVersion. Each goes out through
 * one shared OkHttp client. Replies are mostly JSON envelopes, where errorCode 0 leads to
 * RequestCallback.onSuccess and anything else to onFail; asynchronous results are posted to the
 * main thread, while the two unbind calls run synchronously on the caller's thread. Login must
 * come first, because userLogin stores the session id that getFullCookie and the login broadcast
 * later read. loginAndBindRecordIfNeeded chains login, a bind for each unbound camera, a refresh
 * of the bound list and a broadcast, with the static retryCount shared by every bind.
 */
package com.qihoo.dr.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo.drive.AppConfig2;
import com.qihoo.dr.appmodel.iotlogin.IOTLoginOKEvent;
import com.qihoo.dr.pojo.CameraModel;
import com.qihoo.dr.pojo.MyCameraList;
import com.qihoo.dr.pojo.NoProguard;
import com.qihoo.dr.pojo.RequestParam;
import com.qihoo.dr.push.PushTopics;
import com.qihoo.dr.update.FwCheckUpdateInfo;
import com.qihoo.dr.utils.pojo.JavaBean.BindedDeviceList;
import com.qihoo.dr.utils.pojo.JavaBean.BindedRecordList;
import com.qihoo.dr.utils.pojo.JavaBean.DrvingTrackList;
import com.qihoo.dr.utils.pojo.JavaBean.ERailList;
import com.qihoo.dr.utils.pojo.JavaBean.ParkongMonitorList;
import com.qihoo.dr.utils.pojo.JavaBean.SimStatus;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

import okio.Buffer;

import org.json.JSONObject;

/**
 * Every member is static and the class keeps no per-instance state; callers interact only through
 * these static methods and the RequestCallback they pass, and the shared state is the client, the
 * handler, retryCount and the session stored under IOT_LOGING_SESSION.
 */
public class IotHttpClient {
    /**
     * Built on the first getHttpClient call and reused afterwards, so every request in this class
     * shares its connection pool and the SSL socket factory applied when it was created.
     */
    private static OkHttpClient httpClient;
    /**
     * These page URLs are computed once, when the class loads, from the host value at that moment;
     * buildUrl instead reads AppConfig2.host on every call, so a host change made after loading
     * reaches the API calls but not these four strings.
     */
    public static final String trackListUrl = CommonUtils.getHttpsUrl(AppConfig2.host, "/h5/track/list.html");

    public static final String changeIphoneUrl = CommonUtils.getHttpsUrl(AppConfig2.host, "/h5/track/changeIphone.html");
    public static final String parkMonitorDetailUrl = CommonUtils.getHttpsUrl(AppConfig2.host, "/h5/parkmonitor/detail.html");
    public static final String findMyCarDetailUrl = CommonUtils.getHttpsUrl(AppConfig2.host, "/h5/findmycar/detail.html?ver=2");
    /**
     * Captured once at class load from CommonUtils. The asynchronous callbacks below are posted
     * through it.
     */
    public static Handler mainHandler = CommonUtils.mainHandler;
    private static final String TAG = "IotHttpClient";
    /**
     * bindRecord increments this on each code-9 reply while it is below 10 and retries; once it
     * reaches 10, every later code-9 reply from any bindRecord call in the process goes straight
     * to onFail, because the counter is static and this class only ever increments it.
     */
    public static int retryCount = 0;

    public static String buildUrl(String str) {
        return "https://" + AppConfig2.host + str;
    }

    /**
     * Same scheme and concatenation as buildUrl, but on AppConfig2.altHost; within this class only
     * getSimInfo sends to that host.
     */
    public static String buildAltUrl(String str) {
        return "https://" + AppConfig2.altHost + str;
    }

    /**
     * The context argument is not read. The first call creates the client and applies the HTTPS
     * socket factory before returning it, and every later call returns that same instance with its
     * settings.
     */
    public static OkHttpClient getHttpClient(Context context) {
        if (httpClient == null) {
            httpClient = new OkHttpClient();
            HttpsClientUtils.applySslSocketFactory(httpClient);
        }
        return httpClient;
    }

    /**
     * Pulls the "result" member out of the first onSuccess argument, for callers of the methods
     * that hand over the raw reply string.
     */
    public static String getResultData(Object... results) {
        try {
            // Null or empty varargs give null instead of an exception, and so does a first
            // argument that is not a String, such as a parsed bean or the empty argument list some
            // methods pass to onSuccess.
            if (results == null || results.length <= 0) {
                return null;
            }
            Object first = results[0];
            if (first == null || !(first instanceof String)) {
                return null;
            }
            // optString returns "" when the key is missing and the text form of any other value,
            // so '{"result":"ok"}' gives "ok", '{"result":{"a":1}}' gives '{"a":1}' and '{}' gives
            // ""; text that is not JSON lands in the catch and gives null.
            return new JSONObject((String) first).optString("result");
        } catch (Throwable th) {
            AppLog.warnWithTrace(TAG, "getResultData", th);
            return null;
        }
    }

    /**
     * Generic POST to a path on the main host. Public fields of objParams marked with RequestParam
     * become form fields, and the common params are appended after them. When errorCode is 0, the
     * raw body goes to onSuccess. All outcomes are delivered through CommonUtils.runOnUiThread.
     */
    public static void startRequestCommon(final Context context, String method, Object objParams, String strQt, final RequestCallback callback) {
        // Outside international mode an empty qt fails locally with -100, still delivered through
        // runOnUiThread so the callback arrives the same way as a network result; in international
        // mode the request goes out even without qt.
        if (!CommonUtils.isInternational(context) && TextUtils.isEmpty(strQt)) {
            AppLog.error(TAG, "startRequestCommon qt = " + strQt);
            CommonUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFail(-100, null);
                    }
                }
            });
            return;
        }
        // Built just before the request, so the cookie carries whichever session id userLogin
        // stored last; with no stored session it ends in "usid=;".
        final String strFullCookie = getFullCookie(context, strQt);
        final String strUrl = buildUrl(method);
        AppLog.warn(TAG, "startRequestCommon url = " + strUrl + " params = " + objParams);
        // Request headers come from CommonUtils first; the Cookie header is added on top of them.
        Request.Builder builderRequest = CommonUtils.buildRequestHeaders(context).url(strUrl);
        if (!TextUtils.isEmpty(strFullCookie)) {
            builderRequest.addHeader("Cookie", strFullCookie);
        }
        FormEncodingBuilder paramsBuilder = new FormEncodingBuilder();
        if (objParams != null) {
            // Annotated fields are written before the common fields, so they lead the form body,
            // and a null objParams sends only from, taskId and clientVersion.
            addAnnotatedParams(objParams, paramsBuilder);
        }
        addDefaultFormParams(context, paramsBuilder);
        RequestBody requestBody = paramsBuilder.build();
        Request createRequest = builderRequest.post(requestBody).build();
        // Only with console logging on is the encoded body copied into a scratch okio Buffer and
        // logged; any error while doing so is swallowed, so logging cannot stop the request from
        // being sent.
        if (AppLog.consoleEnabled) {
            try {
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                AppLog.warn(TAG, "startRequestCommon requestBody = " + buffer.readUtf8());
            } catch (Throwable th) {
            }
        }
        // enqueue runs the two callbacks below on an OkHttp worker thread, which is why every
        // outcome is handed back through CommonUtils.runOnUiThread before the caller's callback
        // runs.
        getHttpClient(context).newCall(createRequest).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                AppLog.warnWithTrace(TAG, "startRequestCommon onFailure", e);
                CommonUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFail(-1, null);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read once, on the worker thread, and this exact string is what
                // onSuccess receives, so callers parse the envelope themselves, for example with
                // getResultData.
                final String strResponseBody = response.body().string();
                try {
                    AppLog.info(TAG, "startRequestCommon onResponse parse json start http_result = " + strResponseBody);
                    JSONObject obj = new JSONObject(strResponseBody);
                    // optInt gives 0 when errorCode is absent or not a number, so a JSON object
                    // without that key is treated as success and passed to onSuccess.
                    final int retcode = obj.optInt("errorCode");
                    final String statusInfo = obj.optString("errorMsg");
                    AppLog.warn(TAG, "retcode=" + retcode);
                    if (retcode == 0) {
                        CommonUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // If the caller's onSuccess throws, the same callback then also
                                // receives onFail(-1, null), so one request can produce both
                                // calls.
                                try {
                                    if (callback != null) {
                                        callback.onSuccess(strResponseBody);
                                    }
                                } catch (Throwable th) {
                                    AppLog.warnWithTrace(TAG, "startRequestCommon", th);
                                    if (callback != null) {
                                        callback.onFail(-1, null);
                                    }
                                }
                            }
                        });
                        return;
                    }
                    // Any non-zero errorCode is passed on together with the server's errorMsg;
                    // handleCommonError turns codes 9, 21 and -1 into toasts for the caller.
                    CommonUtils.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFail(retcode, statusInfo);
                            }
                        }
                    });
                } catch (Exception e) {
                    // A body that is not a JSON object, such as an HTML error page, ends here and
                    // is reported as -1 with no message.
                    AppLog.warnWithTrace(TAG, "parse json of " + strResponseBody, e);
                    CommonUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFail(-1, null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 添加一些公共的参数 from,taskId,clientVersion
     */
    public static void addCommonParams(Context context, TreeMap<String, String> treeMap) {
        // from is a fixed tag, taskId is a new random UUID for every call so each request carries
        // its own id, and clientVersion comes from the installed app.
        treeMap.put("from", "mpc_car_and");
        treeMap.put("taskId", UUID.randomUUID().toString());
        treeMap.put("clientVersion", DeviceUtils2.getClientVersion(context));
    }

    /**
     * apiVersion is accepted but never written into the form; the three fields added match
     * addCommonParams, which does the same for bodies built from a TreeMap.
     */
    public static void addCommonFormParams(Context context, FormEncodingBuilder formEncodingBuilder, String apiVersion) {
        formEncodingBuilder.add("from", "mpc_car_and");
        formEncodingBuilder.add("taskId", UUID.randomUUID().toString());
        formEncodingBuilder.add("clientVersion", DeviceUtils2.getClientVersion(context));
    }

    /**
     * Every form-built request in this class ends with these fields, after its own fields, because
     * each method calls this just before build().
     */
    public static void addDefaultFormParams(Context context, FormEncodingBuilder formEncodingBuilder) {
        addCommonFormParams(context, formEncodingBuilder, "1.0");
    }

    /**
     * getFields lists only public fields, inherited public ones included, so a private or
     * package-level field marked RequestParam is ignored. The Java API does not fix the order
     * getFields reports them in, so form order is not guaranteed. Null values are left out; other
     * values go through String.valueOf, so an Integer 5 becomes "5" and a boolean true becomes
     * "true".
     */
    public static void addAnnotatedParams(Object objParams, FormEncodingBuilder builder) {
        try {
            for (Field field : objParams.getClass().getFields()) {
                // The inner try lets one unreadable field be logged and skipped while the
                // remaining fields are still added; the outer try covers getFields itself.
                try {
                    if (field.isAnnotationPresent(RequestParam.class)) {
                        field.setAccessible(true);
                        String strName = field.getName();
                        Object value = field.get(objParams);
                        if (value != null)
                            builder.add(strName, String.valueOf(value));
                    }
                } catch (Throwable th) {
                    AppLog.warnWithTrace(TAG, "parseParams", th);
                }
            }
        } catch (Throwable th) {
            AppLog.warnWithTrace(TAG, "parseParams", th);
        }
    }

    /**
     * Shortcut for the non-public variant; sn, qt and usid flow on unchanged into login and then
     * binding.
     */
    public static void loginAndBindRecord(final Context context, final String sn, final String qt, final String usid) {
        loginAndBindRecordIfNeeded(context, sn, qt, usid, false);
    }

    /**
     * Runs login first and binding only after it succeeds, since the bind requests carry the
     * session id login stores. If login fails no bind is tried and the broadcast goes out at once
     * with the stored session, which userLogin has just cleared to "". bindRecord re-enters here,
     * after a one-second delay, when the server answers code 9.
     */
    public static void loginAndBindRecordIfNeeded(final Context context, final String sn,
                                                  final String qt, final String usid,
                                                  final boolean IS_PUBLIC) {
        // qt is passed as the cookie and usid as the nickName; IS_PUBLIC is forwarded, but the
        // login request itself does not use it to build anything.
        userLogin(context, qt, usid, new RequestCallback() {
            @Override
            public void onSuccess(Object... objects) {
                bindRecordIfNeed(context, sn, qt, usid);
            }

            @Override
            public void onFail(int code, String msg) {
                sendLoginResultBroadcast(context);
            }
        }, IS_PUBLIC);
    }

    /**
     * Logs the signed-in account (qid, cookie qt) in to the IoT cloud; either way the login
     * broadcast then carries the stored session. The account secret is not part of this request.
     */
    public static void userLogin(final Context context, String qid, String qt, String secret) {
        // The argument order differs from this method's own: its qt goes into the cookie slot and
        // its qid into the nickName slot of the five-argument userLogin.
        userLogin(context, qt, qid, new RequestCallback() {
            @Override
            public void onSuccess(Object... objects) {
                sendLoginResultBroadcast(context);
            }

            @Override
            public void onFail(int code, String msg) {
                sendLoginResultBroadcast(context);
            }
        }, false);
    }

    /**
     * Binds the account's pending records with the stored session; BindRecordCallback sends the
     * login broadcast when done.
     */
    public static void bindUser(Context context, String qid, String qt, String secret) {
        // qid fills both the sn slot, which BindRecordCallback later uses as the key when saving
        // the fetched list, and the nickName slot, which is only logged and, if a bind hits code
        // 9, used again as usid for the retried login.
        bindRecordIfNeed(context, qid, qt, qid);
    }

    /**
     * IOT登录会话的存储键
     */
    public static final String IOT_LOGING_SESSION = "IOT_LOGING_SESSION";

    /**
     * Posts /user/login with qt alone as the cookie; getFullCookie is not used here, so no usid
     * cookie is sent. On success the new session id and push key are stored on the main thread,
     * the callback runs and an IOTLoginOKEvent is posted.
     */
    public static void userLogin(final Context context, final String qt, final String usid, final RequestCallback callback, final boolean IS_PUBLIC) {
        AppLog.warn(TAG, "userLogin IS_PUBLIC = true");
        // An empty qt is only logged; the request is still sent, just without a Cookie header.
        if (TextUtils.isEmpty(qt)) {
            AppLog.error(TAG, "userLogout qt = " + qt);
        }
        // The stored session is cleared before the request goes out, so until the reply arrives,
        // and for good after any failure, getFullCookie and sendLoginResultBroadcast see an empty
        // session.
        SettingCommon.setConfigString(context, IOT_LOGING_SESSION, "");

        String strUrl = buildUrl("/user/login");
        AppLog.warn(TAG, "userLogin url = " + strUrl);
        Request.Builder builderRequest = CommonUtils.buildRequestHeaders(context).url(strUrl);
        if (!TextUtils.isEmpty(qt)) {
            builderRequest.addHeader("Cookie", qt);
        }
        FormEncodingBuilder paramsBuilder = new FormEncodingBuilder();
        // A null usid is sent as an empty nickName rather than being left out of the form.
        String qid = usid;
        if (qid == null) {
            qid = "";
        }
        paramsBuilder.add("nickName", qid);
        ClientInfo clientInfo = new ClientInfo();
        clientInfo.brand = Build.BRAND;
        clientInfo.model = DeviceUtils2.getDeviceModel();
        // The imei field is filled from the push device topic, not from a hardware identifier read
        // here.
        clientInfo.imei = PushTopics.deviceTopic(context);
        // Gson turns ClientInfo's public fields into one JSON object string with brand, imei and
        // model keys, sent as a single form field; by Gson's default any null field is left out of
        // that string.
        paramsBuilder.add("clientInfo", new Gson().toJson(clientInfo));
        addDefaultFormParams(context, paramsBuilder);
        RequestBody requestBody = paramsBuilder.build();
        Request createRequest = builderRequest.post(requestBody).build();
        if (AppLog.consoleEnabled) {
            try {
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                AppLog.warn(TAG, "userLogin requestBody = " + buffer.readUtf8());
            } catch (Throwable th) {
            }
        }
        getHttpClient(context).newCall(createRequest).enqueue(new com.squareup.okhttp.Callback() {

            @Override
            public void onFailure(Request request, final IOException e) {
                AppLog.warnWithTrace(TAG, "userLogin onFailure", e);
                // Each login outcome is posted to mainHandler, so the callback runs on the main
                // looper after the worker thread has returned.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFail(-1, null);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String strResponseBody = response.body().string();
                try {
                    AppLog.info(TAG, "userLogin onResponse parse json start");
                    final JSONObject obj = new JSONObject(strResponseBody);
                    final int retcode = obj.optInt("errorCode");
                    final String statusInfo = obj.optString("errorMsg");
                    AppLog.warn(TAG, "retcode=" + retcode);
                    if (retcode == 0) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // result must be an object; if it is missing, optJSONObject
                                    // returns null, the next line throws, and the catch reports
                                    // onFail with the server's code 0 and no message, leaving the
                                    // session empty.
                                    JSONObject result = obj.optJSONObject("result");
                                    String sessionId = result.optString("usid");
                                    // This stored value is what getFullCookie appends as usid= on
                                    // every later request and what the login broadcast carries.
                                    SettingCommon.setConfigString(context, IOT_LOGING_SESSION, sessionId);
                                    SettingCommon.setIotLoggingKey(context, result.optString("pushKey"));
                                    if (callback != null) {
                                        // onSuccess runs before the IOTLoginOKEvent is posted; if
                                        // onSuccess throws, the event is never posted and the same
                                        // callback also gets onFail.
                                        callback.onSuccess();
                                    }
                                    com.qihoo.dr.appcommon.eventbus.EventBus.SingletonHolder.instance.post(new IOTLoginOKEvent());
                                } catch (Throwable th) {
                                    AppLog.warnWithTrace(TAG, "userLogin", th);
                                    if (callback != null) {
                                        callback.onFail(retcode, null);
                                    }
                                }
                            }
                        });
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFail(retcode, statusInfo);
                            }
                        }
                    });
                } catch (Exception e) {
                    AppLog.warnWithTrace(TAG, "parse json of " + strResponseBody, e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFail(-1, null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads the session at the moment of the call, so after a failed login it broadcasts ""
     * (userLogin cleared it) and after a successful one the new usid.
     */
    public static void sendLoginResultBroadcast(Context context) {
        String usid = SettingCommon.getConfigString(context, IOT_LOGING_SESSION, "");
        AppLog.warn(TAG, "senRecordImeiLoginResultBroadcast usid = " + usid);
        BroadcastUtils.sendLoginBroadcast(context, usid);
    }

    /**
     * Appends the session to qt with no separator of its own, so qt must already end in one: qt
     * "a=1;" with session "s9" gives "a=1;usid=s9;", and with no stored session the result ends in
     * "usid=;".
     */
    public static String getFullCookie(Context context, String qt) {
        String fullCookie = qt + "usid=" + SettingCommon.getConfigString(context, IOT_LOGING_SESSION, "") + ";";
        AppLog.warn(TAG, "getFullCookie");
        return fullCookie;
    }

    /**
     * Looks only at the locally kept records that still need binding and makes no request; a null
     * list and an empty list both give false.
     */
    public static boolean hasBindRecords(Context context) {
        List<BindRecordInfoUtils.BindRecordInfo> bindRecordInfoList = BindRecordInfoUtils.getNeedBindRecords(context);
        return bindRecordInfoList != null && bindRecordInfoList.size() > 0;
    }

    /**
     * Every bind started by bindNeedBindRecords shares this one BindRecordCallback, so each
     * finished bind, successful or not, triggers its own list refresh and broadcast; with nothing
     * to bind it fires once, synchronously.
     */
    public static void bindRecordIfNeed(final Context context, final String sn, final String qt, final String usid) {
        AppLog.warn(TAG, "bindRecordIfNeed nickName = " + usid);
        bindNeedBindRecords(context, sn, qt, usid, new BindRecordCallback(context, sn, qt));
    }

    /**
     * Fills a camera's firmware version from cached update info only when the serials match and
     * the info has both versionCode and appId; otherwise the camera is left as it was. A null
     * camera serial throws inside equals, which is logged and ignored.
     */
    private static void mergeFwUpdateInfoFromOld(CameraModel cameraModel, FwCheckUpdateInfo fwCheckUpdateInfo) {
        try {
            if (cameraModel.getSn().equals(fwCheckUpdateInfo.sn) && !TextUtils.isEmpty(fwCheckUpdateInfo.versionCode) && !TextUtils.isEmpty(fwCheckUpdateInfo.appId)) {
                cameraModel.setFwVer(fwCheckUpdateInfo.toVersion());
                AppLog.error(TAG, "mergeFwUpdateInfoFromOld cameraModel.getFwVer = " + cameraModel.getFwVer());
            }
        } catch (Throwable th) {
            AppLog.warnWithTrace(TAG, "mergeFwUpdateInfoFromOld", th);
        }
    }

    /**
     * Same matching rule as mergeFwUpdateInfoFromOld, but writes the edog version field from the
     * edog update info.
     */
    private static void mergeEdogUpdateInfoFromOld(CameraModel cameraModel, FwCheckUpdateInfo fwCheckUpdateInfo) {
        try {
            if (cameraModel.getSn().equals(fwCheckUpdateInfo.sn) && !TextUtils.isEmpty(fwCheckUpdateInfo.versionCode) && !TextUtils.isEmpty(fwCheckUpdateInfo.appId)) {
                cameraModel.setEdogVer(fwCheckUpdateInfo.toVersion());
                AppLog.error(TAG, "mergeEdogUpdateInfoFromOld cameraModel.getEdogVer = " + cameraModel.getEdogVer());
            }
        } catch (Throwable th) {
            AppLog.warnWithTrace(TAG, "mergeEdogUpdateInfoFromOld", th);
        }
    }

    /**
     * Starts one bindRecord request for each camera that is not bound yet or needs binding again,
     * first filling in missing firmware and edog versions from cached update info so the bind
     * record can carry them. The callback is shared by all requests it starts.
     */
    private static void bindNeedBindRecords(final Context context, String sn, final String qt, String nickName,
                                            RequestCallback callback) {
        MyCameraList.getInstance(context).init();
        List<CameraModel> cameraModelList = MyCameraList.getInstance(context).getMyCameraList();
        int size = cameraModelList.size();
        boolean sendRequest = false;
        boolean needQueryFwUpdateInfo = false;
        boolean needQueryEdogUpdateInfo = false;
        FwCheckUpdateInfo fwCheckUpdateInfo_result = null;
        FwCheckUpdateInfo edogCheckUpdateInfo_result = null;
        // The list is walked from its last camera to its first, so bind requests are queued in
        // reverse list order; the order they finish in is up to the network.
        for (int i = size - 1; i >= 0; i--) {
            CameraModel cameraModel = cameraModelList.get(i);
            // Null entries and kid seats are skipped; kid seats have their own /seat/bind request
            // in bindKidSeat.
            if (cameraModel == null || cameraModel.isKidseat()) {
                continue;
            }
            if (cameraModel.isNoBind() || cameraModel.isNeedReBind()) {
                // Version back-filling runs only for cameras that were never bound, not for
                // re-binds, and only when an update-info provider is set.
                if (AppConfig2.updateInfoProvider != null && cameraModel.isNoBind()) {
                    // Each provider is asked at most once per pass: the first answer is kept in a
                    // local, and a null answer sets the matching need-query flag, which skips the
                    // lookup for every later camera. Example: three unbound cameras without fwVer
                    // and a provider returning null give one getFwUpdateInfo call, not three.
                    if (!needQueryFwUpdateInfo && TextUtils.isEmpty(cameraModel.getFwVer())) {
                        if (fwCheckUpdateInfo_result == null) {
                            fwCheckUpdateInfo_result = AppConfig2.updateInfoProvider.getFwUpdateInfo();
                        }
                        if (fwCheckUpdateInfo_result == null) {
                            needQueryFwUpdateInfo = true;
                        } else {
                            mergeFwUpdateInfoFromOld(cameraModel, fwCheckUpdateInfo_result);
                        }
                    }
                    if (!needQueryEdogUpdateInfo && TextUtils.isEmpty(cameraModel.getEdogVer())) {
                        if (edogCheckUpdateInfo_result == null) {
                            edogCheckUpdateInfo_result = AppConfig2.updateInfoProvider.getEdogUpdateInfo();
                        }
                        if (edogCheckUpdateInfo_result == null) {
                            needQueryEdogUpdateInfo = true;
                        } else {
                            mergeEdogUpdateInfoFromOld(cameraModel, edogCheckUpdateInfo_result);
                        }
                    }
                }

                // A camera for which genBindRecordInfo returns null is skipped without a request
                // and without a callback, and does not count as sent.
                BindRecordInfoUtils.BindRecordInfo bindRecordInfo = CameraModel.genBindRecordInfo(cameraModel);
                if (bindRecordInfo != null) {
                    // The same callback goes to every bind, so with two eligible cameras it is
                    // called twice, once per result.
                    bindRecord(context, sn, qt, nickName, bindRecordInfo, callback);
                    sendRequest = true;
                }
            }
        }
        // With no request sent the callback fires here synchronously, on the caller's thread,
        // instead of from a network reply.
        if (!sendRequest && callback != null) {
            //没有需要绑定的记录
            callback.onSuccess();
        }
    }

    /**
     * 绑定记录
     *
     * @param context
     * @param cameraSn
     * @param qt
     * @param info
     */
    public static void bindRecord(final Context context, final String cameraSn, final String qt, final String nickName,
                                  final BindRecordInfoUtils.BindRecordInfo info, final RequestCallback callback) {
        // qt and info are both required; if either is missing the callback gets -100 at once on
        // the caller's thread rather than a posted result.
        if (TextUtils.isEmpty(qt) || info == null) {
            AppLog.error(TAG, "userLogout qt = " + qt + " info = " + info);
            if (callback != null) {
                callback.onFail(-100, null);
            }
            return;
        }
        // When the record has no serial one is derived from model and mac through genFakeSn; if
        // either of those is empty it also returns null and the bind fails with -1 before any
        // request.
        String sn = info.sn;
        if(TextUtils.isEmpty(sn)){
            sn = genFakeSn(info.model, info.mac);
        }
        if(TextUtils.isEmpty(sn)){
            AppLog.warn(TAG, "retrun bindRecord sn is null!");
            if (callback != null) {
                callback.onFail(-1, null);
            }
            return;
        }
        // The full cookie carries the session stored by the preceding login;
        // loginAndBindRecordIfNeeded only reaches this point after that login succeeded.
        final String strFullCookie = getFullCookie(context, qt);
        String strUrl = buildUrl("/record/bind");
        AppLog.warn(TAG, "bindRecord url = " + strUrl + " info = " + info.toStringAll());
        Request.Builder builderRequest = CommonUtils.buildRequestHeaders(context).url(strUrl);
        if (!TextUtils.isEmpty(strFullCookie)) {
            builderRequest.addHeader("Cookie", strFullCookie);
        }
        FormEncodingBuilder paramsBuilder = new FormEncodingBuilder();
        // The form carries the possibly derived sn, while cameraSn, the caller's value, is the key
        // used when the result is saved locally.
        paramsBuilder.add("sn", sn);
        paramsBuilder.add("mac", info.mac);
        if (!TextUtils.isEmpty(info.model)) {
            // Model is uppercased for the hardware field, so "abc" is sent as "ABC", and the field
            // is omitted when model is empty; extend is omitted only when null, so an empty extend
            // is still sent.
            paramsBuilder.add("hardware", info.model.toUpperCase());
        }
        paramsBuilder.add("title", info.ssid);
        paramsBuilder.add("devType", String.valueOf(info.devType));
        if(info.extend != null){
            paramsBuilder.add("extend", info.extend);
        }
        addDefaultFormParams(context, paramsBuilder);
        RequestBody requestBody = paramsBuilder.build();
        Request createRequest = builderRequest.post(requestBody).build();
        if (AppLog.consoleEnabled) {
            try {
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                AppLog.warn(TAG, "bindRecord requestBody = " + buffer.readUtf8());
            } catch (Throwable th) {
            }
        }
        getHttpClient(context).newCall(createRequest).enqueue(new com.squareup.okhttp.Callback() {

            @Override
            public void onFailure(Request request, final IOException e) {
                AppLog.warnWithTrace(TAG, "bindRecord onFailure", e);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFail(-1, null);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String strResponseBody = response.body().string();
                try {
                    AppLog.info(TAG, "bindRecord onResponse parse json start http_result = " + strResponseBody);
                    final JSONObject obj = new JSONObject(strResponseBody);
                    final int retcode = obj.optInt("errorCode");
                    final String statusInfo = obj.optString("errorMsg");
                    AppLog.warn(TAG, "retcode=" + retcode);
                    if (retcode == 0) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The bound camera is saved on the main thread before the
                                    // callback runs, so the callback already sees it in
                                    // MyCameraList.
                                    MyCameraList.getInstance(context).saveBindedCamera(context, cameraSn, info);
                                    AppLog.warn(TAG, "bindRecord info.model = " + info.model);
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                } catch (Throwable th) {
                                    AppLog.warnWithTrace(TAG, "bindRecord", th);
                                    if (callback != null) {
                                        callback.onFail(-1, null);
                                    }
                                }
                            }
                        });
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Code 6 keeps the server's message; any code other than 0, 6 and
                                // 9 is reported with a null message.
                                if(retcode == 6){
                                    if (callback != null) {
                                        callback.onFail(retcode, statusInfo);
                                    }
                                }else if (retcode == 9) {  //9：延时1秒重新登录并绑定，最多重试10次
                                    // Counts 0 through 9 are incremented and retried, so each
                                    // process gets at most ten delayed retries in total across all
                                    // binds; at 10 the callback gets code 9 with the server
                                    // message and nothing is retried.
                                    if (retryCount < 10) {
                                        retryCount++;
                                    } else {
                                        if (callback != null) {
                                            callback.onFail(retcode, statusInfo);
                                        }
                                        return;
                                    }
                                    // On the retry path this callback gets no result at all; the
                                    // new login builds its own BindRecordCallback with the same
                                    // cameraSn, qt and nickName, so only that chain reports back,
                                    // with IS_PUBLIC set to false.
                                    mainHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            loginAndBindRecordIfNeeded(context, cameraSn, qt, nickName, false);
                                        }
                                    }, 1000);

                                } else {
                                    if (callback != null) {
                                        callback.onFail(retcode, null);
                                    }
                                }
                            } catch (Throwable th) {
                                AppLog.warnWithTrace(TAG, "bindRecord", th);
                                if (callback != null) {
                                    callback.onFail(retcode, null);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    AppLog.warnWithTrace(TAG, "parse json of " + strResponseBody, e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFail(-1, null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 绑定童座
     *
     * @param context
     * @param cameraSn
     * @param qt
     * @param nickName
     * @param info
     * @param callback
     */
    public static void bindKidSeat(final Context context, final String cameraSn, final String qt, final String nickName,
                                   final BindRecordInfoUtils.BindRecordInfo info, final RequestCallback callback) {
        // Missing qt or info fails with -100 before anything else is checked.
        if (TextUtils.isEmpty(qt) || info == null) {
            AppLog.error(TAG, "bindKidSeat qt = " + qt + " info = " + info);
            if (callback != null) {
                callback.onFail(-100, null);
            }
            return;
        }
        AppLog.warn(TAG, "bindKidSeat info = " + info.toStringAll());
        String sn = info.sn;
        // Unlike bindRecord no serial is derived: sn, mac and ssid must all be non-empty, or the
        // callback gets -1 at once and nothing is sent.
        if (TextUtils.isEmpty(sn) || TextUtils.isEmpty(info.mac) || TextUtils.isEmpty(info.ssid)) {
            AppLog.warn(TAG, "retrun bindKidSeat params is null!");
            if (callback != null) {
                callback.onFail(-1, null);
            }
            return;
        }
        final String strFullCookie = getFullCookie(context, qt);
        String strUrl = buildUrl("/seat/bind");
        AppLog.warn(TAG, "bindKidSeat url = " + strUrl);
        Request.Builder builderRequest = CommonUtils.buildRequestHeaders(context).url(strUrl);
        if (!TextUtils.isEmpty(strFullCookie)) {
            builderRequest.addHeader("Cookie", strFullCookie);
        }
        FormEncodingBuilder paramsBuilder = new FormEncodingBuilder();
        paramsBuilder.add("sn", sn);
        paramsBuilder.add("mac", info.mac);
        // The ssid is sent as the seat's name field; there is no hardware or devType field for
        // seats.
        paramsBuilder.add("name", info.ssid);
        if(info.extend != null){
            paramsBuilder.add("extend", info.extend);
        }
        addDefaultFormParams(context, paramsBuilder);
        RequestBody requestBody = paramsBuilder.build();
        Request createRequest = builderRequest.post(requestBody).build();
        if (AppLog.consoleEnabled) {
            try {
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                AppLog.warn(TAG, "bindKidSeat requestBody = " + buffer.readUtf8());
            } catch (Throwable th) {
            }
        }
        getHttpClient(context).newCall(createRequest).enqueue(new com.squareup.okhttp.Callback() {

            @Override
            public void onFailure(Request request, final IOException e) {
                AppLog.warnWithTrace(TAG, "bindKidSeat onFailure", e);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFail(-1, null);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String strResponseBody = response.body().string();
                try {
                    AppLog.info(TAG, "bindKidSeat onResponse parse json start http_result = " + strResponseBody);
                    final JSONObject obj = new JSONObject(strResponseBody);
                    final int retcode = obj.optInt("errorCode");
                    final String statusInfo = obj.optString("errorMsg");
                    AppLog.warn(TAG, "retcode=" + retcode);
                    if (retcode == 0) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // After a successful bind the bound list is fetched and saved
                                    // before the caller hears anything; the callback then receives
                                    // the arguments getBindedRecordList's onSuccess got, which is
                                    // none, and a failed refresh is reported as onFail even though
                                    // the bind itself went through.
                                    IotHttpClient.getBindedRecordList(context, cameraSn, qt, new RequestCallback() {
                                        @Override
                                        public void onSuccess(Object... objects) {
                                            sendLoginResultBroadcast(context);
                                            if (callback != null) {
                                                callback.onSuccess(objects);
                                            }
                                        }

                                        @Override
                                        public void onFail(int code, String msg) {
                                            if (callback != null) {
                                                callback.onFail(code, msg);
                                            }
                                        }
                                    });
                                } catch (Throwable th) {
                                    AppLog.warnWithTrace(TAG, "bindKidSeat", th);
                                    if (callback != null) {
                                        callback.onFail(-1, null);
                                    }
                                }
                            }
                        });
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (callback != null) {
                                    // Server error codes are passed on without errorMsg, so
                                    // handleCommonError falls back to its built-in texts.
                                    callback.onFail(retcode, null);
                                }
                            } catch (Throwable th) {
                                AppLog.warnWithTrace(TAG, "bindKidSeat", th);
                                if (callback != null) {
                                    callback.onFail(retcode, null);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    AppLog.warnWithTrace(TAG, "parse json of " + strResponseBody, e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFail(-1, null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 解绑记录
     *
     * @param context
     * @param qt
     * @param sn
     */
    public static void unBindRecord(final Context context, String qt, final String sn, final RequestCallback callback) {
        // Runs synchronously: execute blocks the calling thread and the callback runs on that same
        // thread, so it belongs on a worker thread. On Android's main thread the network call
        // throws, which the outer catch reports as -1. The local camera list is not touched.
        if (TextUtils.isEmpty(qt)) {
            AppLog.error(TAG, "unBindRecord qt = " + qt);
            if (callback != null) {
                callback.onFail(-100, null);
            }
            return;
        }
        // A null sn is sent as an empty field rather than being left out.
        String fakeSn = "";
        if (sn != null) {
            fakeSn = sn;
        }
        String strFullCookie = getFullCookie(context, qt);
        String strUrl = buildUrl("/record/unBind");
        AppLog.warn(TAG, "unBindRecord url = " + strUrl);
        Request.Builder builderRequest = CommonUtils.buildRequestHeaders(context).url(strUrl);
        if (!TextUtils.isEmpty(strFullCookie)) {
            builderRequest.addHeader("Cookie", strFullCookie);
        }
        FormEncodingBuilder paramsBuilder = new FormEncodingBuilder();
        paramsBuilder.add("sn", fakeSn);
        addDefaultFormParams(context, paramsBuilder);
        RequestBody requestBody = paramsBuilder.build();
        Request createRequest = builderRequest.post(requestBody).build();
        if (AppLog.consoleEnabled) {
            try {
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                AppLog.warn(TAG, "unBindRecord requestBody = " + buffer.readUtf8());
            } catch (Throwable th) {
            }
        }
        // execute, not enqueue, so the reply is read right here, and the outer catch collects IO
        // errors from both the call and reading the body as -1.
        Call call = getHttpClient(context).newCall(createRequest);
        try {
            Response response = call.execute();
            final String strResponseBody = response.body().string();
            try {
                AppLog.info(TAG, "unBindRecord onResponse parse json start http_result = " + strResponseBody);
                final JSONObject obj = new JSONObject(strResponseBody);
                final int retcode = obj.optInt("errorCode");
                final String statusInfo = obj.optString("errorMsg");
                // Success carries no payload; callers that need the new state refresh it
                // themselves, for example with getBindedRecordList.
                if (retcode == 0) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    return;
                }
                if (callback != null) {
                    callback.onFail(retcode, statusInfo);
                }
            } catch (Exception e) {
                AppLog.warnWithTrace(TAG, "parse json of " + strResponseBody, e);
                if (callback != null) {
                    callback.onFail(-1, null);
                }
            }
        } catch (Throwable th) {
            AppLog.warnWithTrace(TAG, "unBindRecordSync", th);
            if (callback != null) {
                callback.onFail(-1, null);
            }
        }
    }


    /**
     * 解除童座绑定
     *
     * @param context
     * @param qt
     * @param sn
     * @param callback
     */
    public static void unBindKidseatSync(final Context context, String qt, String sn, final RequestCallback callback) {
        // Same synchronous pattern, codes and thread rules as unBindRecord, but posting to
        // /seat/unbind.
        if (TextUtils.isEmpty(qt)) {
            AppLog.error(TAG, "unBindKidseatSync qt = " + qt);
            if (callback != null) {
                callback.onFail(-100, null);
            }
            return;
        }
        String fakeSn = "";
        if (sn != null) {
            fakeSn = sn;
        }
        String strFullCookie = getFullCookie(context, qt);
        String strUrl = buildUrl("/seat/unbind");
        AppLog.warn(TAG, "unBindKidseatSync url = " + strUrl);
        Request.Builder builderRequest = CommonUtils.buildRequestHeaders(context).url(strUrl);
        if (!TextUtils.isEmpty(strFullCookie)) {
            builderRequest.addHeader("Cookie", strFullCookie);
        }
        FormEncodingBuilder paramsBuilder = new FormEncodingBuilder();
        paramsBuilder.add("sn", fakeSn);
        addDefaultFormParams(context, paramsBuilder);
        RequestBody requestBody = paramsBuilder.build();
        Request createRequest = builderRequest.post(requestBody).build();
        if (AppLog.consoleEnabled) {
            try {
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                AppLog.warn(TAG, "unBindKidseatSync requestBody = " + buffer.readUtf8());
            } catch (Throwable th) {
            }
        }
        Call call = getHttpClient(context).newCall(createRequest);
        try {
            Response response = call.execute();
            final String strResponseBody = response.body().string();
            try {
                AppLog.info(TAG, "unBindKidseatSync onResponse parse json start http_result = " + strResponseBody);
                final JSONObject obj = new JSONObject(strResponseBody);
                final int retcode = obj.optInt("errorCode");
                final String statusInfo = obj.optString("errorMsg");
                if (retcode == 0) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    return;
                }
                if (callback != null) {
                    callback.onFail(retcode, statusInfo);
                }
            } catch (Exception e) {
                AppLog.warnWithTrace(TAG, "parse json of " + strResponseBody, e);
                if (callback != null) {
                    callback.onFail(-1, null);
                }
            }
        } catch (Throwable th) {
            AppLog.warnWithTrace(TAG, "unBindKidseatSync", th);
            if (callback != null) {
                callback.onFail(-1, null);
            }
        }
    }

    /**
     * 获取已绑定记录列表
     *
     * @param context
     * @param sn
     * @param qt
     */
    public static void getBindedRecordList(final Context context, final String sn, String qt, final RequestCallback callback) {
        // Fetches every bound device for the account, converts it into a BindedRecordList and
        // writes it into MyCameraList under sn, then calls onSuccess with no arguments, so callers
        // read the saved list rather than a payload.
        if (TextUtils.isEmpty(qt)) {
            AppLog.error(TAG, "getBindedRecordList qt = " + qt);
            if (callback != null) {
                callback.onFail(-100, null);
            }
            return;
        }
        String strFullCookie = getFullCookie(context, qt);
        // The form carries only the common fields; the account is identified by the cookie alone.
        String strUrl = buildUrl("/carDev/getAllList");
        AppLog.warn(TAG, "getBindedRecordList url = " + strUrl);
        Request.Builder builderRequest = CommonUtils.buildRequestHeaders(context).url(strUrl);
        if (!TextUtils.isEmpty(strFullCookie)) {
            builderRequest.addHeader("Cookie", strFullCookie);
        }
        FormEncodingBuilder paramsBuilder = new FormEncodingBuilder();
        addDefaultFormParams(context, paramsBuilder);
        RequestBody requestBody = paramsBuilder.build();
        Request createRequest = builderRequest.post(requestBody).build();

        if (AppLog.consoleEnabled) {
            try {
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                AppLog.warn(TAG, "getBindedRecordList requestBody = " + buffer.readUtf8());
            } catch (Throwable th) {
            }
        }
        getHttpClient(context).newCall(createRequest).enqueue(new com.squareup.okhttp.Callback() {

            @Override
            public void onFailure(Request request, final IOException e) {
                AppLog.warnWithTrace(TAG, "getBindedRecordList onFailure", e);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFail(-1, null);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String strResponseBody = response.body().string();
                try {
                    AppLog.info(TAG, "getBindedRecordList onResponse parse json start http_result = " + strResponseBody);

                    final JSONObject obj = new JSONObject(strResponseBody);
                    final int retcode = obj.optInt("errorCode");
                    final String statusInfo = obj.optString("errorMsg");
                    AppLog.warn(TAG, "retcode=" + retcode);
                    if (retcode == 0) {
                        // Parsing and conversion run on the OkHttp worker thread and only the save
                        // and the callback move to the main thread; a Gson or conversion error
                        // here is caught below and reported as -1.
                        BindedDeviceList deviceList = new Gson().fromJson(strResponseBody, BindedDeviceList.class);
                        final BindedRecordList result = BindedRecordList.convertBindedRecordListFromDeviceList(context, deviceList);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The save happens before onSuccess, so the callback, and
                                    // BindRecordCallback's broadcast after it, see the refreshed
                                    // list.
                                    saveBindedRecords(context, sn, result);
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                } catch (Throwable th) {
                                    AppLog.warnWithTrace(TAG, "getBindedRecordList", th);
                                    if (callback != null) {
                                        callback.onFail(-1, null);
                                    }
                                }
                            }
                        });

                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFail(retcode, statusInfo);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    AppLog.warnWithTrace(TAG, "parse json of " + strResponseBody, e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFail(-1, null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Tells the screens that show the saved cameras that their bind and online states, just saved
     * from the cloud list, changed.
     */
    public static void updateCameraStatus(Context context) {
        BroadcastUtils.notifyCameraListChanged(context);
    }

    /**
     * Does nothing when the parsed reply or its result list is null, leaving the stored cameras as
     * they were; an empty list is still handed to saveBindedCameras.
     */
    public static void saveBindedRecords(final Context context, final String registerId, BindedRecordList result) {
        if (result != null && result.result != null) {
            MyCameraList.getInstance(context).saveBindedCameras(context, registerId, result.result);
        }
    }

    /**
     * 获取当前位置信息
     *
     * @param context
     * @param sn
     * @param qt
     */
    public static void getCurrentPosition(Context context, String qt, String sn, final RequestCallback callback) {
        // Same precondition as the other cookie calls: an empty qt gives -100 synchronously. On
        // success the raw reply string is passed on and the caller parses the position from it.
        if (TextUtils.isEmpty(qt)) {
            AppLog.error(TAG, "getCurrentPosition qt = " + qt);
            if (callback != null) {
                callback.onFail(-100, null);
            }
            return;
        }
        // A null sn is sent as an empty field rather than omitted.
        String fakeSn = "";
        if (sn != null) {
            fakeSn = sn;
        }
        String strFullCookie = getFullCookie(context, qt);
        String strUrl = buildUrl("/location/getCurrentPosition");
        AppLog.warn(TAG, "getCurrentPosition url = " + strUrl);
        Request.Builder builderRequest = CommonUtils.buildRequestHeaders(context).url(strUrl);
        if (!TextUtils.isEmpty(strFullCookie)) {
            builderRequest.addHeader("Cookie", strFullCookie);
        }
        FormEncodingBuilder paramsBuilder = new FormEncodingBuilder();
        paramsBuilder.add("sn", fakeSn);
        addDefaultFormParams(context, paramsBuilder);
        RequestBody requestBody = paramsBuilder.build();
        Request createRequest = builderRequest.post(requestBody).build();
        if (AppLog.consoleEnabled) {
            try {
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                AppLog.warn(TAG, "getCurrentPosition requestBody = " + buffer.readUtf8());
            } catch (Throwable th) {
            }
        }
        getHttpClient(context).newCall(createRequest).enqueue(new com.squareup.okhttp.Callback() {

            @Override
            public void onFailure(Request request, final IOException e) {
                AppLog.warnWithTrace(TAG, "getCurrentPosition onFailure", e);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFail(-1, null);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String strResponseBody = response.body().string();
                try {
                    AppLog.info(TAG, "getCurrentPosition onResponse parse json start http_result = " + strResponseBody);

                    final JSONObject obj = new JSONObject(strResponseBody);
                    final int retcode = obj.optInt("errorCode");
                    final String statusInfo = obj.optString("errorMsg");
                    AppLog.warn(TAG, "retcode=" + retcode);
                    if (retcode == 0) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (callback != null) {
                                        callback.onSuccess(strResponseBody);
                                    }
                                } catch (Throwable th) {
                                    AppLog.warnWithTrace(TAG, "getCurrentPosition", th);
                                    if (callback != null) {
                                        callback.onFail(-1, null);
                                    }
                                }
                            }
                        });

                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFail(retcode, statusInfo);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    AppLog.warnWithTrace(TAG, "parse json of " + strResponseBody, e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFail(-1, null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 更新位置
     *
     * @param context
     * @param qt
     * @param sn
     * @param imei
     * @param callback
     */
    public static void updateLocation(Context context, String qt, String sn, String imei, final RequestCallback callback) {
        // Posts sn and imei to /location/updateCommand; success has no payload, because the reply
        // body is not passed on, so a caller that wants the position reads it with
        // getCurrentPosition.
        if (TextUtils.isEmpty(qt)) {
            AppLog.error(TAG, "updateLocation qt = " + qt);
            if (callback != null) {
                callback.onFail(-100, null);
            }
            return;
        }

        if (sn == null) {
            sn = "";
        }
        String fullCookie = getFullCookie(context, qt);
        String strUrl = buildUrl("/location/updateCommand");
        AppLog.warn(TAG, "updateLocation url = " + strUrl + " sn = " + sn + " imei = " + imei);
        if (sn == null) {
            sn = "";
        }
        // A null imei is sent as an empty field, so the form always holds both keys.
        if (imei == null) {
            imei = "";
        }
        Request.Builder builderRequest = CommonUtils.buildRequestHeaders(context).url(strUrl);
        if (!TextUtils.isEmpty(fullCookie)) {
            builderRequest.addHeader("Cookie", fullCookie);
        }
        FormEncodingBuilder paramsBuilder = new FormEncodingBuilder();
        paramsBuilder.add("sn", sn);
        paramsBuilder.add("imei", imei);
        addDefaultFormParams(context, paramsBuilder);
        RequestBody requestBody = paramsBuilder.build();
        Request createRequest = builderRequest.post(requestBody).build();
        if (AppLog.consoleEnabled) {
            try {
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                AppLog.warn(TAG, "updateLocation requestBody = " + buffer.readUtf8());
            } catch (Throwable th) {
            }
        }
        getHttpClient(context).newCall(createRequest).enqueue(new com.squareup.okhttp.Callback() {

            @Override
            public void onFailure(Request request, final IOException e) {
                AppLog.warnWithTrace(TAG, "updateLocation onFailure", e);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFail(-1, null);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String strResponseBody = response.body().string();
                try {
                    AppLog.info(TAG, "updateLocation onResponse parse json start http_result = " + strResponseBody);

                    final JSONObject obj = new JSONObject(strResponseBody);
                    final int retcode = obj.optInt("errorCode");
                    final String statusInfo = obj.optString("errorMsg");
                    AppLog.warn(TAG, "retcode=" + retcode);
                    if (retcode == 0) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                } catch (Throwable th) {
                                    AppLog.warnWithTrace(TAG, "updateLocation", th);
                                    if (callback != null) {
                                        callback.onFail(-1, null);
                                    }
                                }
                            }
                        });

                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFail(retcode, statusInfo);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    AppLog.warnWithTrace(TAG, "parse json of " + strResponseBody, e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFail(-1, null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 删除行车轨迹
     *
     * @param context
     * @param qt
     * @param sn
     * @param trackId
     * @param callback
     */
    public static void deleteDrvingTrack(Context context, String qt, String sn, String trackId, final RequestCallback callback) {
        // Deletes one track chosen by sn and trackId; null values go out as empty fields, and
        // success carries no payload.
        if (TextUtils.isEmpty(qt)) {
            AppLog.error(TAG, "deleteDrvingTrack qt = " + qt);
            if (callback != null) {
                callback.onFail(-100, null);
            }
            return;
        }
        if (sn == null) {
            sn = "";
        }
        String fullCookie = getFullCookie(context, qt);
        String strUrl = buildUrl("/track/delete");
        AppLog.warn(TAG, "deleteDrvingTrack url = " + strUrl + " sn = " + sn + " trackId = " + trackId);
        if (sn == null) {
            sn = "";
        }
        if (trackId == null) {
            trackId = "";
        }
        Request.Builder builderRequest = CommonUtils.buildRequestHeaders(context).url(strUrl);
        if (!TextUtils.isEmpty(fullCookie)) {
            builderRequest.addHeader("Cookie", fullCookie);
        }
        FormEncodingBuilder paramsBuilder = new FormEncodingBuilder();
        paramsBuilder.add("sn", sn);
        paramsBuilder.add("trackId", trackId);
        addDefaultFormParams(context, paramsBuilder);
        RequestBody requestBody = paramsBuilder.build();
        Request createRequest = builderRequest.post(requestBody).build();
        if (AppLog.consoleEnabled) {
            try {
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                AppLog.warn(TAG, "deleteDrvingTrack requestBody = " + buffer.readUtf8());
            } catch (Throwable th) {
            }
        }
        getHttpClient(context).newCall(createRequest).enqueue(new com.squareup.okhttp.Callback() {

            @Override
            public void onFailure(Request request, final IOException e) {
                AppLog.warnWithTrace(TAG, "deleteDrvingTrack onFailure", e);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFail(-1, null);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String strResponseBody = response.body().string();
                try {
                    AppLog.info(TAG, "deleteDrvingTrack onResponse parse json start http_result = " + strResponseBody);

                    final JSONObject obj = new JSONObject(strResponseBody);
                    final int retcode = obj.optInt("errorCode");
                    final String statusInfo = obj.optString("errorMsg");
                    AppLog.warn(TAG, "retcode=" + retcode);
                    if (retcode == 0) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                } catch (Throwable th) {
                                    AppLog.warnWithTrace(TAG, "deleteDrvingTrack", th);
                                    if (callback != null) {
                                        callback.onFail(-1, null);
                                    }
                                }
                            }
                        });

                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFail(retcode, statusInfo);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    AppLog.warnWithTrace(TAG, "parse json of " + strResponseBody, e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFail(-1, null);
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * 分享轨迹
     *
     * @param context
     * @param qt
     * @param sn
     * @param trackId
     * @param callback
     */
    public static void shareDrvingTrack(Context context, String qt, String sn, String trackId, final RequestCallback callback) {
        // Shares one track chosen by sn and trackId; the reply body, whatever it holds, is not
        // passed on, since onSuccess is called with no arguments.
        if (TextUtils.isEmpty(qt)) {
            AppLog.error(TAG, "shareDrvingTrack qt = " + qt);
            if (callback != null) {
                callback.onFail(-100, null);
            }
            return;
        }
        String fullCookie = getFullCookie(context, qt);
        String strUrl = buildUrl("/track/share");
        AppLog.warn(TAG, "shareDrvingTrack url = " + strUrl + " sn = " + sn + " trackId = " + trackId);
        if (sn == null) {
            sn = "";
        }
        if (trackId == null) {
            trackId = "";
        }
        Request.Builder builderRequest = CommonUtils.buildRequestHeaders(context).url(strUrl);
        if (!TextUtils.isEmpty(fullCookie)) {
            builderRequest.addHeader("Cookie", fullCookie);
        }
        FormEncodingBuilder paramsBuilder = new FormEncodingBuilder();
        paramsBuilder.add("sn", sn);
        paramsBuilder.add("trackId", trackId);
        addDefaultFormParams(context, paramsBuilder);
        RequestBody requestBody = paramsBuilder.build();
        Request createRequest = builderRequest.post(requestBody).build();
        if (AppLog.consoleEnabled) {
            try {
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                AppLog.warn(TAG, "shareDrvingTrack requestBody = " + buffer.readUtf8());
            } catch (Throwable th) {
            }
        }
        getHttpClient(context).newCall(createRequest).enqueue(new com.squareup.okhttp.Callback() {

            @Override
            public void onFailure(Request request, final IOException e) {
                AppLog.warnWithTrace(TAG, "shareDrvingTrack onFailure", e);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFail(-1, null);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String strResponseBody = response.body().string();
                try {
                    AppLog.info(TAG, "shareDrvingTrack onResponse parse json start http_result = " + strResponseBody);

                    final JSONObject obj = new JSONObject(strResponseBody);
                    final int retcode = obj.optInt("errorCode");
                    final String statusInfo = obj.optString("errorMsg");
                    AppLog.warn(TAG, "retcode=" + retcode);
                    if (retcode == 0) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                } catch (Throwable th) {
                                    AppLog.warnWithTrace(TAG, "shareDrvingTrack", th);
                                    if (callback != null) {
                                        callback.onFail(-1, null);
                                    }
                                }
                            }
                        });

                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFail(retcode, statusInfo);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    AppLog.warnWithTrace(TAG, "parse json of " + strResponseBody, e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFail(-1, null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 行车轨迹详情
     *
     * @param context
     * @param qt
     * @param sn
     * @param trackId
     * @param callback
     */
    public static void getDrvingTrackDetail(Context context, String qt, String sn, String trackId, final RequestCallback callback) {
        // Fetches one track's details; unlike the delete and share calls it hands the caller a
        // parsed DrvingTrackList.Data instead of nothing.
        if (TextUtils.isEmpty(qt)) {
            AppLog.error(TAG, "getDrvingTrackDetail qt = " + qt);
            if (callback != null) {
                callback.onFail(-100, null);
            }
            return;
        }
        if (sn == null) {
            sn = "";
        }
        String fullCookie = getFullCookie(context, qt);
        String strUrl = buildUrl("/track/getInfo");
        AppLog.warn(TAG, "getDrvingTrackDetail url = " + strUrl + " sn = " + sn + " trackId = " + trackId);
        if (sn == null) {
            sn = "";
        }
        if (trackId == null) {
            trackId = "";
        }
        Request.Builder builderRequest = CommonUtils.buildRequestHeaders(context).url(strUrl);
        if (!TextUtils.isEmpty(fullCookie)) {
            builderRequest.addHeader("Cookie", fullCookie);
        }
        FormEncodingBuilder paramsBuilder = new FormEncodingBuilder();
        paramsBuilder.add("sn", sn);
        paramsBuilder.add("trackId", trackId);
        addDefaultFormParams(context, paramsBuilder);
        RequestBody requestBody = paramsBuilder.build();
        Request createRequest = builderRequest.post(requestBody).build();
        if (AppLog.consoleEnabled) {
            try {
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                AppLog.warn(TAG, "getDrvingTrackDetail requestBody = " + buffer.readUtf8());
            } catch (Throwable th) {
            }
        }
        getHttpClient(context).newCall(createRequest).enqueue(new com.squareup.okhttp.Callback() {

            @Override
            public void onFailure(Request request, final IOException e) {
                AppLog.warnWithTrace(TAG, "getDrvingTrackDetail onFailure", e);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFail(-1, null);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String strResponseBody = response.body().string();
                try {
                    AppLog.info(TAG, "getDrvingTrackDetail onResponse parse json start http_result = " + strResponseBody);

                    final JSONObject obj = new JSONObject(strResponseBody);
                    final int retcode = obj.optInt("errorCode");
                    final String statusInfo = obj.optString("errorMsg");
                    AppLog.warn(TAG, "retcode=" + retcode);
                    if (retcode == 0) {
                        // result must be a JSON object: if it is missing or of another type,
                        // getJSONObject throws, the catch reports -1, and nothing is posted for
                        // success. Parsing happens on the worker thread.
                        final DrvingTrackList.Data data = new Gson().fromJson(obj.getJSONObject("result").toString(), DrvingTrackList.Data.class);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (callback != null) {
                                        callback.onSuccess(data);
                                    }
                                } catch (Throwable th) {
                                    AppLog.warnWithTrace(TAG, "deleteDrvingTrack", th);
                                    if (callback != null) {
                                        callback.onFail(-1, null);
                                    }
                                }
                            }
                        });

                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFail(retcode, statusInfo);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    AppLog.warnWithTrace(TAG, "parse json of " + strResponseBody, e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFail(-1, null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 停车监控详情
     *
     * @param context
     * @param qt
     * @param sn
     * @param alarmId
     * @param callback
     */
    public static void getParkingMonitorDetail(Context context, String qt, String sn, String alarmId, final RequestCallback callback) {
        // Same pattern as getDrvingTrackDetail, but for one parking alarm chosen by sn and
        // alarmId, parsed into ParkongMonitorList.Data.
        if (TextUtils.isEmpty(qt)) {
            AppLog.error(TAG, "getParkingMonitorDetail qt = " + qt);
            if (callback != null) {
                callback.onFail(-100, null);
            }
            return;
        }
        if (sn == null) {
            sn = "";
        }
        String fullCookie = getFullCookie(context, qt);
        String strUrl = buildUrl("/parkingMonitor/getParkingMonitor");
        AppLog.warn(TAG, "getParkingMonitorDetail url = " + strUrl + " sn = " + sn + " alarmId = " + alarmId);
        if (sn == null) {
            sn = "";
        }
        if (alarmId == null) {
            alarmId = "";
        }
        Request.Builder builderRequest = CommonUtils.buildRequestHeaders(context).url(strUrl);
        if (!TextUtils.isEmpty(fullCookie)) {
            builderRequest.addHeader("Cookie", fullCookie);
        }
        FormEncodingBuilder paramsBuilder = new FormEncodingBuilder();
        paramsBuilder.add("sn", sn);
        paramsBuilder.add("alarmId", alarmId);
        addDefaultFormParams(context, paramsBuilder);
        RequestBody requestBody = paramsBuilder.build();
        Request createRequest = builderRequest.post(requestBody).build();
        if (AppLog.consoleEnabled) {
            try {
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                AppLog.warn(TAG, "getParkingMonitorDetail requestBody = " + buffer.readUtf8());
            } catch (Throwable th) {
            }
        }
        getHttpClient(context).newCall(createRequest).enqueue(new com.squareup.okhttp.Callback() {

            @Override
            public void onFailure(Request request, final IOException e) {
                AppLog.warnWithTrace(TAG, "getParkingMonitorDetail onFailure", e);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFail(-1, null);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String strResponseBody = response.body().string();
                try {
                    AppLog.info(TAG, "getParkingMonitorDetail onResponse parse json start http_result = " + strResponseBody);

                    final JSONObject obj = new JSONObject(strResponseBody);
                    final int retcode = obj.optInt("errorCode");
                    final String statusInfo = obj.optString("errorMsg");
                    AppLog.warn(TAG, "retcode=" + retcode);
                    if (retcode == 0) {
                        // A missing or non-object result throws here and ends in the catch as -1,
                        // like the track detail.
                        final ParkongMonitorList.Data data = new Gson().fromJson(obj.getJSONObject("result").toString(), ParkongMonitorList.Data.class);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (callback != null) {
                                        callback.onSuccess(data);
                                    }
                                } catch (Throwable th) {
                                    AppLog.warnWithTrace(TAG, "getParkingMonitorDetail", th);
                                    if (callback != null) {
                                        callback.onFail(-1, null);
                                    }
                                }
                            }
                        });

                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFail(retcode, statusInfo);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    AppLog.warnWithTrace(TAG, "parse json of " + strResponseBody, e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFail(-1, null);
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * 删除停车监控
     *
     * @param context
     * @param qt
     * @param sn
     * @param alarmIds
     * @param callback
     */
    public static void deleteParkingMonitor(Context context, String qt, String sn, String alarmIds, final RequestCallback callback) {
        // alarmIds is a single string holding several ids; joinAlarmIds builds it as
        // comma-separated ids from the selected entries.
        if (TextUtils.isEmpty(qt)) {
            AppLog.error(TAG, "deleteParkingMonitor qt = " + qt);
            if (callback != null) {
                callback.onFail(-100, null);
            }
            return;
        }
        if (sn == null) {
            sn = "";
        }
        String fullCookie = getFullCookie(context, qt);
        String strUrl = buildUrl("/parkingMonitor/del");
        AppLog.warn(TAG, "deleteParkingMonitor url = " + strUrl + " sn = " + sn + " alarmIds = " + alarmIds);
        if (sn == null) {
            sn = "";
        }
        if (alarmIds == null) {
            alarmIds = "";
        }
        Request.Builder builderRequest = CommonUtils.buildRequestHeaders(context).url(strUrl);
        if (!TextUtils.isEmpty(fullCookie)) {
            builderRequest.addHeader("Cookie", fullCookie);
        }
        FormEncodingBuilder paramsBuilder = new FormEncodingBuilder();
        paramsBuilder.add("sn", sn);
        paramsBuilder.add("alarmIds", alarmIds);
        addDefaultFormParams(context, paramsBuilder);
        RequestBody requestBody = paramsBuilder.build();
        Request createRequest = builderRequest.post(requestBody).build();
        if (AppLog.consoleEnabled) {
            try {
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                AppLog.warn(TAG, "deleteParkingMonitor requestBody = " + buffer.readUtf8());
            } catch (Throwable th) {
            }
        }
        getHttpClient(context).newCall(createRequest).enqueue(new com.squareup.okhttp.Callback() {

            @Override
            public void onFailure(Request request, final IOException e) {
                AppLog.warnWithTrace(TAG, "deleteParkingMonitor onFailure", e);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFail(-1, null);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String strResponseBody = response.body().string();
                try {
                    AppLog.info(TAG, "deleteParkingMonitor onResponse parse json start http_result = " + strResponseBody);

                    final JSONObject obj = new JSONObject(strResponseBody);
                    final int retcode = obj.optInt("errorCode");
                    final String statusInfo = obj.optString("errorMsg");
                    AppLog.warn(TAG, "retcode=" + retcode);
                    if (retcode == 0) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                } catch (Throwable th) {
                                    AppLog.warnWithTrace(TAG, "deleteParkingMonitor", th);
                                    if (callback != null) {
                                        callback.onFail(-1, null);
                                    }
                                }
                            }
                        });

                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFail(retcode, statusInfo);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    AppLog.warnWithTrace(TAG, "parse json of " + strResponseBody, e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFail(-1, null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The only call here sent to the alternate host, with a form built from a TreeMap rather than
     * a FormEncodingBuilder. On success the caller gets one parsed SimStatus.
     */
    public static void getSimInfo(Context context, final String qt, String imei, String iccid, final RequestCallback callback) {
        if (TextUtils.isEmpty(qt)) {
            AppLog.error(TAG, "getSimInfo qt = " + qt);
            if (callback != null) {
                callback.onFail(-100, null);
            }
            return;
        }
        final String strFullCookie = getFullCookie(context, qt);
        String strUrl = buildAltUrl("/sim/getInfoNew");
        AppLog.warn(TAG, "getSimInfo url = " + strUrl + " imei = " + imei + " iccid = " + iccid);
        Request.Builder builderRequest = CommonUtils.buildRequestHeaders(context).url(strUrl);
        if (!TextUtils.isEmpty(strFullCookie)) {
            builderRequest.addHeader("Cookie", strFullCookie);
        }
        // A TreeMap keeps its keys sorted, so the fields are held in the order clientVersion,
        // from, iccid, imei, taskId, time; CommonUtils.toFormBody turns the map into the body.
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put("imei", imei);
        treeMap.put("iccid", iccid);
        // The time field is the wall-clock milliseconds at the moment the request is built.
        treeMap.put("time", String.valueOf(System.currentTimeMillis()));
        addCommonParams(context, treeMap);
        RequestBody requestBody = CommonUtils.toFormBody(treeMap).build();
        Request createRequest = builderRequest.post(requestBody).build();
        if (AppLog.consoleEnabled) {
            try {
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                AppLog.warn(TAG, "getSimInfo requestBody = " + buffer.readUtf8());
            } catch (Throwable th) {
            }
        }
        getHttpClient(context).newCall(createRequest).enqueue(new com.squareup.okhttp.Callback() {

            @Override
            public void onFailure(Request request, final IOException e) {
                AppLog.warnWithTrace(TAG, "getSimInfo onFailure", e);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFail(-1, null);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String strResponseBody = response.body().string();
                try {
                    AppLog.info(TAG, "getSimInfo onResponse parse json start http_result = " + strResponseBody);
                    JSONObject obj = new JSONObject(strResponseBody);
                    final int retcode = obj.optInt("errorCode");
                    final String statusInfo = obj.optString("errorMsg");
                    AppLog.warn(TAG, "retcode=" + retcode);
                    if (retcode == 0) {
                        // The whole reply, not just its result member, is parsed into SimStatus,
                        // so the bean mirrors the full envelope.
                        final SimStatus data = new Gson().fromJson(strResponseBody, SimStatus.class);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (callback != null) {
                                        callback.onSuccess(data);
                                    }
                                } catch (Throwable th) {
                                    AppLog.warnWithTrace(TAG, "getSimInfo", th);
                                    if (callback != null) {
                                        callback.onFail(-1, null);
                                    }
                                }
                            }
                        });
                        return;
                    }
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFail(retcode, statusInfo);
                            }
                        }
                    });
                } catch (Exception e) {
                    AppLog.warnWithTrace(TAG, "parse json of " + strResponseBody, e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFail(-1, null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 通用错误处理
     *
     * @param retcode
     * @param msg
     * @return
     */
    public static boolean handleCommonError(Context context, int retcode, String msg, boolean needToastFail, boolean IS_PUBLIC) {
        // Turns an onFail code into a toast and tells the caller whether it was handled; a null
        // context shows nothing and returns false.
        if (context == null) {
            return false;
        }
        // Codes 9 and -100 share one branch: both show the relogin text, but only outside
        // international mode, and either way they count as handled.
        switch (retcode) {
            case 9: //账号需要重新登录
            case -100:
                if (!CommonUtils.isInternational(context)) {

                    ToastUtil.showToastById(context, AppResources.StringRes.toast_error_tips_iot_need_relogin);
                }
                return true;
            // Code 21 shows errorMsg, or the built-in auth-failed text when it is empty, unless
            // IS_PUBLIC is true; it returns true in both cases.
            case 21: {//认证失败
                if (!IS_PUBLIC) {
                    ToastUtil.showToast(context, TextUtils.isEmpty(msg) ? context.getString(AppResources.StringRes.toast_error_tips_iot_auth_faild) : msg);
                }
            }
            return true;
            // -1, which every request here reports for network, parse and local errors, always
            // shows the network text.
            case -1:
                ToastUtil.showToastById(context, AppResources.StringRes.toast_error_tips_iot_network);
                return true;
        }
        // Any other code is handled only when needToastFail is set: code 6 with msg "x" shows "x"
        // and returns true, with an empty msg it shows the network text, and with needToastFail
        // false it shows nothing and returns false so the caller can react itself.
        if (needToastFail) {
            ToastUtil.showToast(context, TextUtils.isEmpty(msg) ? context.getString(AppResources.StringRes.toast_error_tips_iot_network) : msg);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Builds a serial from model and mac when the record has none: model "a1" with mac "0c:ff"
     * gives "3600C:FF" prefixed form "360A10C:FF", uppercased as a whole. Either input empty gives
     * null, which makes bindRecord fail with -1.
     */
    public static String genFakeSn(String model, String mac) {
        AppLog.warn(TAG, "genFakeSn model = " + model + " mac = " + mac);
        if (!TextUtils.isEmpty(model) && !TextUtils.isEmpty(mac)) {
            String fakeSn = "360" + model + mac;
            fakeSn = fakeSn.toUpperCase();
            AppLog.warn(TAG, "genFakeSn return fakeSn = " + fakeSn);
            return fakeSn;
        }
        return null;
    }

    /**
     * Does not distinguish a successful bind from a failed one: both branches refresh the bound
     * list with the saved sn and token, the qt, and then send the login broadcast whether that
     * refresh worked or not.
     */
    public static class BindRecordCallback implements RequestCallback {

        private Context context;
        private String sn;
        private String token;

        /**
         * context, sn and token are held only until the refresh below is started; sn becomes the
         * key under which getBindedRecordList saves the list.
         */
        public BindRecordCallback(Context context, String sn, String token) {
            this.context = context;
            this.sn = sn;
            this.token = token;
        }

        @Override
        public void onSuccess(Object... objects) {
            getBindedRecordList(context, sn, token, new RequestCallback() {
                @Override
                public void onSuccess(Object... objects) {
                    //通知所有绑定操作完毕,更新UI
                    sendLoginResultBroadcast(context);
                }

                @Override
                public void onFail(int code, String msg) {
                    //通知所有绑定操作完毕,更新UI
                    sendLoginResultBroadcast(context);
                }
            });
        }

        @Override
        public void onFail(int code, String msg) {
            getBindedRecordList(context, sn, token, new RequestCallback() {
                @Override
                public void onSuccess(Object... objects) {
                    //通知所有绑定操作完毕,更新UI
                    sendLoginResultBroadcast(context);
                }

                @Override
                public void onFail(int code, String msg) {
                    sendLoginResultBroadcast(context);
                }
            });
        }
    }


    /**
     * onSuccess arguments depend on the call: none, the raw reply string, or one parsed bean.
     * onFail's code is -100 for a missing qt or bind info, -1 for network, parse and local errors,
     * and otherwise the server's errorCode. Asynchronous calls deliver on the main thread, the two
     * unbind calls on the caller's thread.
     */
    public interface RequestCallback {
        public void onSuccess(Object... objects);

        public void onFail(int code, String msg);
    }


    /**
     * Serialized by Gson into the login form's clientInfo field, so its public field names are the
     * JSON keys the server receives.
     */
    static class ClientInfo extends NoProguard {
        public String brand;
        public String imei;
        public String model;
    }

    /**************************************************************************************
     * 围栏接口
     **************************************************************************************/
    public static String joinAlarmIds(List<ParkongMonitorList.Data> deleteDataList) {
        // Joins non-empty alarm ids with commas, skipping null entries and blank ids without
        // leaving gaps: ids "a", "", "b" give "a,b", and a null or empty list gives "".
        String alarmIds = "";
        if (deleteDataList != null && deleteDataList.size() > 0) {
            for (ParkongMonitorList.Data delete : deleteDataList) {
                if (delete == null || TextUtils.isEmpty(delete.alarmId)) {
                    continue;
                }
                // A comma is added only once alarmIds already holds an id, so the result has no
                // leading, trailing or doubled comma.
                if (!TextUtils.isEmpty(alarmIds)) {
                    alarmIds = alarmIds + ",";
                }
                alarmIds = alarmIds + delete.alarmId;
            }
        }
        return alarmIds;
    }

    /**
     * Lists the fences of one device; on success the raw reply string goes to the caller, who
     * parses it, for example into ERailList.
     */
    public static void getERailList(Context context, String qt, String sn, final RequestCallback callback) {
        if (TextUtils.isEmpty(qt)) {
            AppLog.error(TAG, "getERailList qt = " + qt);
            if (callback != null) {
                callback.onFail(-100, null);
            }
            return;
        }
        if (sn == null) {
            sn = "";
        }
        String fullCookie = getFullCookie(context, qt);
        String strUrl = buildUrl("/fence/list");
        AppLog.warn(TAG, "getERailList url = " + strUrl + " sn = " + sn);
        if (sn == null) {
            sn = "";
        }
        Request.Builder builderRequest = CommonUtils.buildRequestHeaders(context).url(strUrl);
        if (!TextUtils.isEmpty(fullCookie)) {
            builderRequest.addHeader("Cookie", fullCookie);
        }
        FormEncodingBuilder paramsBuilder = new FormEncodingBuilder();
        paramsBuilder.add("sn", sn);
        // page and count are fixed at 0 and 2 on every call; the method takes no paging arguments.
        paramsBuilder.add("page", "0");
        paramsBuilder.add("count", "2");
        addDefaultFormParams(context, paramsBuilder);
        RequestBody requestBody = paramsBuilder.build();
        Request createRequest = builderRequest.post(requestBody).build();
        if (AppLog.consoleEnabled) {
            try {
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                AppLog.warn(TAG, "getERailList requestBody = " + buffer.readUtf8());
            } catch (Throwable th) {
            }
        }
        getHttpClient(context).newCall(createRequest).enqueue(new com.squareup.okhttp.Callback() {

            @Override
            public void onFailure(Request request, final IOException e) {
                AppLog.warnWithTrace(TAG, "getERailList onFailure", e);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFail(-1, null);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String strResponseBody = response.body().string();
                try {
                    AppLog.info(TAG, "getERailList onResponse parse json start http_result = " + strResponseBody);

                    final JSONObject obj = new JSONObject(strResponseBody);
                    final int retcode = obj.optInt("errorCode");
                    final String statusInfo = obj.optString("errorMsg");
                    AppLog.warn(TAG, "retcode=" + retcode);
                    if (retcode == 0) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (callback != null) {
                                        callback.onSuccess(strResponseBody);
                                    }
                                } catch (Throwable th) {
                                    AppLog.warnWithTrace(TAG, "getERailList", th);
                                    if (callback != null) {
                                        callback.onFail(-1, null);
                                    }
                                }
                            }
                        });

                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFail(retcode, statusInfo);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    AppLog.warnWithTrace(TAG, "parse json of " + strResponseBody, e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFail(-1, null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * A null data fails with -1 before qt is checked, so a call missing both reports -1, not -100.
     */
    public static void saveERail(Context context, ERailList.Data data, String qt, final RequestCallback callback) {
        if (data == null) {
            if (callback != null) {
                callback.onFail(-1, null);
            }
            return;
        }
        if (TextUtils.isEmpty(qt)) {
            AppLog.error(TAG, "saveERail qt = " + qt);
            if (callback != null) {
                callback.onFail(-100, null);
            }
            return;
        }
        // A null sn is replaced with "" on the caller's object itself, so data.sn stays changed
        // after the call returns.
        String fakeSn = data.sn;
        if (fakeSn == null) {
            data.sn = "";
        }
        String fullCookie = getFullCookie(context, qt);
        String strUrl = buildUrl("/fence/add");
        AppLog.warn(TAG, "saveERail url = " + strUrl + " sn = " + data.sn);

        Request.Builder builderRequest = CommonUtils.buildRequestHeaders(context).url(strUrl);
        if (!TextUtils.isEmpty(fullCookie)) {
            builderRequest.addHeader("Cookie", fullCookie);
        }
        FormEncodingBuilder paramsBuilder = new FormEncodingBuilder();
        // id is sent only when non-empty, so a fence without an id goes out with no id field at
        // all.
        if (!TextUtils.isEmpty(data.id)) {
            paramsBuilder.add("id", data.id);
        }
        // If any add throws, the call fails at once with -1 and no request is sent.
        try {
            paramsBuilder.add("fenceNo", data.fenceNo);
            paramsBuilder.add("name", data.name);
            paramsBuilder.add("sn", data.sn);
            paramsBuilder.add("qid", data.qid);
            paramsBuilder.add("radius", data.radius);
            paramsBuilder.add("address", data.address);
            paramsBuilder.add("centerLat", data.centerLat);
            paramsBuilder.add("centerLng", data.centerLng);
        } catch (Throwable th) {
            AppLog.warnWithTrace(TAG, "saveERail", th);
            if (callback != null) {
                callback.onFail(-1, null);
            }
            return;
        }
        addDefaultFormParams(context, paramsBuilder);
        RequestBody requestBody = paramsBuilder.build();
        Request createRequest = builderRequest.post(requestBody).build();
        if (AppLog.consoleEnabled) {
            try {
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                AppLog.warn(TAG, "saveERail requestBody = " + buffer.readUtf8());
            } catch (Throwable th) {
            }
        }
        getHttpClient(context).newCall(createRequest).enqueue(new com.squareup.okhttp.Callback() {

            @Override
            public void onFailure(Request request, final IOException e) {
                AppLog.warnWithTrace(TAG, "saveERail onFailure", e);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFail(-1, null);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String strResponseBody = response.body().string();
                try {
                    AppLog.info(TAG, "saveERail onResponse parse json start http_result = " + strResponseBody);
                    final JSONObject obj = new JSONObject(strResponseBody);
                    final int retcode = obj.optInt("errorCode");
                    final String statusInfo = obj.optString("errorMsg");
                    AppLog.warn(TAG, "retcode=" + retcode);
                    if (retcode == 0) {
                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                } catch (Throwable th) {
                                    AppLog.warnWithTrace(TAG, "saveERail", th);
                                    if (callback != null) {
                                        callback.onFail(-1, null);
                                    }
                                }
                            }
                        });

                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFail(retcode, statusInfo);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    AppLog.warnWithTrace(TAG, "parse json of " + strResponseBody, e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFail(-1, null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Same ordering of checks as saveERail: a null info gives -1 first, then an empty qt gives
     * -100, both on the caller's thread.
     */
    public static void saveERailAlertSettings(Context context, String sn, ERailList.AlertConfig info, String qt, String qid, final RequestCallback callback) {
        if (info == null) {
            if (callback != null) {
                callback.onFail(-1, null);
            }
            return;
        }
        if (TextUtils.isEmpty(qt)) {
            AppLog.error(TAG, "saveERailAlertSettings qt = " + qt);
            if (callback != null) {
                callback.onFail(-100, null);
            }
            return;
        }
        if (sn == null) {
            // sn may be null on entry; it is sent as an empty field.
            sn = "";
        }
        String fullCookie = getFullCookie(context, qt);
        String strUrl = buildUrl("/fence/setAlertConfig");
        AppLog.warn(TAG, "saveERailAlertSettings url = " + strUrl + " sn = " + sn + " data = " + info);

        Request.Builder builderRequest = CommonUtils.buildRequestHeaders(context).url(strUrl);
        if (!TextUtils.isEmpty(fullCookie)) {
            builderRequest.addHeader("Cookie", fullCookie);
        }
        FormEncodingBuilder paramsBuilder = new FormEncodingBuilder();
        try {
            paramsBuilder.add("sn", sn);
            paramsBuilder.add("qid", qid);
            // The whole alert config is sent as one JSON string. A failure here still sends the
            // request with the fields added so far.
            paramsBuilder.add("alertConfig", new Gson().toJson(info));

        } catch (Throwable th) {
            AppLog.warnWithTrace(TAG, "saveERailAlertSettings", th);
        }
        addDefaultFormParams(context, paramsBuilder);
        RequestBody requestBody = paramsBuilder.build();
        Request createRequest = builderRequest.post(requestBody).build();
        if (AppLog.consoleEnabled) {
            try {
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                AppLog.warn(TAG, "saveERailAlertSettings requestBody = " + buffer.readUtf8());
            } catch (Throwable th) {
            }
        }
        getHttpClient(context).newCall(createRequest).enqueue(new com.squareup.okhttp.Callback() {

            @Override
            public void onFailure(Request request, final IOException e) {
                AppLog.warnWithTrace(TAG, "saveERailAlertSettings onFailure", e);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFail(-1, null);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String strResponseBody = response.body().string();
                try {
                    AppLog.info(TAG, "saveERailAlertSettings onResponse parse json start http_result = " + strResponseBody);

                    final JSONObject obj = new JSONObject(strResponseBody);
                    final int retcode = obj.optInt("errorCode");
                    final String statusInfo = obj.optString("errorMsg");
                    AppLog.warn(TAG, "retcode=" + retcode);
                    if (retcode == 0) {
                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                } catch (Throwable th) {
                                    AppLog.warnWithTrace(TAG, "saveERailAlertSettings", th);
                                    if (callback != null) {
                                        callback.onFail(-1, null);
                                    }
                                }
                            }
                        });

                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFail(retcode, statusInfo);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    AppLog.warnWithTrace(TAG, "parse json of " + strResponseBody, e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFail(-1, null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads the track-recording switch for one device; the raw reply string goes to onSuccess and
     * the caller reads the switch state from it.
     */
    public static void getDrvingTrackSwitcher(Context context, String sn, String qt, final RequestCallback callback) {
        if (TextUtils.isEmpty(qt)) {
            AppLog.error(TAG, "getDrvingTrackSwitcher qt = " + qt);
            if (callback != null) {
                callback.onFail(-100, null);
            }
            return;
        }
        if (sn == null) {
            sn = "";
        }
        String fullCookie = getFullCookie(context, qt);
        String strUrl = buildUrl("/track/getSwitch");
        AppLog.warn(TAG, "getDrvingTrackSwitcher url = " + strUrl + " sn = " + sn + " data = 16842798");

        Request.Builder builderRequest = CommonUtils.buildRequestHeaders(context).url(strUrl);
        if (!TextUtils.isEmpty(fullCookie)) {
            builderRequest.addHeader("Cookie", fullCookie);
        }
        // If adding sn throws, the error is only logged and the request still goes out with the
        // common fields alone.
        FormEncodingBuilder paramsBuilder = new FormEncodingBuilder();
        try {
            paramsBuilder.add("sn", sn);
        } catch (Throwable th) {
            AppLog.warnWithTrace(TAG, "getDrvingTrackSwitcher", th);
        }
        addDefaultFormParams(context, paramsBuilder);
        RequestBody requestBody = paramsBuilder.build();
        Request createRequest = builderRequest.post(requestBody).build();
        if (AppLog.consoleEnabled) {
            try {
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                AppLog.warn(TAG, "getDrvingTrackSwitcher requestBody = " + buffer.readUtf8());
            } catch (Throwable th) {
            }
        }
        getHttpClient(context).newCall(createRequest).enqueue(new com.squareup.okhttp.Callback() {

            @Override
            public void onFailure(Request request, final IOException e) {
                AppLog.warnWithTrace(TAG, "getDrvingTrackSwitcher onFailure", e);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFail(-1, null);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String strResponseBody = response.body().string();
                try {
                    AppLog.info(TAG, "getDrvingTrackSwitcher onResponse parse json start http_result = " + strResponseBody);

                    final JSONObject obj = new JSONObject(strResponseBody);
                    final int retcode = obj.optInt("errorCode");
                    final String statusInfo = obj.optString("errorMsg");
                    AppLog.warn(TAG, "retcode=" + retcode);
                    if (retcode == 0) {
                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    if (callback != null) {
                                        callback.onSuccess(strResponseBody);
                                    }
                                } catch (Throwable th) {
                                    AppLog.warnWithTrace(TAG, "getDrvingTrackSwitcher", th);
                                    if (callback != null) {
                                        callback.onFail(-1, null);
                                    }
                                }
                            }
                        });

                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFail(retcode, statusInfo);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    AppLog.warnWithTrace(TAG, "parse json of " + strResponseBody, e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFail(-1, null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends data unchanged as the switch field; the raw reply string goes back to onSuccess like
     * the read call.
     */
    public static void setDrvingTrackSwitcher(Context context, String data, String sn, String qt, final RequestCallback callback) {
        if (TextUtils.isEmpty(qt)) {
            AppLog.error(TAG, "setDrvingTrackSwitcher qt = " + qt);
            if (callback != null) {
                callback.onFail(-100, null);
            }
            return;
        }
        if (sn == null) {
            sn = "";
        }
        String fullCookie = getFullCookie(context, qt);
        String strUrl = buildUrl("/track/setSwitch");
        AppLog.warn(TAG, "setDrvingTrackSwitcher url = " + strUrl + " sn = " + sn + " data = 16842798");

        Request.Builder builderRequest = CommonUtils.buildRequestHeaders(context).url(strUrl);
        if (!TextUtils.isEmpty(fullCookie)) {
            builderRequest.addHeader("Cookie", fullCookie);
        }
        FormEncodingBuilder paramsBuilder = new FormEncodingBuilder();
        try {
            paramsBuilder.add("sn", sn);
            paramsBuilder.add("switch", data);
        } catch (Throwable th) {
            AppLog.warnWithTrace(TAG, "setDrvingTrackSwitcher", th);
        }
        addDefaultFormParams(context, paramsBuilder);
        RequestBody requestBody = paramsBuilder.build();
        Request createRequest = builderRequest.post(requestBody).build();
        if (AppLog.consoleEnabled) {
            try {
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                AppLog.warn(TAG, "setDrvingTrackSwitcher requestBody = " + buffer.readUtf8());
            } catch (Throwable th) {
            }
        }
        getHttpClient(context).newCall(createRequest).enqueue(new com.squareup.okhttp.Callback() {

            @Override
            public void onFailure(Request request, final IOException e) {
                AppLog.warnWithTrace(TAG, "setDrvingTrackSwitcher onFailure", e);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFail(-1, null);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String strResponseBody = response.body().string();
                try {
                    AppLog.info(TAG, "setDrvingTrackSwitcher onResponse parse json start http_result = " + strResponseBody);

                    final JSONObject obj = new JSONObject(strResponseBody);
                    final int retcode = obj.optInt("errorCode");
                    final String statusInfo = obj.optString("errorMsg");
                    AppLog.warn(TAG, "retcode=" + retcode);
                    if (retcode == 0) {
                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    if (callback != null) {
                                        callback.onSuccess(strResponseBody);
                                    }
                                } catch (Throwable th) {
                                    AppLog.warnWithTrace(TAG, "setDrvingTrackSwitcher", th);
                                    if (callback != null) {
                                        callback.onFail(-1, null);
                                    }
                                }
                            }
                        });

                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFail(retcode, statusInfo);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    AppLog.warnWithTrace(TAG, "parse json of " + strResponseBody, e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFail(-1, null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * A plain GET with the common headers, no cookie and no form; success means only that the body
     * is non-empty, since neither the HTTP status nor the body format is checked, and the raw body
     * text goes to onSuccess.
     */
    public static void getQRMoveCarAd(Context context, final RequestCallback callback) {
        String strUrl = buildUrl("/advertisement/move_car.html");
        AppLog.warn(TAG, "getQRMoveCarAd url = " + strUrl);
        Request createRequest = CommonUtils.buildRequestHeaders(context).url(strUrl).build();
        getHttpClient(context).newCall(createRequest).enqueue(new com.squareup.okhttp.Callback() {

            @Override
            public void onFailure(Request request, final IOException e) {
                AppLog.warnWithTrace(TAG, "getQRMoveCarAd onFailure", e);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFail(-1, null);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String strResponseBody = response.body().string();
                try {
                    AppLog.info(TAG, "getQRMoveCarAd onResponse parse json start http_result = " + strResponseBody);
                    if (TextUtils.isEmpty(strResponseBody)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFail(-1, null);
                                }
                            }
                        });
                        return;
                    }

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (callback != null) {
                                    callback.onSuccess(strResponseBody);
                                }
                            } catch (Throwable th) {
                                AppLog.warnWithTrace(TAG, "getQRMoveCarAd", th);
                                if (callback != null) {
                                    callback.onFail(-1, null);
                                }
                            }
                        }
                    });


                } catch (Exception e) {
                    AppLog.warnWithTrace(TAG, "parse json of " + strResponseBody, e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFail(-1, null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Unlike the other cookie calls it does not check qt first, and it never reads errorCode: any
     * non-empty body, error envelope included, reaches onSuccess as a raw string, so the caller
     * must inspect errorCode itself.
     */
    public static void judgeSmsAble(Context context, String qt, String sn,String imei,String mac,final RequestCallback callback) {
        String fullCookie = getFullCookie(context, qt);
        String strUrl = buildUrl("/record/judgeSmsAble");
        AppLog.warn(TAG, "judgeSmsAble url = " + strUrl);
        Request.Builder builderRequest = CommonUtils.buildRequestHeaders(context).url(strUrl);
        if (!TextUtils.isEmpty(fullCookie)) {
            builderRequest.addHeader("Cookie", fullCookie);
        }
        FormEncodingBuilder paramsBuilder = new FormEncodingBuilder();
        try {
            paramsBuilder.add("sn", sn);
            paramsBuilder.add("imei", imei);
            paramsBuilder.add("mac", mac);

        } catch (Throwable th) {
            // If adding any field throws, the callback gets -1 synchronously on the caller's
            // thread and no request is made.
            AppLog.warnWithTrace(TAG, "judgeSmsAble", th);
            if (callback != null) {
                callback.onFail(-1, null);
            }
            return;
        }
        addDefaultFormParams(context, paramsBuilder);
        RequestBody requestBody = paramsBuilder.build();
        Request createRequest = builderRequest.post(requestBody).build();
        if (AppLog.consoleEnabled) {
            try {
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                AppLog.warn(TAG, "judgeSmsAble requestBody = " + buffer.readUtf8());
            } catch (Throwable th) {
            }
        }
        getHttpClient(context).newCall(createRequest).enqueue(new com.squareup.okhttp.Callback() {

            @Override
            public void onFailure(Request request, final IOException e) {
                AppLog.warnWithTrace(TAG, "judgeSmsAble onFailure", e);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFail(-1, null);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String strResponseBody = response.body().string();
                try {
                    AppLog.info(TAG, "judgeSmsAble onResponse parse json start http_result = " + strResponseBody);
                    if (TextUtils.isEmpty(strResponseBody)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFail(-1, null);
                                }
                            }
                        });
                        return;
                    }

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (callback != null) {
                                    callback.onSuccess(strResponseBody);
                                }
                            } catch (Throwable th) {
                                AppLog.warnWithTrace(TAG, "judgeSmsAble", th);
                                if (callback != null) {
                                    callback.onFail(-1, null);
                                }
                            }
                        }
                    });


                } catch (Exception e) {
                    AppLog.warnWithTrace(TAG, "parse json of " + strResponseBody, e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFail(-1, null);
                            }
                        }
                    });
                }
            }
        });
    }

    /** Form fields of the device requests below; null fields are left out. */
    static class DeviceParams {
        @RequestParam public String devid;
        @RequestParam public String oldPwd;
        @RequestParam public String newPwd;
        @RequestParam public String deviceIptcInfo;
    }

    /**
     * Only oldPwd and newPwd are set, so devid and deviceIptcInfo stay null and are left out of
     * the form; through startRequestCommon the raw reply string is what onSuccess receives.
     */
    public static void changePassword(Context context, String qt, String oldPwd, String newPwd, RequestCallback callback) {
        DeviceParams p = new DeviceParams();
        p.oldPwd = oldPwd;
        p.newPwd = newPwd;
        startRequestCommon(context, "/device/changePassword", p, qt, callback);
    }

    /**
     * Sends devid and deviceIptcInfo; either one left null is omitted from the form rather than
     * sent as an empty value.
     */
    public static void getDeviceInfo(Context context, String qt, String devid, String deviceIptcInfo, RequestCallback callback) {
        DeviceParams p = new DeviceParams();
        p.devid = devid;
        p.deviceIptcInfo = deviceIptcInfo;
        startRequestCommon(context, "/device/info", p, qt, callback);
    }

    /**
     * Sends only devid; with a null devid the form holds just the common fields and the request
     * still goes out.
     */
    public static void removeDevice(Context context, String qt, String devid, RequestCallback callback) {
        DeviceParams p = new DeviceParams();
        p.devid = devid;
        startRequestCommon(context, "/device/remove", p, qt, callback);
    }
}
