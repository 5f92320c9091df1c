/*
 * Wraps a native local caching server and a P2P helper behind static methods, each feature gated
 * by switches in a cloud-control config that is loaded when the local server is started.
 * startLocalServer must run first: it stores the business id, device id, context, channel id and
 * force-P2P flag in static fields and loads the config. Until then the config is null, so
 * getPlayUrl returns the original URL and most cache and P2P calls return false, -1 or an empty
 * string. getPlayUrl rewrites a source URL through the P2P helper and the local server, in an
 * order the config chooses, with the output of one step fed into the next. The P2P helper is built
 * lazily under the sP2pObject lock from the stored fields, and stopLocalServer destroys it.
 */
package com.qihoo.videocloud.api;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.RC4;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.tools.UrlSafeEncode;
import com.qihoo.videocloud.config.CloudControlNet;
import com.qihoo.videocloud.p2p.P2PServerHelper;
import com.qihoo.videocloud.utils.NetLogger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import net.qihoo.videocloud.LocalServer;

/**
 * 提供一套外层接口，控制层通过该套接口访问内部具体微引擎的接口
 */
public class QHVCNet {
    private static final String TAG = "QHVCNet";
    /**
     * Bracketed tags are prefixed to log messages of the cache, persistence and P2P groups of
     * calls.
     */
    private static final String CACHE_TAG = "[cache]";
    private static final String PERSISTENCE_TAG = "[persistence]";
    private static final String P2P_TAG = "[p2p]";

    // log的等级
    public static final int QHVC_NET_LOG_LEVEL_NONE = 0; // 不输出log
    /**
     * The same 0 to 4 levels go to LocalServer.setLogLevel unchanged, and convertToP2PLogLevel
     * maps them onto the P2P helper's own scale when the helper is built.
     */
    public static final int QHVC_NET_LOG_LEVEL_FATAL = 1; // 只输出fatal级别的log
    public static final int QHVC_NET_LOG_LEVEL_WARN = 2; // 只输出fatal和warn级别的log
    public static final int QHVC_NET_LOG_LEVEL_INFO = 3; // 只输出fatal、warn、info级别的log
    public static final int QHVC_NET_LOG_LEVEL_DEBUG = 4; // 输出全部级别的log

    // 预缓存时接口返回的错误码
    public static final int QHVC_NET_NO_SPACE = -5;
    public static final int QHVC_NET_ACCESS_DENIED = -4;
    public static final int QHVC_NET_FILE_INVALID = -3;
    public static final int QHVC_NET_FILE_IO_FAILED = -2;
    public static final int QHVC_NET_NOT_VIDEO = -1;

    /**
     * Read by startLocalServer into sForceP2P, which is later passed to every P2P createTask call.
     */
    public static final String QHVC_NET_PARAM_FORCE_P2P = "qhvc_net_param_force_p2p"; // param type: boolean
    // 启动时设置，代表当前处于何种频道
    public static final String QHVC_NET_PARAM_CHANNEL_ID = "qhvc_net_param_channel_id"; // param type: string
    // 是否下载ssl所对应的so
    public static final String PARAM_ENABLE_DOWN_SSL_SO = "param_enable_down_ssl_so"; // param type: bool
    public static final String QHVC_NET_PARAM_CACHE_SIZE = "qhvc_net_param_cache_size"; // param type: int

    // get play url option
    @Retention(RetentionPolicy.SOURCE)
    @interface QHVCNetOptionKey {

    }
    /**
     * Option keys read by getPlayUrl; a missing key or a value of the wrong type leaves the
     * defaults: both switches on and PLAY task mode.
     */
    public static final String QHVC_NET_KEY_OPTION_OPEN_LOCALSERVER = "open_localserver"; // value type: boolean
    public static final String QHVC_NET_KEY_OPTION_OPEN_P2P = "open_p2p";   // value type: boolean
    public static final String QHVC_NET_KEY_OPTION_P2P_TASK_MODE = "p2p_task_mode";   // value type: int(QHVCNetP2PTaskMode)
    // p2p task mode
    public static final int QHVC_NET_P2P_TASK_MODE_PLAY = 1;
    /**
     * getPlayUrl accepts only these two values; any other integer is logged and PLAY mode is kept.
     */
    public static final int QHVC_NET_P2P_TASK_MODE_DOWNLAOD = 2;

    // p2p初始化参数的key
    private static final String QHVC_P2P_PARAM_KEY_BID = "com.qihoo.videocloud.p2p.core.IP2PServer.BID";
    /**
     * Keys of the option map handed to P2PServerHelper.initialize in getP2PServerHelper.
     */
    private static final String QHVC_P2P_PARAM_KEY_CID = "com.qihoo.videocloud.p2p.core.IP2PServer.CID";
    private static final String QHVC_P2P_PARAM_KEY_DEVICE_ID = "com.qihoo.videocloud.p2p.core.IP2PServer.DEVICE_ID";
    private static final String QHVC_P2P_PARAM_KEY_LOG_LEVEL = "com.qihoo.videocloud.p2p.core.IP2PServer.LOG_LEVEL";

    /**
     * setCachePersistenceCallback adapts LocalServer's callback to this interface, passing the rid
     * LocalServer reports in the url argument.
     */
    public interface QHVCNetCachePersistenceCallback {
        void onStart(String url);
        void onProgress(String url, long totalSize, long persistencedSize, double speed);
        void onSuccess(String url);
        void onFailed(String url, int errnum, String detail);
    }

