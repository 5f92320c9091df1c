/*
 * Exposes XYVodSDK as a P2P playback engine through IP2PCore and IP2PServer. initialize loads
 * libxyvodsdk.so and starts the SDK. Until that start succeeds, createTask returns the given URL
 * unchanged, and cancelTask and getTaskInfo report 1002. createTask hands each usable URL to the
 * SDK, returns the rewritten URL and records it in a map keyed by the original URL. destroy clears
 * that map, releases the SDK and resets the flag so initialize can run again, and five tuning
 * operations just return the fixed code 2010.
 */
package com.qihoo.videocloud.p2p.core.xingyu;

import android.content.Context;
import android.text.TextUtils;

import com.onething.xyvod.XYVodSDK;
import com.qihoo.videocloud.p2p.CancelTaskCallback;
import com.qihoo.videocloud.p2p.TaskInfo;
import com.qihoo.videocloud.p2p.core.IP2PCore;
import com.qihoo.videocloud.p2p.core.IP2PServer;
import com.qihoo.videocloud.p2p.core.P2PLogger;
import com.qihoo.videocloud.p2p.core.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XyP2PCore implements IP2PCore, IP2PServer {
    private static final String TAG = "P2PServer";

    /**
     * Reported by getVersion.
     */
    public static final String SO_VER = "1.5.60.19041601";
    public static final String SO_NAME = "libxyvodsdk.so";

    // init
    private boolean mInit = false; //是否初始化
    private Context mContext = null;
    /**
     * Only cancelTask uses this instance; every other SDK call in this class is static.
     */
    private final XYVodSDK mXyp2p = new XYVodSDK();
    /**
     * Maps each original URL given to createTask to the URL returned for it, and a repeat call
     * with the same URL overwrites the entry. Access goes through the synchronized helpers at the
     * end of the class.
     */
    private HashMap<String, String> mHashMap = new HashMap<>();


    @Override
    public synchronized int initialize(Context act, String cacheDir, Map<String, Object> cfg) {
        P2PLogger.v(TAG, "xingyu initialize cacheDir = " + cacheDir);
        // A second call after success returns 0 without reloading the library or reapplying the
        // config.
        if (mInit) {
            return 0;
        }
        // act is dereferenced before any check, so it must not be null; the application context is
        // kept, not the caller's.
        mContext = act.getApplicationContext();
        // The library is loaded outside the try block, so a throw from it is not caught here.
        Util.loadLibrary(mContext, SO_NAME);
        // Stays -1 if the SDK call throws, so a failed start leaves mInit false and the next call
        // tries again.
        int ret = -1;
        try {
            if (cfg != null && !cfg.isEmpty()) {
                P2PLogger.i(TAG, "xingyu initialize params: " + cfg.toString());

                Object obj;
                obj = cfg.get("com.qihoo.videocloud.p2p.core.IP2PServer.LOG_LEVEL");
                // Only an Integer is honoured, and any nonzero level turns SDK logging on: 3
                // becomes setLogEnable(1), while 0 turns it off.
                if (obj != null && obj instanceof Integer) {
                    XYVodSDK.setLogEnable((int) obj == 0 ? 0 : 1);
                }
            }

            // Any Throwable from the SDK is swallowed, leaving ret at -1.
            ret = XYVodSDK.a(false);
        } catch (Throwable e) {
        }

        P2PLogger.v(TAG, "xingyu JInit ret = " + ret);

        if (isYfOk(ret)) {
            P2PLogger.v(TAG, "xingyu initialize ok ");
            mInit = true;
        }

        // Any nonzero SDK status is reported as -1, e.g. 5 gives -1.
        return getRet(ret);
    }

    @Override
    public boolean isInit() {
        return mInit;
    }

    @Override
    public synchronized void destroy() {
        // Does nothing before initialization.
        if (mInit) {
            clearHashByUrl();

            // The release status is only logged; mInit is reset whatever it is.
            int ret = XYVodSDK.a();
            P2PLogger.v(TAG, "xingyu RELEASE ret = " + ret);

            mContext = null;
            mInit = false;
        }
    }

    @Override
    public int setCacheSize(int sizeMB) {
        P2PLogger.v(TAG, "xingyu not support setCacheSize = " + sizeMB);
        // Unsupported: the value is only logged and the fixed code 2010 is returned.
        return 2010;
    }

    @Override
    public int clearCache() {
        P2PLogger.v(TAG, "xingyu not support clearCache ");
        return 2010;
    }

    @Override
    public int enableUpload(boolean isEnabled) {
        P2PLogger.v(TAG, "xingyu not support enableUpload = " + isEnabled);
        return 2010;
    }

    @Override
    public String createTask(String url, int playType) {
        P2PLogger.v(TAG, "xingyu getPlayUrl origin url = " + url + ", mode = " + playType);
        // Returning the original URL lets playback go ahead without this engine when it is not
        // started or the URL is null or empty.
        if (!mInit) {
            P2PLogger.i(TAG, "xingyu not init, return");
            return url;
        }
        if (TextUtils.isEmpty(url)) {
            P2PLogger.i(TAG, "xingyu url is empty, return");
            return url;
        }

        String urlRewrite;

        // The result is returned as is and stored under the original URL.
        urlRewrite = XYVodSDK.a(url, playType);

        saveHashByUrl(url, urlRewrite);

        P2PLogger.v(TAG, "xingyu URL_REWRITE ret = " + urlRewrite);

        return urlRewrite;
    }

    @Override
    public void cancelTask(String url, CancelTaskCallback callback) {
        if (!mInit) {
            if (null != callback) {
                callback.onCallback(1002, "xingyu");
            }
            return;
        }

        // The callback gets only 0 or -1 on this path because getRet normalises the SDK status;
        // the earlier branch sends 1002.
        int ret = mXyp2p.b(url);

        if (null != callback) {
            callback.onCallback(getRet(ret), "xingyu");
        }

        P2PLogger.v(TAG, "xingyu STOP_TASK ret = " + ret);
    }

    @Override
    public int setVideoDuration(String url, int duration) {
        P2PLogger.v(TAG, "xingyu not support setVideoDuration = " + duration);
        return 2010;
    }

    @Override
    public long getContinuousCacheSizeFromPos(String url, long position) {
        // Always 0 for this engine.
        return 0;
    }

    @Override
    public int setVideoRate(String url, int bitrate) {
        P2PLogger.v(TAG, "xingyu not support setVideoRate = " + bitrate);
        return 2010;
    }

    //===========================扩展接口===============================

    @Override
    public int getTaskInfo(String url, TaskInfo task) {
        if (!mInit) {
            return 1002;
        }

        // The SDK is queried before task is checked; a null task still makes the method return -1.
        String info = XYVodSDK.a(url);
        if(TextUtils.isEmpty(info) || task == null) {
            return -1;
        }
        try {
            // Missing keys become 0 through optInt, so a partial object still yields 0; only a
            // parse failure returns -1.
            JSONObject object = new JSONObject(info);
            task.p2pDownSpeed = object.optInt("down_peer_speed");
            task.cdnDownSpeed = object.optInt("down_cdn_speed");
            task.p2pDownSize = object.optInt("down_peer");
            task.cdnDownSize = object.optInt("down_cdn");
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    @Override
    public String getName() {
        return "xingyu";
    }


    @Override
    public String getVersion() {
        return SO_VER;
    }
    //=========================内部接口===============================

    private synchronized String getHashByUrl(String url) {
        // Returns an empty string, never null, for an unknown URL or an empty stored value.
        String hash = mHashMap.get(url);
        if (!TextUtils.isEmpty(hash)) {
            return hash;
        }
        return "";
    }

    private synchronized void saveHashByUrl(String url, String hash) {
        mHashMap.put(url, hash);
    }

    private synchronized void clearHashByUrl() {
        mHashMap.clear();
    }

    private int getRet(int iRet) {
        // Collapses an SDK status to 0 for success or -1 otherwise.
        return iRet == 0 ? 0 : -1;
    }

    private static boolean isYfOk(int iRet) {
        // Only an exact 0 counts as a successful start.
        return iRet == 0;
    }
}
