/*
 * Bridges the app to a native statistics library. Static methods log their arguments, turn maps
 * into "&key=value" strings and forward everything to native entry points. The public
 * coreOnAppStart fills the shared static state: the application context, bid, app version, mid and
 * the mJniInit flag. It then either runs native start-up at once or queues it, depending on
 * isSoLoaded. Most session and stat methods do nothing until both mJniInit and isSoLoaded hold.
 * notifyWithJniOrAndroid falls back to notifyWithoutJni, which sends the same fields as an HTTP
 * GET, and notifyOriginalUrl sends a separately signed GET.
 */
package com.qihoo.livecloud.tools;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.livecloud.network.HttpCallBack;
import com.qihoo.livecloud.network.LCHttpGet;
import com.qihoo.livecloud.network.LiveCloudHttpParam;
import com.qihoo.livecloud.network.NetworkStateMonitor;
import com.qihoo.livecloud.settings.GPWebrtcSettings;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class Stats {

    public static final String TAG = "LiveCloud_Stats";

    public static final int NC_TYPE_TOWIFI = 0;
    public static final int NC_TYPE_OTHERS = 1;

    /**
     * Set to true only after the native coreonappstart call returns without throwing, and never
     * reset here. Together with isSoLoaded it gates the session, upload, common-stat and ext-param
     * methods.
     */
    private static boolean mJniInit = false;

    /**
     * Holds the application context taken from the caller's context, so the static reference does
     * not pin a shorter-lived one. It is null until notifyAppStart or the public coreOnAppStart
     * runs, and it is null-checked before the package name is read.
     */
    private static Context mContext;
    /**
     * Only the public coreOnAppStart fills this and the two fields below. notifyWithoutJni and
     * getCommonUrlParam read them and see null before then.
     */
    private static String mBid;
    private static String mMid;
    private static String mAppVer;

    public static final String DEFULT_EMPTY = "";

    private static final String VERSION = "2.1.1.19082702";

    public static final String SESSION_PARAM_MODULE = "module";
    public static final String SESSION_PARAM_MODULE_VERSION = "sdk_ver";
    public static final String SESSION_PARAM_SO_VERSION = "so_ver";
    public static final String SESSION_PARAM_APP_PACKANGE_NAME = "package";

    static {
        // Attempts the native load as soon as the class is initialised. The start-up methods call
        // loadLibrary again before they use native code.
        loadLibrary();
    }

    public static Context getContext() {
        return mContext;
    }

    public static String getBid() {
        return mBid;
    }

    private static void loadLibrary() {
        LocalSoLoadManager.getInstance().loadSo("transcore");
    }

    public static void notifyGpsZoneInfo(double longitude, double latitude) {
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, "notifyGpsZoneInfo longitude : " + longitude + ", latitude : " + latitude);
        }
        notifygpszoneinfo(longitude, latitude);
    }

    public static void networkChange(int type) {
        networkchange(type);
    }

    public static void notifyTriggerCloud(String bid, String ver) {
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, "notifyTriggerCloud bid : " + bid + " ver : " + ver);
        }
        CloudControlManager.getInstance().updateConfig();
    }

    /**
     * Older start-up path: it stores the context and sends codec and app-start info to native
     * code. It leaves mJniInit false and mBid, mAppVer and mMid unset, so the guarded session
     * methods still return early afterwards. The os argument is extended with brand and model,
     * e.g. "9" becomes "9_brand_model".
     */
    @Deprecated
    public static void notifyAppStart(Context context, String bid, String ver, String os, String mid, String urlCc) {
        mContext = context.getApplicationContext();

        loadLibrary();

        os = os + "_" + Build.BRAND + "_" + Build.MODEL;
        Logger.iif(LogEntry.logGetTransportId(), TAG,
                "notifyAppStart bid : " + bid + " ver : " + ver + " os : " + os + " mid : " + mid + " urlCc : " + urlCc);
        setCodecInfo(bid, ver, mid, urlCc);
        notifyappstart(checkParam(bid), "ANDROID", checkParam(ver), checkParam(os), checkParam(mid), checkParam(urlCc), null);
    }

    /**
     * Pushes the identity values into the CodecConfig singleton before asking it to fetch codec
     * config, so the fetch sees the new values.
     */
    private static void setCodecInfo(String bid, String ver, String mid, String urlCc) {
        CodecConfig.getInstance().setBid(bid);
        CodecConfig.getInstance().setVer(ver);
        CodecConfig.getInstance().setMid(mid);
        CodecConfig.getInstance().setUrlCc(urlCc);
        CodecConfig.getInstance().getCodecConfigFromServer();
    }

    public static void test_setNotifyUrl(final String url, final String urlFB,
                                         final String urlMicFB, final String urlCc) {
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, "test_setNotifyUrl url : " + url + " urlFB=" + urlFB
                    + " urlMicFB: " + urlMicFB + " urlCc : " + urlCc);
        }
        // Captures the arguments so the same work can run now or later from the RunnableManager
        // queue.
        class SetNotifyUrlRunnable implements Runnable {

            private String url;

            private String urlFB;

            private String urlMicFB;

            private String urlCC;

            SetNotifyUrlRunnable(String url, String urlFB, String urlMicFB, String urlCC) {
                this.url = url;
                this.urlFB = urlFB;
                this.urlMicFB = urlMicFB;
                this.urlCC = urlCC;
            }

            @Override
            public void run() {
                Logger.i(TAG, "test_setNotifyUrl: runnable run");
                // Updates the cloud-control URL on the Java side before handing all four URLs to
                // native code. Each null or empty URL becomes an empty string.
                CloudControlManager.getInstance().setConfigUrl(checkParam(urlCC));
                setnotifyurl(checkParam(url), checkParam(urlFB), checkParam(urlMicFB),
                        checkParam(urlCC));
            }
        }

        Runnable setNotifyUrlRunnable = new SetNotifyUrlRunnable(url, urlFB, urlMicFB, urlCc);
        // Runs inline when the native library answers. Otherwise it queues the runnable rather
        // than call native code that is not bound.
        if (isSoLoaded()) {
            setNotifyUrlRunnable.run();
        } else {
            Logger.i(TAG, "test_setNotifyUrl: no so");
            RunnableManager.getInstance().addRunnable(setNotifyUrlRunnable);
        }
    }

    /**
     * Shorter variant: calls native code directly, without the loaded check or queueing. It sends
     * an empty mic URL and leaves the CloudControlManager URL untouched.
     */
    public static void test_setNotifyUrl(String url, String urlFB, String urlCc) {
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, "test_setNotifyUrl url : " + url + " urlFB=" + urlFB
                    + " urlCc : " + urlCc);
        }
        setnotifyurl(checkParam(url), checkParam(urlFB), DEFULT_EMPTY, checkParam(urlCc));
    }

    public static boolean sessionStart(String sid, String uid, String ext, String net, String sn,
            Map<String, String> param) {
        // Returns false and sends nothing until start-up has completed and the library answers.
        if (!mJniInit || !isSoLoaded()) {
            return false;
        }
        StringBuilder params = new StringBuilder();
        if (param != null) {
            // Each entry becomes "&key=value", and only the value passes through UrlSafeEncode.
            // Empty or null values are not skipped here, and entry order follows the caller's map
            // type.
            for (Map.Entry<String, String> map : param.entrySet()) {
                params.append("&");
                params.append(map.getKey());
                params.append("=");
                params.append(UrlSafeEncode.encode(map.getValue()));
            }
        }
        // When a context is stored, the package name is appended last, e.g. "&module=<encoded
        // value>&package=<package name>".
        if (mContext != null) {
            params.append("&");
            params.append(SESSION_PARAM_APP_PACKANGE_NAME);
            params.append("=");
            params.append(mContext.getPackageName());
        }
        String kvList = params.toString();
        Logger.iif(LogEntry.logGetTransportId(), TAG, "sessionStart sid : " + sid + " uid : " + uid + " net : " + net + " sn : " + sn + " params : " + kvList);
        // Null or empty arguments reach native code as empty strings through checkParam.
        userstart(checkParam(sid), checkParam(uid), checkParam(ext), checkParam(net), checkParam(sn), checkParam(kvList));

        return true;
    }

    public static void sessionStop(String sid) {
        if (!mJniInit || !isSoLoaded()) {
            return;
        }
        Logger.iif(LogEntry.logGetTransportId(), TAG, "sessionStop sid : " + sid);
        userstop(checkParam(sid));
    }

    public static void sessionStop(String sid, Map<String, String> param) {
        if (!mJniInit || !isSoLoaded()) {
            return;
        }
        // Builds the same "&key=value" string as sessionStart but adds no package name.
        StringBuilder params = new StringBuilder();
        if (param != null) {
            for (Map.Entry<String, String> map : param.entrySet()) {
                params.append("&");
                params.append(map.getKey());
                params.append("=");
                params.append(UrlSafeEncode.encode(map.getValue()));
            }
        }
        String kvList = params.toString();
        Logger.iif(LogEntry.logGetTransportId(), TAG, "sessionStop sid : " + sid + " param : " + kvList);
        // An empty or null map sends a plain userstop. Otherwise userstopparams is tried first. If
        // the native library does not export it, the UnsatisfiedLinkError is caught and the stop
        // is sent without the parameters.
        if (!TextUtils.isEmpty(kvList)) {
            try {
                userstopparams(checkParam(sid), kvList);
            } catch (UnsatisfiedLinkError e) {
                userstop(checkParam(sid));
            }
        } else {
            userstop(checkParam(sid));
        }
    }

    public static void sessionDestroy(String sid) {
        if (!mJniInit || !isSoLoaded()) {
            return;
        }
        Logger.iif(LogEntry.logGetTransportId(),TAG, "sessionDestroy=" + sid);
        userdestroy(checkParam(sid));
    }

    /**
     * This and the foreground, schedule and publish notifications below call native code without
     * the mJniInit or isSoLoaded checks that the session methods use.
     */
    public static void userBackground(String sid) {
        Logger.iif(LogEntry.logGetTransportId(), TAG, "userBackground sid : " + sid);
        userbackground(checkParam(sid));
    }

    public static void userForeground(String sid) {
        Logger.iif(LogEntry.logGetTransportId(), TAG, "userForeground sid : " + sid);
        userforeground(checkParam(sid));
    }

    public static void scheduleStart(String sid) {
        Logger.iif(LogEntry.logGetTransportId(), TAG, "scheduleStart sid : " + sid);
        schedulestart(checkParam(sid));
    }

    public static void pubOpen(String sid) {
        Logger.iif(LogEntry.logGetTransportId(),TAG, "pubOpen sid : " + sid);
        pubopen(checkParam(sid));
    }

    public static void pubDestroy(String sid) {
        Logger.iif(LogEntry.logGetTransportId(), TAG, "pubDestroy sid : " + sid);
        pubdestroy(checkParam(sid));
    }

    /**
     * Maps null and empty strings to an empty string, so native calls receive non-null text. Any
     * other value is returned unchanged.
     */
    private static synchronized String checkParam(String param) {
        if (TextUtils.isEmpty(param)) {
            return "";
        } else {
            return param;
        }
    }

    public static void notifyShortvideoUpload(String info) {
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, "notifyShortvideoUpload info=" + info);
        }
        // Passes info to native code as given, without checkParam.
        notifyshortvideoupload(info);
    }

    public static void notifyUploadData(String sessionId, int type, UploadDataInfo uploadDataInfo) {
        // Returns silently when not started or not loaded. With logging on,
        // uploadDataInfo.toString() is called, so it must be non-null in that case.
        if (!mJniInit || !isSoLoaded()) {
            return;
        }
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, "" + TAG + ", notifyUploadData sid=" + sessionId + " type=" + type);
            Logger.d(TAG, "" + TAG + ", uploadDataInfo: " + uploadDataInfo.toString());
        }
        // sessionId goes to native code without checkParam.
        notifyuploaddata(sessionId, type, uploadDataInfo);
    }

    public static void notifyWithJniOrAndroid(String urlHeader, String bsid, String stat, int er, Map<String, String> env) {
        // Without completed start-up or a loaded library, the report goes straight out over HTTP.
        if (!mJniInit || !isSoLoaded()) {
            notifyWithoutJni(urlHeader, bsid, stat, er, env);
            return;
        }

        try {
            // A throwaway session id: the MD5 of the current millis followed by a random int, e.g.
            // "12345" and -42 hash the string "12345-42".
            String sid = MD5.encryptMD5(String.valueOf(System.currentTimeMillis()) + String.valueOf(new Random().nextInt()));
            // The one-off session carries env as its start parameters, so notifycommonstat gets an
            // empty kv string. The steps run in order start, stat, stop, destroy.
            // A non-numeric stat makes Integer.valueOf throw before sessionStart runs.
            // The catch then sends the HTTP report.
            int statValue = Integer.valueOf(stat);
            sessionStart(sid, null, null, NetUtil.getNetworkTypeName(getContext()), null, env);
            notifycommonstat(sid, bsid, statValue, er, DEFULT_EMPTY);
            sessionStop(sid);
            sessionDestroy(sid);
        } catch (Throwable e) {
            // Any Throwable, including UnsatisfiedLinkError from the native calls, falls back to
            // the HTTP report with the original arguments.
            notifyWithoutJni(urlHeader, bsid, stat, er, env);
        }
    }

    /**
     * Forwards kvStr unchanged, null included, after the same started-and-loaded check.
     */
    public static void notifyCommonStat(String sid, String bsid, int stat, int er, String kvStr) {
        if (!mJniInit || !isSoLoaded()) {
            return;
        }
        notifycommonstat(sid, bsid, stat, er, kvStr);
    }

    public static void notifyCommonStat(String sid, String bsid, int stat, int er, Map<String, String> env) {
        if (!mJniInit || !isSoLoaded()) {
            return;
        }
        StringBuilder kvStr = new StringBuilder();
        if (env != null) {
            // Unlike sessionStart, entries with an empty key or value are dropped and no package
            // name is added. For example, {a: "", b: "2"} yields only "&b=" plus the encoded 2.
            for (Map.Entry<String, String> entry : env.entrySet()) {
                if (TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue())) {
                    continue;
                }
                kvStr.append("&");
                kvStr.append(entry.getKey());
                kvStr.append("=");
                kvStr.append(UrlSafeEncode.encode(entry.getValue()));
            }
        }
        Logger.d(TAG, "notifyCommonStat kvStr= " + kvStr.toString());
        notifycommonstat(sid, bsid, stat, er, kvStr.toString());
    }

    /**
     * Same encoding as notifyCommonStat plus a trailing package entry. The identity and network
     * fields are passed explicitly, and every string goes through checkParam.
     */
    private static void notifyCommonStatEx(String sessionId, String bid, String version, String nettype, String bsid, int stat, int er, Map<String, String> env) {
        if (!mJniInit || !isSoLoaded()) {
            return;
        }
        StringBuilder kvStr = new StringBuilder();
        if (env != null) {
            for (Map.Entry<String, String> entry : env.entrySet()) {
                if (TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue())) {
                    continue;
                }
                kvStr.append("&");
                kvStr.append(entry.getKey());
                kvStr.append("=");
                kvStr.append(UrlSafeEncode.encode(entry.getValue()));
            }
        }
        if(mContext != null){
            kvStr.append("&").append("package").append("=").append(mContext.getPackageName());
        }
        Logger.d(TAG, "notifyCommonStat kvStr= " + kvStr.toString());
        notifycommonstatex(checkParam(sessionId), checkParam(bid), checkParam(version), checkParam(nettype), checkParam(bsid), stat, er, checkParam(kvStr.toString()));
    }


    /**
     * Builds a GET query with fixed fields in a set order (bid, pid, versions, os, mid, time,
     * random, way, pro, then ty, bsid, st, er). It then appends the encoded env pairs and the
     * package name, and sends the request without a callback.
     */
    public static void notifyWithoutJni(String ty, String bsid, String st, int er, Map<String, String> env) {
        try {
            StringBuilder envbuff = new StringBuilder();
            if (env != null) {
                for (Map.Entry<String, String> entry : env.entrySet()) {
                    if (TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue())) {
                        continue;
                    }
                    envbuff.append("&");
                    envbuff.append(entry.getKey());
                    envbuff.append("=");
                    envbuff.append(UrlSafeEncode.encode(entry.getValue()));
                }
            }
            String pid = "android";
            StringBuffer strBuf = new StringBuffer();
            strBuf.append("http://stats.example/vc.gif?");
            strBuf.append("&bid=");
            // mBid, mAppVer and mMid are appended raw. Before the public coreOnAppStart stores
            // them, StringBuffer writes the text null.
            strBuf.append(mBid);
            strBuf.append("&pid=");
            strBuf.append(pid);
            strBuf.append("&ver=");
            strBuf.append(mAppVer);
            strBuf.append("&c_ver=");
            strBuf.append(getNativeVersion());
            strBuf.append("&os=");
            // The os value is release_brand_model, encoded because brand and model may hold spaces
            // or symbols.
            strBuf.append(UrlSafeEncode.encode(Build.VERSION.RELEASE + "_" + Build.BRAND + "_" + Build.MODEL));
            strBuf.append("&mid=");
            strBuf.append(mMid);
            strBuf.append("&tm=");
            strBuf.append(System.currentTimeMillis());
            strBuf.append("&r=");
            // nextInt(Integer.MAX_VALUE) returns 0 to Integer.MAX_VALUE - 1, so r never carries a
            // minus sign.
            strBuf.append(new Random().nextInt(Integer.MAX_VALUE));
            strBuf.append("&way=");
            strBuf.append("pub");
            strBuf.append("&pro=");
            strBuf.append("non");
            strBuf.append("&ty=");
            // ty, bsid and st are appended without encoding, unlike the env values.
            strBuf.append(ty);
            strBuf.append("&bsid=");
            strBuf.append(bsid);
            strBuf.append("&st=");
            strBuf.append(st);
            strBuf.append("&er=");
            strBuf.append(er);
            strBuf.append(envbuff);
            if (mContext != null) {
                strBuf.append("&");
                strBuf.append(SESSION_PARAM_APP_PACKANGE_NAME);
                strBuf.append("=");
                strBuf.append(mContext.getPackageName());
            }
            Logger.d(TAG, "notifyWithoutJni " + strBuf);
            // Any Throwable raised while building or sending is swallowed by the empty catch, so
            // callers never see reporting errors.
            new LCHttpGet(strBuf.toString(), null, null).get();
        } catch (Throwable e) {

        }
    }

    /**
     * Java-side SDK version constant, separate from the native version that getNativeVersion
     * returns.
     */
    public static String getVersion() {
        return VERSION;
    }

    public static String getNativeVersion() {
        // Default returned when the native getversion call throws, for example before the library
        // is bound.
        String version = "0.0.0.0";
        try {
            version = getversion();
        } catch (Throwable e) {
            Logger.e(TAG, "LiveCloud_Stats, " + e.getMessage());
        }
        return version;
    }

    public static void notifyCpuGpuStatus(double cpu, double gpu) {
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, "notifyCpuGpuStatus cpuStatus=" + +cpu + " gpuStatus=" + gpu);
        }
        notifycpugpustatus(cpu, gpu);
    }

    public static void notifyWifiQuality(int quality) {
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, "notifyWifiQuality quality=" + quality);
        }
        notifywifiquality(quality);
    }

    public static void notifyRtcStreamStatus(String sessionId, String kvList, StatsRtcCallback statsRtcCallback) {
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, "LiveCloud_Stats, notifyRtcStreamStatus " + " sessionId=" + sessionId + " kvList=" + kvList);
        }
        // Both strings go through checkParam. The callback is handed to native code as given.
        notifyrtcstreamstatus(checkParam(sessionId), checkParam(kvList), statsRtcCallback);
    }

    public static void notifyRtcMergeStreamStatus(String ssid, String keyList, StatsRtcCallback statsRtcCallback) {
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, "LiveCloud_Stats, notifyRtcMergeStreamStatus " + " sessionId=" + ssid + " kvList=" + keyList);
        }
        notifyrtcmergestreamstatus(checkParam(ssid), checkParam(keyList), statsRtcCallback);
    }

    /**
     * 执行so中onAppStart
     */
    private static void coreOnAppStart(final String bid, final String ver, final String mid, final String urlCc, int product) {
        // Builds os as release_brand_model, e.g. release 10, brand X and model Y give "10_X_Y".
        // Brand and release are also sent separately, encoded, in the params map.
        String brand = Build.BRAND;
        String model = Build.MODEL;
        String os = Build.VERSION.RELEASE + "_" + brand + "_" + model;
        // LogEntry.init runs on its own thread, so start-up does not wait for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogEntry.init(mContext, bid);
            }
        }).start();
        Logger.iif(LogEntry.logGetTransportId(), TAG, "coreOnAppStart bid=%s, ver=%s, mid=%s, urlCc=%s, os=%s", bid, ver, mid, urlCc, os);
        setCodecInfo(bid, ver, mid, urlCc);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("brand", UrlSafeEncode.encode(brand));
        params.put("sys_ver", UrlSafeEncode.encode(Build.VERSION.RELEASE));
        try {
            // If native start-up throws, the failure is reported through SoErrorReport and
            // rethrown. mJniInit then stays false, and the settings, cloud-control and
            // network-listener steps below are skipped.
            coreonappstart(checkParam(bid), "android", checkParam(ver), os, checkParam(mid), model, checkParam(urlCc), params);
        } catch (Throwable e) {
            SoErrorReport.report("coreOnAppStart", -1, false, false);
            throw e;
        }
        // Set only here, after native start-up succeeded. From now on the guarded methods forward
        // to native code.
        mJniInit = true;

        GPWebrtcSettings.getInstance().loadConfig(mContext);

        CloudControlManager.getInstance().setProduct(product);
        // The callback parses the cloud-control JSON, turns file logging on when write_file_log is
        // non-zero, and passes the parsed object to native code. A null parse result changes
        // nothing.
        CloudControlManager.getInstance().loadConfig(mContext, urlCc, bid, ver,
                new CloudControlManager.updateConfigCallback() {

                    @Override
                    public void updateConfigFinish() {
                        CloudControlTrans trans = CloudControlTrans
                                .fromJsonString(CloudControlManager.getInstance().getConfigJson());
                        if (trans != null) {
                            Logger.LOG_WRITE_FILE_LOG_ENABLE = trans.write_file_log != 0;
                            setCloudControlTrans(trans);
                        }
                    }
                });

        // On each change, a connected or connecting network triggers
        // networkChange(NC_TYPE_OTHERS). Any non-empty type name is forwarded separately, whether
        // connected or not.
        NetworkStateMonitor.getInstance().registerNetworkChangeListener(
                mContext,
                new NetworkStateMonitor.NetworkChangeListener() {

                    @Override
                    public void onNetworkChange(NetworkInfo networkInfo, String netType) {
                        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                            Logger.d(TAG, "LiveCloud_Stats, is connected, call networkChange!!");
                            networkChange(NC_TYPE_OTHERS);
                        } else {
                            Logger.d(TAG, "LiveCloud_Stats, not connect");
                        }
                        if(!TextUtils.isEmpty(netType)){
                            notifySetNetworkType(netType);
                        }
                    }
                });
    }

    public static void coreOnAppStart(final Context context, final String bid, final String ver, final String mid, String urlCc) {
        // Uses product 0 when the caller gives none.
        coreOnAppStart(context, bid, ver, mid, urlCc, 0);
    }

    public static void coreOnAppStart(final Context context, final String bid, final String ver, final String mid, final String urlCc, final int product) {
        // Stores the context and identity first, so getCommonUrlParam and notifyWithoutJni can use
        // them even while native start-up is still queued.
        mContext = context.getApplicationContext();
        mBid = bid;
        mAppVer = ver;
        mMid = mid;

        loadLibrary();
        class StartRunnable implements Runnable {
            private String bid;
            private String ver;
            private String mid;
            private String urlCc;

            StartRunnable(String bid, String ver, String mid, String urlCc) {
                this.bid = bid;
                this.ver = ver;
                this.mid = mid;
                this.urlCc = urlCc;
            }

            @Override
            public void run() {
                Logger.i(TAG, "coreOnAppStart: runnable run");
                coreOnAppStart(bid, ver, mid, urlCc, product);
            }
        }
        Runnable startRunnable = new StartRunnable(bid, ver, mid, urlCc);
        // If the library answers, native start-up runs on the calling thread. Otherwise it is
        // queued with RunnableManager, and mJniInit stays false until it runs.
        if (isSoLoaded()) {
            startRunnable.run();
        } else {
            Logger.i(TAG, "coreOnAppStart: no so");
            RunnableManager.getInstance().addRunnable(startRunnable);
        }
    }

    /**
     * Reports false until LocalSoLoadManager has finished its APK check. It then probes the
     * library by calling the native getversion, and any Throwable, such as UnsatisfiedLinkError,
     * means not loaded. Every call makes that native call.
     */
    public static boolean isSoLoaded() {
        if (!LocalSoLoadManager.isApkCheckFinish()) {
            return false;
        }
        try {
            getversion();
            return true;
        }catch (Throwable th){
            return false;
        }
    }

    public static void coreOpenUdxLib(String udxName) {
        coreopenudxlib(udxName);
    }

    public static void coreOpenLuaLib(String luaName) {
        coreopenlualib(luaName);
    }

    public static void setUploadDefaultDomainNames(String result) {
        setuploaddefaultdomainnames(result);
    }

    /**
     * Returns the native result, or -1 if the call throws.
     */
    public static int setCloudControlTrans(CloudControlTrans trans) {
        try {
            return setcloudcontroltrans(trans);
        } catch (Throwable e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Hands the bytes to the native decrypt and returns its result as given.
     */
    public static String decryptConfig(byte[] in){
        return decrypt(in);
    }

    public static void notifySetNetworkType(String type){
        notifysetnetworktype(type);
    }

    /**
     * stats中需要的业务通用参数
     *
     * @return
     */
    public static Map<String, String> getCommonUrlParam() {
        // Builds the shared query fields as a map of Uri-encoded values, with fresh tm and r on
        // each call. The package is added raw when a context exists. A Throwable partway through
        // is swallowed, and the map filled so far is returned.
        Map<String, String> params = new HashMap<String, String>();
        try {
            StringBuffer appInfo = new StringBuffer();
            appInfo.append(Build.VERSION.RELEASE).append("_").append(Build.BRAND).append("_").append(Build.MODEL);
            params.put("bid", Uri.encode(mBid));
            params.put("pid", "android");
            params.put("ver", Uri.encode(mAppVer));
            params.put("sdk_ver", Uri.encode(getVersion()));
            params.put("c_ver", Uri.encode(getNativeVersion()));
            params.put("mid", Uri.encode(mMid));
            params.put("os", Uri.encode(appInfo.toString()));
            params.put("tm", String.valueOf(System.currentTimeMillis()));
            params.put("r", String.valueOf(new Random().nextInt(Integer.MAX_VALUE)));
            if(mContext != null){
                params.put(SESSION_PARAM_APP_PACKANGE_NAME,mContext.getPackageName());
            }
        } catch (Throwable throwable) {

        }
        return params;
    }


    /**
     * Native entry points resolved from the loaded library. Calling one that is not bound throws
     * UnsatisfiedLinkError, which isSoLoaded and several catches above depend on.
     */
    private native static void userstart(String sid, String uid, String urt, String nt, String sn, String p);

    private native static void networkchange(int error);

    private native static void userstop(String sid);

    private native static void userstopparams(String sessionId, String param);

    private native static void userdestroy(String sid);

    private native static void userbackground(String sid);

    private native static void userforeground(String sid);

    private native static void schedulestart(String sid);

    private native static void pubopen(String sid);

    private native static void pubdestroy(String sid);

    private native static void notifyaddextparams(String sid, String param);

    public native static String getak();

    public native static String getsk();

    public native static String getSign(String param);

    public native static String decrypt(byte[] in);

    private native static void notifytriggercloud(String bid, String ver);

    private native static void notifyshortvideoupload(String info);

    private native static void notifyuploaddata(String sid, int type, UploadDataInfo info);

    private native static void setnotifyurl(String url, String bment , String informixUrl, String controlUrl);

    private native static void notifygpszoneinfo(double longitude, double latitude);

    private native static void notifyappstart(String bid, String pid, String ver, String os, String mid, String cc, Map<String, Object> keys);

    private native static void notifycpugpustatus(double cpu, double gpu);

    private native static void notifycommonstat(String sessionId, String bid, int stat, int er, String param);

    private native static void notifycommonstatex(String sessionId, String bid, String version, String nettype, String bsid, int stat, int er, String kvStr);

    private native static void notifywifiquality(int quality);

    private native static void notifyrtcstreamstatus(String id, String param, StatsRtcCallback statsRtcCallback);

    private native static void notifyrtcmergestreamstatus(String id, String param, StatsRtcCallback statsRtcCallback);

    private native static void coreonappstart(String bid, String pid, String ver, String os, String mid, String model, String controlUrl, Map<String, Object> keys);

    private native static void coreopenudxlib(String udxName);

    private native static void coreopenlualib(String luaName);

    private native static void setuploaddefaultdomainnames(String result);

    private native static int setcloudcontroltrans(CloudControlTrans trans);

    private native static String getversion();

    private native static void notifysetnetworktype(String type);

    public static void userStart(String sid, String uid, String ext, String net, String sn) {

    }

    public static void userStop(String sid) {

    }

    public static void userDestroy(String sid){

    }

    public static boolean notifyAddExtParams(String sid, Map<String, String> ext) {
        // Returns false when not started or not loaded, or when the native call throws, and true
        // after it returns. Entries are encoded as in sessionStart, empty values included, with no
        // package name.
        if (!mJniInit || !isSoLoaded()) {
            return false;
        }
        StringBuilder kvStr = new StringBuilder();
        if (ext != null) {
            for (Map.Entry<String, String> entry : ext.entrySet()) {
                kvStr.append("&");
                kvStr.append(entry.getKey());
                kvStr.append("=");
                kvStr.append(UrlSafeEncode.encode(entry.getValue()));
            }
        }
        String param = kvStr.toString();
        Logger.iif(LogEntry.logGetTransportId(), TAG, "notifyAddExtParams sid : " + sid + " params : " + param);
        try {
            notifyaddextparams(checkParam(sid), checkParam(param));
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static void notifyOriginalUrl(String url, String keyG, TreeMap<String, String> treeMap) {
        // Sends nothing unless url, keyG and a non-empty map are all given.
        if (TextUtils.isEmpty(url) ||
                TextUtils.isEmpty(keyG) ||
                (treeMap == null || treeMap.size() <= 0)) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        StringBuilder appInfo = new StringBuilder();
        // The TreeMap is walked in ascending key order, and entries with an empty key or value are
        // skipped. The sign source joins raw key=value pairs with no separator, while the request
        // parameters carry encoded values.
        for (Map.Entry<String, String> treeMapEntry : treeMap.entrySet()) {
            if (TextUtils.isEmpty(treeMapEntry.getKey()) ||
                    TextUtils.isEmpty(treeMapEntry.getValue())) {
                continue;
            }
            appInfo.append(treeMapEntry.getKey());
            appInfo.append("=");
            appInfo.append(treeMapEntry.getValue());
            params.put(treeMapEntry.getKey(), UrlSafeEncode.encode(treeMapEntry.getValue()));
        }
        // keyG is appended last, and the SHA-1 of the string's bytes in the platform default
        // charset goes into the Sign header. For example, {a: 1, b: 2} with keyG k signs
        // "a=1b=2k".
        String signStr = appInfo.toString() + keyG;
        String sign = SHA1Util.SHA1(signStr.getBytes());
        HashMap<String, String> header = new HashMap<>();
        header.put("Sign", sign);
        LiveCloudHttpParam param = new LiveCloudHttpParam();
        param.setParameter(params);
        param.setRequestProperty(header);
        //使用 HttpGet
        Logger.d(TAG, "LiveCloud_Stats, notifyOriginalUrl. server=" + url + ", value=" + appInfo.toString());
        // Both callbacks only log, and no result is passed back to the caller.
        new LCHttpGet(url, param, new HttpCallBack() {

            @Override
            public void onProgressAdd(int progress) {

            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                Logger.d(TAG, "LiveCloud_Stats, notifyOriginalUrl. fail. errCode=" + errCode + ", errMsg=" + errMsg);
            }

            @Override
            public void onSuccess(String result) {
                Logger.d(TAG, "LiveCloud_Stats, notifyOriginalUrl. success. result=" + result);
            }
        }).get();
    }
}