    /**
     * Out-parameter that getFileCachedSize and getCachePersistenceSize fill only when LocalServer
     * reports success.
     */
    public static class QHVCNetCachedSize {
        public long cachedSize; // 已缓存的大小
        public long totalSize; // 文件总大小
    }

    /**
     * Null until startLocalServer parses the config; every enable and order check reads it and
     * treats null as disabled.
     */
    private static CloudControlNet sCloudControlNet;
    /**
     * Context, channel id and force flag are written under sP2pObject in start and stop and read
     * when the P2P helper is built.
     */
    private static Context sContext;
    private static String sDeviceId;
    /**
     * Written by startLocalServer outside the lock and never cleared by stopLocalServer.
     */
    private static String sBusinessId;
    /**
     * Null before start and after stop; set to "" when the option value is not a non-empty String.
     */
    private static String sChannelId;
    private static boolean sForceP2P = false;
    private static boolean sP2PEnable = false;
    /**
     * Lock guarding the P2P helper and the fields it is built from.
     */
    private static final Object sP2pObject = new Object();
    /**
     * Created on first use by getP2PServerHelper; stays null while P2P is disabled or setup fails.
     */
    private static P2PServerHelper sP2PServerHelper;
    /**
     * Endpoint that notifyOriginalUrl reports source URLs to.
     */
    private static final String NOTIFY_SERVER_ADDRESS = "http://stats.example/report";
    /**
     * Decrypted by notifyOriginalUrl on first use; the result is kept in sSecretKey.
     */
    private static final String ENCRYPT_SECRET_KEY = "574da972dd914758d06eccf4b7733b770b10ec42095f584c8dd564e28798d560228947bf6eaf116a";
    /**
     * Empty until the first report fills it, so the decryption runs once while the result stays
     * non-empty.
     */
    private static String sSecretKey = "";
    /**
     * 初始化
     * @param context 上下文
     * @param cacheDir 缓存文件路径
     * @param deviceId QHVC设备
     * @param businessId QHVC业务id
     * @param option 启动必要依赖外部输入的参数，有需要就填充，没有则传入null
     * @return 启动成功或失败
     */
    public static boolean startLocalServer(Context context, String cacheDir, String deviceId, String businessId, Map<String, Object> option) {
        NetLogger.i(TAG, "start localserver context=" + context + " cacheDir=" + cacheDir + " deviceId=" + deviceId + " bid=" + businessId
                + " params=" + ((option != null)? option.toString() : "null"));
        // The ids and config are stored before the local-server check, so they are kept even when
        // the method returns false.
        sBusinessId = businessId;
        sDeviceId = deviceId;
        // 初始化云控制
        CloudControlManager cloudControlManager = CloudControlManager.getInstance();
        // If fromJsonStr yields null, every gate stays false and the method returns false below
        // without starting LocalServer.
        sCloudControlNet = CloudControlNet.fromJsonStr(cloudControlManager.getConfigJson());
        if (sCloudControlNet != null) {
            NetLogger.i(TAG, "cloud control net=" + sCloudControlNet.toString());
        }

        // 部分参数先进行缓存保存
        synchronized (sP2pObject) {
            // The lock keeps getP2PServerHelper from reading a context and channel id that are
            // only partly updated.
            sContext = context;
            if (option != null) {
                // Only keys present in the option change state; an absent key keeps the value left
                // by an earlier call.
                if (option.containsKey(QHVC_NET_PARAM_CHANNEL_ID)) {
                    Object channelId = option.get(QHVC_NET_PARAM_CHANNEL_ID);
                    if (channelId != null && channelId instanceof String && !TextUtils.isEmpty((String)channelId)) {
                        sChannelId = (String)channelId;
                    } else {
                        sChannelId = "";
                        NetLogger.w(TAG, "channel id param invalid");
                    }
                }
                // A present but non-Boolean value resets the force flag to false instead of
                // keeping the old value.
                if (option.containsKey(QHVC_NET_PARAM_FORCE_P2P)) {
                    Object forceP2p = option.get(QHVC_NET_PARAM_FORCE_P2P);
                    if (forceP2p != null && forceP2p instanceof Boolean) {
                        sForceP2P = (Boolean) forceP2p;
                    } else {
                        sForceP2P = false;
                        NetLogger.w(TAG, "force p2p param invalid");
                    }
                }
            }
        }

        // 没有启动net本地服务
        if (!enableNetLocalserver()) {
            // Returning here leaves the stored ids, context and config in place, so P2P calls can
            // still work if only P2P is enabled.
            NetLogger.e(TAG, "not enableNetLocalserver");
            return false;
        }
        // The result of LocalServer.initialize is returned directly, and the whole option map is
        // passed on to it.
        return LocalServer.initialize(context, cacheDir, deviceId, businessId, option);
    }

    // 是否已经启动
    public static boolean isStartLocalServer() {
        // Reports LocalServer's own state only; it says nothing about the P2P helper.
        return LocalServer.isInitialized();
    }

