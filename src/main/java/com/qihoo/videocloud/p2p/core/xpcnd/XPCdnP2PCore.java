/*
 * Exposes XPCdnSDK as a P2P playback engine through IP2PCore and IP2PServer. initialize loads
 * libxpcdn.so, starts the SDK with a device id taken from the config map and then configures it
 * with two further ids from that map. Until the start succeeds, createTask returns URLs unchanged,
 * and cancelTask and getTaskInfo report 1002. createTask records each original URL with its
 * rewritten form in a map, which destroy clears before releasing the SDK. The SDK reports success
 * as booleans, which the methods turn into 0 or -1.
 */
package com.qihoo.videocloud.p2p.core.xpcnd;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gongxiangyun.pcdn.XPCdnSDK;
import com.qihoo.gongxiangyun.pcdn.a_2;
import com.qihoo.videocloud.p2p.CancelTaskCallback;
import com.qihoo.videocloud.p2p.TaskInfo;
import com.qihoo.videocloud.p2p.core.IP2PCore;
import com.qihoo.videocloud.p2p.core.IP2PServer;
import com.qihoo.videocloud.p2p.core.P2PLogger;
import com.qihoo.videocloud.p2p.core.Util;

import java.util.HashMap;
import java.util.Map;

public class XPCdnP2PCore implements IP2PCore, IP2PServer {
    private static final String TAG = "P2PServer";

    /**
     * Reported by getVersion and passed into the plugin descriptor built by XPCdnP2PPlugin.
     */
    public static final String SO_VER = "1.0.00.19082201";
    public static final String SO_NAME = "libxpcdn.so";

    // init
    private boolean mInit = false; //是否初始化
    private Context mContext = null;
    private final XPCdnSDK mXpcdnP2p = new XPCdnSDK();
    /**
     * Maps each original URL given to createTask to the URL returned for it; a repeat call
     * overwrites the entry. The synchronized helpers at the end of the class guard it.
     */
    private HashMap<String, String> mHashMap = new HashMap<>();

    @Override
    public int initialize(Context act, String cacheDir, Map<String, Object> cfg) {
        P2PLogger.v(TAG, "xpcdn initialize cacheDir = " + cacheDir);
        // Returns 0 at once after a successful start, so later calls leave ids and log level as
        // first set.
        if (mInit) {
            return 0;
        }
        // act is dereferenced before any check, so it must not be null; a throw from loadLibrary
        // is not caught here.
        mContext = act.getApplicationContext();
        Util.loadLibrary(mContext, SO_NAME);

        boolean ret = false;

        // Each id defaults to an empty string when missing or not a String, and is still passed to
        // the SDK.
        String cid = "";
        String bid = "";
        String deviceId = "";
        if (cfg != null && !cfg.isEmpty()) {
            P2PLogger.i(TAG, "XPCdnP2PCore initialize params: " + cfg.toString());

            Object obj;
            obj = cfg.get("com.qihoo.videocloud.p2p.core.IP2PServer.BID");
            if (obj != null && obj instanceof String) {
                bid = (String) obj;
            }

            obj = cfg.get("com.qihoo.videocloud.p2p.core.IP2PServer.CID");
            if (obj != null && obj instanceof String) {
                cid = (String) obj;
            }

            obj = cfg.get("com.qihoo.videocloud.p2p.core.IP2PServer.DEVICE_ID");
            if (obj != null && obj instanceof String) {
                deviceId = (String) obj;
            }

            obj = cfg.get("com.qihoo.videocloud.p2p.core.IP2PServer.LOG_LEVEL");
            // The level is applied only for an Integer from 0 to 4; 5 or -1 leaves the SDK level
            // unchanged.
            if (obj != null && obj instanceof Integer) {
                int level = (int) obj;
                if (level >= 0 && level <= 4) {
                    XPCdnSDK.setloglevel(level);
                }
            }
        }
        try {
            // A Throwable from the SDK is swallowed and leaves ret false, so mInit stays false and
            // a later call can try again.
            ret = XPCdnSDK.init(deviceId);
        } catch (Throwable e) {
        }

        P2PLogger.v(TAG, "xpcdn JInit ret = " + ret);

        // config runs only after a successful start; its result is logged but changes neither
        // mInit nor the return value.
        if (ret) {
            P2PLogger.v(TAG, "xpcdn initialize ok ");
            mInit = true;

            //config
            boolean configRet = XPCdnSDK.config(bid, cid);
            P2PLogger.v(TAG, "xpcdn config ret = " + configRet);
        }

        // true maps to 0 and false to -1.
        return getRet(ret ? 0 : -1);
    }