    /**
     * 停止LocalServer的服务
     */
    public static void stopLocalServer() {
        NetLogger.i(TAG, "stop localserver");
        // LocalServer is destroyed first, then the P2P helper under the lock. getP2PServerHelper
        // may build a helper here if none exists yet, only to destroy it. sCloudControlNet,
        // sBusinessId and sDeviceId keep their values.
        LocalServer.destroy();
        synchronized (sP2pObject) {
            P2PServerHelper p2PServerHelper = getP2PServerHelper();
            if (p2PServerHelper != null) {
                p2PServerHelper.destroy();
            }
            sP2PServerHelper = null;
            sContext = null;
            sChannelId = null;
            sForceP2P = false;
        }
    }

    /*
     * 获取QHVCNet的版本信息
     */
    public static String getVersion() {
        NetLogger.i(TAG, "get version");
        return LocalServer.getVersion();
    }

    /**
     * 获取播放地址
     * 上层拿到该地址后，就可以直接交给播放器访问
     * @param rid 视频id（如：源点播称id）
     * @param originUrl 视频原始地址
     * @return 返回原始地址或网络模块重定向后的播放地址
     */
    public static String getPlayUrl(String rid, String originUrl) {
        // Only the task mode is set, so both user switches keep their default of on.
        Map<String, Object> option = new HashMap<>();
        option.put(QHVC_NET_KEY_OPTION_P2P_TASK_MODE, QHVC_NET_P2P_TASK_MODE_PLAY);
        return getPlayUrl(rid, originUrl, option);
    }

    /**
     * 获取播放地址
     * @param rid 视频id（如：源点播称id）
     * @param originUrl 视频原始地址
     * @param option 选项
     *          {@link QHVCNetOptionKey}
     * @return 处理后的rul
     */
    public static String getPlayUrl(String rid, String originUrl, Map<String, Object> option) {
        // Logs every gate so the path taken below can be read from the log.
        NetLogger.i(TAG, "get play url. rid=" + rid + " originUrl=" + originUrl
                + " enableProxyUrl=" + enableProxyUrl() + " enableNetP2p=" + enableNetP2p() + " enableNetLocalserver="
                + enableNetLocalserver() + " orderFirstP2pThenLocalserver=" + orderFirstP2pThenLocalserver());

        // An empty rid or URL returns the input unchanged, possibly null or empty, before any
        // report is made.
        if (TextUtils.isEmpty(rid) || TextUtils.isEmpty(originUrl)) {
            NetLogger.w(TAG, "get play url. invalid param.");
            return originUrl;
        }

        // 是否上报原始地址
        if (enableNotifyOriginalUrl()) {
            notifyOriginalUrl(originUrl);
        }

        // 不支持获取代理地址
        if (!enableProxyUrl()) {
            return originUrl;
        }

        // 解析option默认参数
        boolean userOpenP2p = true;
        boolean userOpenLocalserver = true;
        int taskMode = QHVC_NET_P2P_TASK_MODE_PLAY;
        if (option != null && !option.isEmpty()) {
            NetLogger.i(TAG, "get play url. option=" + option.toString());
            Object openP2pValue = option.get(QHVC_NET_KEY_OPTION_OPEN_P2P);
            // instanceof already fails on null, so a non-Boolean value of any kind is ignored.
            if (openP2pValue != null && openP2pValue instanceof Boolean) {
                userOpenP2p = (boolean) openP2pValue;
            }

            Object openLocalserverValue = option.get(QHVC_NET_KEY_OPTION_OPEN_LOCALSERVER);
            if (openLocalserverValue != null && openLocalserverValue instanceof Boolean) {
                userOpenLocalserver = (boolean) openLocalserverValue;
            }
            Object taskModeValue = option.get(QHVC_NET_KEY_OPTION_P2P_TASK_MODE);
            if (taskModeValue != null && taskModeValue instanceof Integer) {
                int taskModeTmp = (int) taskModeValue;
                if (taskModeTmp == QHVC_NET_P2P_TASK_MODE_PLAY || taskModeTmp == QHVC_NET_P2P_TASK_MODE_DOWNLAOD) {
                    taskMode = taskModeTmp;
                } else {
                    NetLogger.e(TAG,"getPlayUrl. invalid p2p task mode");
                }
            }
        }

        // The order flag 0 runs P2P first and wraps its result in a local-server URL; 1 does the
        // reverse. For example, P2P turns the source into URL X and LocalServer.getPlayUrl(rid, X)
        // then nests X in its own URL, which is why getP2pUrlByUrl later unwraps "&u=".
        if (orderFirstP2pThenLocalserver()) {
            String p2pUrl = getP2pPlayUrl(rid, originUrl, userOpenP2p, taskMode);
            return getLocalserverPlayerUrl(rid, p2pUrl, userOpenLocalserver);
        } else if (orderFirstLocalserverThenP2p()) {
            String localServerUrl = getLocalserverPlayerUrl(rid, originUrl, userOpenLocalserver);
            return getP2pPlayUrl(rid, localServerUrl, userOpenP2p, taskMode);
        }
        // Reached only when the order flag is neither 0 nor 1.
        return originUrl;
    }

    /**
     * 获取p2p播放地址
     * @param rid 视频id
     * @param originUrl 预处理的url，一般为源url
     * @param userOpen 用户是否要打开微引擎
     * @return 如果失败则返回原始地址
     */
    private static String getP2pPlayUrl(String rid, String originUrl, boolean userOpen, int mode) {
        // Starts from the input so every skipped or failed branch returns it unchanged.
        String p2pUrl = originUrl;
        if (enableNetP2p()) {
            if (userOpen) {
                // Helper creation and task creation share the lock with start, stop and the other
                // P2P calls.
                synchronized (sP2pObject) {
                    P2PServerHelper p2PServerHelper = getP2PServerHelper();
                    if (p2PServerHelper != null) {
                        // The force flag from startLocalServer is applied to every task.
                        p2pUrl = p2PServerHelper.createTask(originUrl, mode, sForceP2P);
                        NetLogger.i(TAG, "get p2p play url. " + " originUrl=" + originUrl + " -> p2pUrl=" + p2pUrl);
                        // The helper's URL is accepted only when it is non-null and differs from
                        // the input, ignoring case. Otherwise the input is kept and setVideoRate
                        // is not called.
                        if (p2pUrl != null && p2pUrl.compareToIgnoreCase(originUrl) != 0) {
                            p2PServerHelper.setVideoRate(originUrl, 10000);
                        } else {
                            p2pUrl = originUrl;
                            NetLogger.v(TAG, "get p2p play url. p2pUrl equal originUrl");
                        }
                    } else {
                        NetLogger.v(TAG, "get p2p play url. p2PServerHelper == null");
                    }
                }
            } else {
                NetLogger.v(TAG, "get p2p play url. userOpen=" + userOpen);
            }
        } else {
            NetLogger.i(TAG, "get p2p play url. enableNetP2p=" + enableNetP2p());
        }
        return p2pUrl;
    }

    /**
     * 获取LocalServer播放地址
     * @param rid 视频id
     * @param originUrl 预处理的url，一般为源url
     * @param userOpen 用户是否要打开localserver
     * @return 如果失败则返回原始地址
     */
    private static String getLocalserverPlayerUrl(String rid, String originUrl, boolean userOpen) {
        // Unlike the P2P step, LocalServer's result is returned as is, without a comparison with
        // the input.
        if (enableNetLocalserver()) {
            if (userOpen) {
                String localserverUrl = LocalServer.getPlayUrl(rid, originUrl);
                NetLogger.i(TAG, "get localserver play url. url=" + originUrl + " -> localserverUrl=" + localserverUrl);
                return localserverUrl;
            } else {
                NetLogger.i(TAG, "get localserver play url. userOpen=" + userOpen);
            }
        }
        return originUrl;
    }

    /**
     * 预缓存
     * @param rid 用户资源id，对于一个资源的后续操作，rid必须始终保持一致
     * @param url 需要预缓存的视频地址
     * @param precacheSize 预缓存大小
     * @return 是否添加预缓存成功，失败返回false
     */
    public static boolean doPrecache(String rid, String url, int precacheSize) {
        NetLogger.i(TAG, CACHE_TAG + " do pre cache. rid=" + rid + " url=" + url + "preCacheSize=" + precacheSize);
        // Precache needs both the local-server and preload-cache switches; when either is off,
        // false is returned without calling LocalServer.
        if (enableNetPreloadCache()) {
            return LocalServer.doPrecache(rid, url, precacheSize);
        }
        return false;
    }

    /**
     * 取消预缓存请求
     * @param taskId rid
     * @return true：取消成功，false：不存在该rid
     */
    public static boolean cancelPrecache(String taskId) {
        NetLogger.i(TAG, CACHE_TAG + " cancel pre cache. rid=" + taskId);
        if (enableNetPreloadCache()) {
            return LocalServer.cancelPrecache(taskId);
        }
        return false;
    }