    @Override
    public boolean isInit() {
        return mInit;
    }

    @Override
    public void destroy() {
        // Does nothing before initialization; after release, mInit is reset even if release
        // returned false, so initialize can start the SDK again.
        if (mInit) {
            clearHashByUrl();

            boolean ret = XPCdnSDK.release();
            P2PLogger.v(TAG, "xpcdn release ret = " + ret);

            mContext = null;
            mInit = false;
        }
    }


    @Override
    public int setCacheSize(int sizeMB) {
        P2PLogger.v(TAG, "xpcdn not support setCacheSize = " + sizeMB);
        // Unsupported: the value is only logged and the fixed code 2010 is returned.
        return 2010;
    }

    @Override
    public int clearCache() {
        P2PLogger.v(TAG, "xpcdn not support clearCache ");
        return 2010;
    }

    @Override
    public int enableUpload(boolean isEnabled) {
        P2PLogger.v(TAG, "xpcdn not support enableUpload = " + isEnabled);
        return 2010;
    }

    @Override
    public String createTask(String url, int playType) {
        P2PLogger.v(TAG, "xpcdn getPlayUrl origin url = " + url + ", mode = " + playType);
        // Returning the original URL lets playback go ahead without this engine when it is not
        // started or the URL is null or empty.
        if (!mInit) {
            P2PLogger.i(TAG, "xpcdn not init, return");
            return url;
        }
        if (TextUtils.isEmpty(url)) {
            P2PLogger.i(TAG, "xpcdn url is empty, return");
            return url;
        }

        // The rewritten URL is returned to the caller and stored under the original URL, replacing
        // any earlier entry.
        String urlRewrite = XPCdnSDK.urlrewrite(url);

        saveHashByUrl(url, urlRewrite);

        P2PLogger.v(TAG, "xpcdn URL_REWRITE ret = " + urlRewrite);

        return urlRewrite;
    }

    @Override
    public void cancelTask(String url, CancelTaskCallback callback) {
        if (!mInit) {
            if (null != callback) {
                callback.onCallback(1002, "xpcdn");
            }
            return;
        }

        // The boolean becomes 0 or -1 for the callback, while the branch above sends 1002 when the
        // engine is not started.
        boolean ret = XPCdnSDK.stoptask(url);

        if (null != callback) {
            callback.onCallback(getRet(ret ? 0 : -1), "xpcdn");
        }

        P2PLogger.v(TAG, "xpcdn STOP_TASK ret = " + ret);
    }

    @Override
    public int setVideoDuration(String url, int duration) {
        P2PLogger.v(TAG, "xpcdn not support setVideoDuration = " + duration);
        return 2010;
    }

    @Override
    public long getContinuousCacheSizeFromPos(String url, long position) {
        // Always 0 for this engine.
        return 0;
    }

    @Override
    public int setVideoRate(String url, int bitrate) {
        P2PLogger.v(TAG, "xpcdn not support setVideoRate = " + bitrate);
        return 2010;
    }

    //===========================扩展接口===============================

    @Override
    public int getTaskInfo(String url, TaskInfo taskInfo) {
        if (!mInit) {
            return 1002;
        }

        a_2 info = new a_2();
        // getinfo fills info, and its boolean decides the result: true returns 0 even when
        // taskInfo is null, and false returns -1.
        if (XPCdnSDK.getinfo(url, info)) {
            P2PLogger.v(TAG, "xpcdn get task info. url = " + url + ", info = " + info.toString());

            if (taskInfo != null) {
                // Fields b through g of info are copied in order into the speed, size and total
                // fields of taskInfo.
                taskInfo.downSpeed = info.b;
                taskInfo.p2pDownSpeed = info.c;
                taskInfo.cdnDownSpeed = info.d;
                taskInfo.p2pDownSize = info.e;
                taskInfo.cdnDownSize = info.f;
                taskInfo.totalSize = info.g;
            }
            return 0;
        }

        return -1;
    }

    @Override
    public String getName() {
        return "xpcdn";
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

    private int getRet(int iRet){
        // Collapses a status to 0 for success or -1 otherwise.
        return iRet == 0 ? 0 : -1;
    }
}