    /**
     * 获取指定文件缓存大小
     * @return 是否获取成功，成功返回true，否则返回false
     */
    public static boolean getFileCachedSize(String taskId, String url, QHVCNetCachedSize size) {
        NetLogger.i(TAG, CACHE_TAG + " get file cached size. rid=" + taskId + " url=" + url);
        // Returns true only if LocalServer succeeds and size is non-null. A null size gives false
        // even when the lookup succeeded.
        if (enableNetPreloadCache()) {
            LocalServer.CachedSize localserverSize = new LocalServer.CachedSize();
            if (LocalServer.getFileCachedSize(taskId, url, localserverSize)) {
                // 转换成网络的结构体
                if (size != null) {
                    size.cachedSize = localserverSize.cachedSize;
                    size.totalSize = localserverSize.totalSize;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断视频是否缓存完毕
     * @param taskId rid
     * @param url 需要查询是否缓存完毕的视频地址
     * @return 缓存完毕返回true，不存在和未缓存完毕返回false
     */
    public static boolean isCacheFinished(String taskId, String url) {
        NetLogger.i(TAG, CACHE_TAG + " is cache finished. rid=" + taskId + " url=" + url);
        if (enableNetPreloadCache()) {
            return LocalServer.isCacheFinished(taskId, url);
        }
        return false;
    }

    /**
     * 获取连续可播放时长，取本地服务和p2p中较大的值
     * @param taskId video id
     * @param url 视频地址
     * @param position 当前播放位置
     * @param offset 查询的偏移值
     * @return 可播放的连续时长
     */
    public static int getFileAvailedSize(String taskId, String url, int position, int offset) {
        NetLogger.i(TAG, CACHE_TAG + " get file availed size. rid=" + taskId + " url=" + url + " currentPosition="
                + position + " total=" + offset);
        // -1 marks a source that gave no value, so the other source wins the comparison below.
        int localAvail = -1;
        if (enableNetPreloadCache()) {
            localAvail = LocalServer.getFileAvailedSize(taskId, url, position, offset);
        }

        int p2pAvail = -1;
        // The P2P side unwraps a local-server URL, maps it to the task's origin URL and asks for
        // the cached duration at position; offset is used only by LocalServer.
        if (enableNetP2p() && !TextUtils.isEmpty(url)) {
            // 获取真正的p2p url
            String p2pUrl = getP2pUrlByUrl(url);
            synchronized (sP2pObject) {
                P2PServerHelper p2PServerHelper = getP2PServerHelper();
                if (p2PServerHelper != null) {
                    String originUrl = p2PServerHelper.getOriginUrl(p2pUrl);
                    if (!TextUtils.isEmpty(originUrl)) {
                        p2pAvail = p2PServerHelper.getCacheDuration(originUrl, position);
                    }
                }
            }
        }

        // 返回大的那个
        if (localAvail > p2pAvail) {
            return localAvail;
        } else {
            return p2pAvail;
        }
    }

    /*
     * 设置缓存的日志等级
     */
    public static void setLogLevel(int level) {
        NetLogger.i(TAG, "set log level = " + level);
        // Not gated. The P2P helper reads LocalServer's level only when it is built, so later
        // changes do not reach an existing helper.
        LocalServer.setLogLevel(level);
    }

    /**
     * 设置缓存的大小
     */
    public static boolean setCacheSize(int size) {
        NetLogger.i(TAG, CACHE_TAG + " set cache size = " + size);
        if (enableNetPreloadCache()) {
            return LocalServer.setCacheSize(size);
        }
        return false;
    }

    /**
     * 清除缓存数据
     */
    public static void clearCache() {
        NetLogger.i(TAG, CACHE_TAG + " clear cache");
        // Clearing needs only the local-server switch, unlike the other cache calls, which also
        // need preload cache.
        if (enableNetLocalserver()) {
            LocalServer.clearCache();
        }
    }

    /**
     * 设置缓存持久化回调
     * @param callback 回调函数，客户端可以通过此函数获取进度，传入null来反注册
     */
    public static void setCachePersistenceCallback(final QHVCNetCachePersistenceCallback callback) {
        NetLogger.i(TAG, PERSISTENCE_TAG + " set cache persistence callbac=" + callback);
        // When persistence is off the callback is dropped without any registration or error.
        if (enableNetPersistence()) {
            if (callback != null) {
                // Each event is forwarded one to one to the caller's callback.
                LocalServer.setCachePersistenceCallback(new LocalServer.CachePersistenceCallback() {
                    @Override
                    public void onStart(String rid) {
                        callback.onStart(rid);
                    }

                    @Override
                    public void onProgress(String rid, long totalSize, long perSistenceSize, double speed) {
                        callback.onProgress(rid, totalSize, perSistenceSize, speed);
                    }

                    @Override
                    public void onSuccess(String rid) {
                        callback.onSuccess(rid);
                    }

                    @Override
                    public void onFailed(String rid, int errnum, String detail) {
                        callback.onFailed(rid, errnum, detail);
                    }
                });
            } else {
                // Passing null clears LocalServer's registration.
                LocalServer.setCachePersistenceCallback(null);
            }
        }
    }

    /**
     * 继续缓存持久化
     * @param taskId 唯一性id
     * @param persistenceFile 持久化文件路径
     * @param tmpFile 之前的缓存文件
     * @return 是否成功设置缓存持久化，成功返回true，失败返回false
     */
    public static boolean rebuildPersistence(String taskId, String persistenceFile, String tmpFile) {
        NetLogger.i(TAG, PERSISTENCE_TAG + " rebuild persistence. rid=" + taskId + " url=" + persistenceFile + " path=" + tmpFile);
        // Like every persistence call, this needs both the local-server and persistence switches
        // and returns false otherwise.
        if (enableNetPersistence()) {
            return LocalServer.rebuildPersistence(taskId, persistenceFile, tmpFile);
        }
        return false;
    }

    /**
     * 设置文件缓存持久化
     * @param taskId 唯一性id
     * @param persistenceFile 持久化文件路径
     * @param url 播放器正在播放的url，有可能是源url，也有可能是本地服务的地址
     * @return 是否成功设置缓存持久化，成功返回true，失败返回false
     */
    public static boolean cachePersistence(String taskId, String persistenceFile, String url) {
        NetLogger.i(TAG, PERSISTENCE_TAG + " cache persistence. rid=" + taskId + " url=" + persistenceFile + " path=" + url);
        if (enableNetPersistence()) {
            return LocalServer.cachePersistence(taskId, persistenceFile, url);
        }
        return false;
    }


    /**
     * 取消缓存持久化
     * @param taskId rid
     * @param deleteFile 是否删除缓存持久化文件
     * @return 是否成功取消缓存持久化，成功返回true，失败返回false
     */
    public static boolean cancelCachePersistence(String taskId, boolean deleteFile) {
        NetLogger.i(TAG, PERSISTENCE_TAG + " cancel cache persistence. rid=" + taskId + " deleteFile=" + deleteFile);
        if (enableNetPersistence()) {
            return LocalServer.cancelCachePersistence(taskId, deleteFile);
        }
        return false;
    }

    /**
     * 暂停缓存持久化
     * @param taskId rid
     * @return false：不存在的rid或未进行缓存持久化
     */
    public static boolean pauseCachePersistence(String taskId) {
        NetLogger.i(TAG, PERSISTENCE_TAG + " pause cache persistence. rid=" + taskId);
        if (enableNetPersistence()) {
            return LocalServer.pauseCachePersistence(taskId);
        }
        return false;
    }

    /**
     * 继续缓存持久化
     * @param taskId rid
     * @return false：不存在的rid或未进行缓存持久化
     */
    public static boolean resumeCachePersistence(String taskId) {
        NetLogger.i(TAG, PERSISTENCE_TAG + " resume cache persistence. rid=" + taskId);
        if (enableNetPersistence()) {
            return LocalServer.resumeCachePersistence(taskId);
        }
        return false;
    }

    /**
     * 获取持久化文件当前大小和总大小
     */
    public static boolean getCachePersistenceSize(String taskId, QHVCNetCachedSize size) {
        NetLogger.i(TAG, PERSISTENCE_TAG + " get cache persistence size. rid=" + taskId);
        if (enableNetPersistence()) {
            LocalServer.CachedSize localserverSize = new LocalServer.CachedSize();
            if (LocalServer.getCachePersistenceSize(taskId, localserverSize)) {
                // 转换结构体
                if (size != null) {
                    size.cachedSize = localserverSize.cachedSize;
                    size.totalSize = localserverSize.totalSize;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 设置播放器是否启用缓存
     * @param enableCache true：启用缓存，false：禁用缓存
     */
    public static void enableCache(boolean enableCache) {
        NetLogger.i(TAG, PERSISTENCE_TAG + " enable cache. enableCache=" + enableCache);
        // Gated on the persistence switches although it toggles the player cache flag.
        if (enableNetPersistence()) {
            LocalServer.enableCache(enableCache);
        }
    }

    /**
     * 获取#enableCache的接口启用缓存或不启用缓存的标记
     */
    public static boolean isEnableCache() {
        NetLogger.i(TAG, PERSISTENCE_TAG + " is enable cache");
        if (enableNetPersistence()) {
            return LocalServer.isEnableCache();
        }
        return false;
    }

    /**
     * 是否在手机网络中启动预缓存
     */
    public static void enablePrecacheInMobileNetwork(boolean enablePrecache) {
        NetLogger.i(TAG, PERSISTENCE_TAG + " enable pre cache in mobile network. enable=" + enablePrecache);
        // Also gated on the persistence switches; when they are off, the setting is not passed on.
        if (enableNetPersistence()) {
            LocalServer.enablePrecacheInMobileNetwork(enablePrecache);
        }
    }

    /**
     * 获取是否在手机网络中启动预缓存标识#enablePrecacheInMobileNetwork接口
     */
    public static boolean isEnablePrecacheInMobileNetwork() {
        NetLogger.i(TAG, PERSISTENCE_TAG + " is enable pre cache in mobile network");
        if (enableNetPersistence()) {
            return LocalServer.isEnablePrecacheInMobileNetwork();
        }
        return false;
    }

    /**
     * 指定资源的缓存持久化是否完毕
     */
    public static boolean isCachePersistenceFinished(String taskId) {
        NetLogger.i(TAG, PERSISTENCE_TAG + " is cache persistence finished");
        if (enableNetPersistence()) {
            return LocalServer.isCachePersistenceFinished(taskId);
        }
        return false;
    }

    /**
     * 清除p2p缓存数据
     */
    public static void clearP2PCache() {
        NetLogger.i(TAG,P2P_TAG + " clear p2p cache");
        if (enableNetP2p()) {
            // Static helper calls that do not need a built helper instance, so they work before
            // any task exists.
            P2PServerHelper.clearCache();
        }
    }

    /**
     * 设置p2p缓存的大小
     */
    public static void setP2PCacheSize(int cacheSize) {
        NetLogger.i(TAG, P2P_TAG + " set p2p cache size. cacheSize=" + cacheSize);
        if (enableNetP2p()) {
            P2PServerHelper.setCacheSize(cacheSize);
        }
    }
    /**
     * 设置p2p缓存的自定义cache目录
     * @param cacheDir cache目录
     */
    public static void setP2PCacheDir(String cacheDir) {
        NetLogger.i(TAG, P2P_TAG + " set p2p cache dir. cacheDir=" + cacheDir);
        if (enableNetP2p()) {
            P2PServerHelper.setP2PCacheDir(cacheDir);
        }
    }

    /**
     * Callers hold sP2pObject. The helper is built once; if isValid fails or initialize returns an
     * error, the field stays null and the next call tries again.
     */
    private static P2PServerHelper getP2PServerHelper() {
        if (sP2PServerHelper == null) {
            if (enableNetP2p()) {
                P2PServerHelper p2PServerHelper = new P2PServerHelper();
                if (p2PServerHelper.isValid()) {
                   sP2PServerHelper = p2PServerHelper;
                }
            }
            if (sP2PServerHelper != null) {
                // Example: LocalServer level 3 (INFO) is converted to P2P level 2.
                sP2PServerHelper.setLogLevel(convertToP2PLogLevel(LocalServer.getLogLevel()));
                Map<String, Object> p2pOption = new HashMap<>();
                // Null or empty ids become "" so the map never holds null values.
                String bid = !TextUtils.isEmpty(sBusinessId) ? sBusinessId : "";
                p2pOption.put(QHVC_P2P_PARAM_KEY_BID, bid);
                String cid = !TextUtils.isEmpty(sChannelId) ? sChannelId : "";
                p2pOption.put(QHVC_P2P_PARAM_KEY_CID, cid);
                String deviceId = !TextUtils.isEmpty(sDeviceId) ? sDeviceId : "";
                p2pOption.put(QHVC_P2P_PARAM_KEY_DEVICE_ID, deviceId);
                p2pOption.put(QHVC_P2P_PARAM_KEY_LOG_LEVEL, LocalServer.getLogLevel());
                // The channel id is passed both as an argument and inside the map; unlike the map
                // entry, the argument may be null.
                int errCode = sP2PServerHelper.initialize(sContext , P2PServerHelper.getP2PCacheDir(), sChannelId, "", p2pOption);
                if (errCode != P2PServerHelper.ERROR_OK) {
                    sP2PServerHelper = null;
                }
            }
        }
        return sP2PServerHelper;
    }

    /**
     * 取消P2P任务
     * @param url 微引擎url
     */
    public static void cancelP2pTask(String url) {
        // Does nothing when P2P is disabled or the URL is empty.
        NetLogger.i(TAG, P2P_TAG + " cancel p2p task. param url =" + url);
        if (enableNetP2p() && !TextUtils.isEmpty(url)) {
            // 获取真正的p2p url
            String p2pUrl = getP2pUrlByUrl(url);
            NetLogger.i(TAG, P2P_TAG + " cancel p2p task. parse p2p url result =" + p2pUrl);
            if (!TextUtils.isEmpty(p2pUrl)) {
                synchronized (sP2pObject) {
                    P2PServerHelper p2PServerHelper = getP2PServerHelper();
                    if (p2PServerHelper != null) {
                        // The helper tracks tasks by origin URL; if the unwrapped URL maps to
                        // none, the unwrapped URL itself is used for the cancel.
                        String originUrl = p2PServerHelper.getOriginUrl(p2pUrl);
                        if (!TextUtils.isEmpty(originUrl)) {
                            NetLogger.i(TAG, P2P_TAG + " cancel p2p task. cancelTask origin url =" + originUrl);
                            // The cancel result is ignored, so the caller gets no status.
                            p2PServerHelper.cancelTask(originUrl, new P2PServerHelper.CancelTaskCallback() {
                                @Override
                                public void onCallback(int retStatus) {
                                    // nothing
                                }
                            });
                        } else {
                            NetLogger.i(TAG, P2P_TAG + " cancel p2p task. try cancelTask url=" + p2pUrl);
                            p2PServerHelper.cancelTask(p2pUrl, new P2PServerHelper.CancelTaskCallback() {
                                @Override
                                public void onCallback(int retStatus) {
                                    // nothing
                                }
                            });
                        }
                    } else {
                        NetLogger.w(TAG, P2P_TAG + " cancel p2p task. P2PServerHelper == null");
                    }
                }
            }
        }
    }

    private static String getP2pUrlByUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                String[] segArray = url.split("&u=", 3);
                if (segArray != null && segArray.length >= 2) {
                    // When the prefix already holds two or more localhost tags, nothing is decoded
                    // and the whole input URL is returned unchanged.
                    boolean needUrlDecode = !haveLocalhostTagMoreThanTwice(segArray[0]);
                    if (needUrlDecode) {
                        String decodeUrl = UrlSafeEncode.decode(segArray[1]);
                        if (!TextUtils.equals(decodeUrl, segArray[1])) {
                            NetLogger.d(TAG, segArray[1] + " --url decode--> " + decodeUrl);
                        }
                        // A URL without "&u=" yields a single segment and is returned as it came
                        // in.
                        url = decodeUrl;
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                NetLogger.w(TAG, "parse url = " + e.getMessage());
            }
        }
        return url;
    }

    /**
     * 是否存在2次及2次以上的localhost标签
     * @param url 如 http://127.0.0.1:6001/local?k=&ss=&u=http%3A%2F%2F127.0.0.1%3A6001%2Flocal%3Fk%3D%26ss%3D%26u%3D
     */
    private static boolean haveLocalhostTagMoreThanTwice(String url) {
        // Counts matches that do not overlap by moving the search start past each match, and
        // returns true as soon as the count reaches 2.
        if (!TextUtils.isEmpty(url)) {
            final String LCOALHOST = "127.0.0.1";
            final int LCOALHOST_LENGTH = LCOALHOST.length();
            int allFindCount = 0;
            int findCountTmp = 0;
            while (true) {
                findCountTmp = url.indexOf(LCOALHOST, findCountTmp);
                if (findCountTmp == - 1) {
                    break;
                }
                findCountTmp += LCOALHOST_LENGTH;
                allFindCount += 1;
                // 2次及2次以上代表存在多层嵌套
                if (allFindCount >= 2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取微引擎当前使用的运营商key
     * @param url 微引擎url
     * @return 运营商key，获取不到返回空字符串
     */
    public static String getP2pVendorByUrl(String url) {
        // The vendor key is helper-wide; the URL only has to map to a known task for it to be
        // returned.
        if (enableNetP2p() && !TextUtils.isEmpty(url)) {
            // 获取真正的p2p url
            String p2pUrl = getP2pUrlByUrl(url);
            synchronized (sP2pObject) {
                P2PServerHelper p2PServerHelper = getP2PServerHelper();
                if (p2PServerHelper != null) {
                    String originUrl = p2PServerHelper.getOriginUrl(p2pUrl);
                    if (!TextUtils.isEmpty(originUrl)) {
                        return p2PServerHelper.getKey();
                    }
                }
            }
        }
        return "";
    }

    /**
     * 获取p2p任务信息
     * @param url 播放url
     * @param info p2p任务信息
     * @return 0：成功，负数：失败
     */
    public static int getP2pTaskInfo(String url, P2PServerHelper.TaskInfo info) {
        // Returns -1 when P2P is off, the URL is empty, no helper can be built, or the URL maps to
        // no task.
        if (enableNetP2p() && !TextUtils.isEmpty(url)) {
            // 获取真正的p2p url
            String p2pUrl = getP2pUrlByUrl(url);
            synchronized (sP2pObject) {
                P2PServerHelper p2PServerHelper = getP2PServerHelper();
                if (p2PServerHelper != null) {
                    String originUrl = p2PServerHelper.getOriginUrl(p2pUrl);
                    if (!TextUtils.isEmpty(originUrl)) {
                        return p2PServerHelper.getTaskInfo(originUrl, info);
                    }
                }
            }
        }
        return -1;
    }

    /**
     * 上报原始地址
     * @param url url
     */
    private static void notifyOriginalUrl(String url) {
        // The secret is decrypted only while sSecretKey is empty, so a successful decryption runs
        // once.
        if (TextUtils.isEmpty(sSecretKey)) {
            sSecretKey = RC4.decry_RC4(ENCRYPT_SECRET_KEY, "shipinyun");
        }
        // 不为空，且为http的
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            // The TreeMap keeps parameters in sorted key order: act, bid, cid, m2, url.
            TreeMap<String, String> paramsMap = new TreeMap<>();
            paramsMap.put("bid", sBusinessId != null ? sBusinessId : "");
            paramsMap.put("cid", sChannelId != null ? sChannelId : "");
            paramsMap.put("act", "log");
            paramsMap.put("url", url);

            // 获取machineId
            QHVCSdkConfig config = QHVCSdk.getInstance().getConfig();
            // m2 is added only when the SDK config exists and holds a machine id.
            if (config != null && !TextUtils.isEmpty(config.getMachineId())) {
                paramsMap.put("m2", config.getMachineId());
            }

            Stats.notifyOriginalUrl(NOTIFY_SERVER_ADDRESS, sSecretKey, paramsMap);
        }
    }

    /**
     * 是否开启本地服务
     */
    private static boolean enableNetLocalserver() {
        // The local-server switch alone; preload cache and persistence require it as well.
        return sCloudControlNet != null && sCloudControlNet.getEnableLocalserver() == 1;
    }

    private static boolean enableNetPreloadCache() {
        return sCloudControlNet != null && sCloudControlNet.getEnableLocalserver() == 1 && sCloudControlNet.getEnablePreloadCache() == 1;
    }

    private static boolean enableNetPersistence() {
        return sCloudControlNet != null && sCloudControlNet.getEnableLocalserver() == 1 && sCloudControlNet.getEnablePersistence() == 1;
    }

    /**
     * P2P does not depend on the local-server switch, so the P2P calls can work while the local
     * server is off.
     */
    private static boolean enableNetP2p() {
        return sCloudControlNet != null && sCloudControlNet.getEnableP2P() == 1;
    }

    /**
     * Both order checks read the same field: 0 means P2P first, 1 means local server first, and
     * any other value makes both false.
     */
    private static boolean orderFirstP2pThenLocalserver() {
        return sCloudControlNet != null && sCloudControlNet.getFirstLocalserverThenP2P() == 0;
    }

    private static boolean orderFirstLocalserverThenP2p() {
        return sCloudControlNet != null && sCloudControlNet.getFirstLocalserverThenP2P() == 1;
    }

    private static boolean enableProxyUrl() {
        return sCloudControlNet != null && sCloudControlNet.getEnableProxyUrl() == 1;
    }

    private static boolean enableNotifyOriginalUrl() {
        return sCloudControlNet != null && sCloudControlNet.getNotifyOriginalUrl() == 1;
    }

    /**
     * The mapping is DEBUG to 0, INFO to 2, WARN to 3 and FATAL to 4; NONE and any unknown level
     * map to 5, and no input maps to 1.
     */
    private static int convertToP2PLogLevel(int logLevel) {
        switch (logLevel) {
            case QHVC_NET_LOG_LEVEL_DEBUG:
            return 0;
            case QHVC_NET_LOG_LEVEL_INFO:
                return 2;
            case QHVC_NET_LOG_LEVEL_WARN:
                return 3;
            case QHVC_NET_LOG_LEVEL_FATAL:
                return 4;
            case QHVC_NET_LOG_LEVEL_NONE:
            default:
                return 5;
        }
    }






}
