/*
 * Wraps a native library, loaded when the class is first initialised, behind static Java methods
 * for device sessions: sessions keyed by a session id, record playback control, signalling data,
 * secret-key updates and network settings. init must succeed first: it hands an EventCallback to
 * native code and sets a flag. Almost every other wrapper then checks that flag together with
 * LocalServer's own state, and returns false, null or nothing when either is off. Each wrapper
 * logs its call, and many reject empty ids or negative numbers before calling native code.
 * Wrappers of native calls that return an int status turn any non-zero status into false.
 */
package com.qihoo.videocloud.godsees;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.videocloud.utils.NetLogger;

import java.util.Arrays;
import java.util.Map;

import net.qihoo.videocloud.LocalServer;

public class GodSees {

    /**
     * Status code that every wrapper of an int-returning native call treats as success; any other
     * value is logged as an error and reported as false.
     */
    private static final int NVDERR_SUCCESS = 0;
    private static final double PLAY_SPEED_MIN = 0.1, PLAY_SPEED_MAX = 4.0;

    private static final String TAG = "GodSees";
    /**
     * Set only by a successful init and cleared by destory; it is read and written only inside
     * synchronized static methods, so all of them share the class lock.
     */
    private static boolean sInit = false;
    private static int sDisableP2p;

    static {
        // Runs once, when the class is initialised, so the native methods are bound before any
        // wrapper can call them.
        loadLibrary(null);
    }

    /**
     * Tries the SDK's own loader, looked up by reflection, first; if that class or call is missing
     * or throws, it falls back to System.loadLibrary. Failures on both paths are only logged,
     * never rethrown, so class initialisation itself does not fail. The context argument is not
     * used.
     */
    private static void loadLibrary(Context context) {
        try {
            Class<?> sdkEntryClazz = Class.forName("com.qihoo.livecloud.tools.LocalSoLoadManager");
            sdkEntryClazz.getMethod("loadLibrary", String.class).invoke(null, "localserver");
        } catch (Throwable e) {
            NetLogger.i(TAG, "loadLibrary localserver failed by relinker, e=" + e.getMessage());
            try {
                System.loadLibrary("localserver");
            } catch (Throwable throwable) {
                NetLogger.i(TAG, "loadLibrary localserver failed, e=" + throwable.getMessage());
            }
        }
    }

    /**
     * Implemented by the caller and handed to native code through init; every method receives the
     * session id of the session it concerns.
     */
    public interface EventCallback {
        void onError(String sid, int errCode);

        void onVerifyToken(String sid, int errCode);

        void onSignallingSendData(String sid, String msg);

        void onVideoState(String sid, String msg);

        void onFrameDataCallback(String sid, int decId, int index, int pos,
                                 long pts, long dts, int width, int height);

        /**
         * Delivers segments as QHVCNetGodSeesRecordTimeline objects, each holding a start and a
         * duration.
         */
        void onRecordTimeline(String sid, QHVCNetGodSeesRecordTimeline[] timeline);

        void onSeekComplete(String sid);

        void onRecordResume(String sid);

        void onRecordPause(String sid);

        void onRecordUpdateCurrentTimestamp(String sid, long ts);

        void onRecordPlaybackRate(String sid, double playSpeed);

        void onRecordPlayComplete(String sid);
    }

    /**
     * Both conditions must hold: LocalServer may be up while init has not succeeded or destory has
     * since run, and the reverse can also occur.
     */
    private static synchronized boolean isGodseesInit() {
        return LocalServer.isInitialized() && sInit;
    }

    /**
     * Returns false without touching native code when LocalServer is not initialised or cb is
     * null. The flag is set only after the native Init returns 0, so a failed native init leaves
     * the wrappers disabled.
     */
    public static synchronized boolean init(EventCallback cb) {
        NetLogger.i(TAG, "init");
        if (!LocalServer.isInitialized()) {
            return false;
        }

        if (cb != null) {
            int ret = Init(cb);
            if (ret != NVDERR_SUCCESS) {
                NetLogger.e(TAG, "init ret = " + ret);
                return false;
            }

            sInit = true;
            return true;
        }
        return false;
    }

    /**
     * Only clears the flag and calls nothing native. Afterwards every wrapper guarded by
     * isGodseesInit returns early until init succeeds again.
     */
    public static synchronized void destory() {
        sInit = false;
    }

    public static boolean preConnect(String serialNumber, int deviceChannelNumber) {
        NetLogger.i(TAG, "preConnect. sn=" + serialNumber + " channelNo=" + deviceChannelNumber);
        if (!isGodseesInit()) {
            return false;
        }

        // Channel 0 is accepted; only negative channel numbers are rejected.
        if (TextUtils.isEmpty(serialNumber) || deviceChannelNumber < 0) {
            return false;
        }

        PreConnect(serialNumber, deviceChannelNumber);
        return true;
    }

    public static boolean receiveSignalingMessages(String encryptData) {
        NetLogger.i(TAG, "receive signaling messages = " + encryptData);
        if (!isGodseesInit()) {
            return false;
        }

        if (TextUtils.isEmpty(encryptData)) {
            return false;
        }

        // String.getBytes uses the platform default charset, which is UTF-8 on Android.
        OnLongLivedData(encryptData.getBytes());
        return true;
    }

    /**
     * The only wrapper with no initialisation check: it calls native code even before init.
     */
    public static void setMaxWaitP2pTime(int milliseconds) {
        NetLogger.i(TAG, "set max wait p2p time ms = " + milliseconds);
        SetMaxWaitP2pTime(milliseconds);
    }

    public static boolean createSession(String sid, String clientId, String appId, String userId,
                                        String serialNumber, int deviceChannelNumber, String businessSign,
                                        int sessionType, Map<String, Object> options) {
        NetLogger.i(TAG, "create session. \nsid=" + sid
                + " \nclientId=" + clientId + " \nappId=" + appId + " \nuserId=" + userId + " \nserialNumber=" + serialNumber
                + " \ndeviceChannelNumber=" + deviceChannelNumber + " businessSign=" + businessSign + "\n(sessionType 1:live 2:record 3:fielDownLoad) \nsessionType=" + sessionType
                + " \n{(streamType 1:main 2:deputy 3:thrid) (playerReceivedataMode 1:callback 2:flv)} \noptions=" + (options != null ? options.toString() : "null"));

        if (!isGodseesInit()) {
            return false;
        }

        // Only sid, serialNumber and the channel are checked. clientId, appId, userId,
        // businessSign and options reach native code as given, including null. The session types
        // listed in the log text are not checked here.
        if (TextUtils.isEmpty(sid) || TextUtils.isEmpty(serialNumber)
                || deviceChannelNumber < 0) {
            return false;
        }

        int ret = CreateSession(sid, clientId, appId, userId, serialNumber, deviceChannelNumber,
                businessSign, sessionType, options);
        if (ret != NVDERR_SUCCESS) {
            NetLogger.e(TAG, "create session. ret=" + ret);
            return false;
        }

        return true;
    }

    public static boolean destroySession(String sid) {
        NetLogger.i(TAG, "destroySession sid = " + sid);
        if (!isGodseesInit()) {
            return false;
        }

        if (TextUtils.isEmpty(sid)) {
            return false;
        }

        DestroySession(sid);
        return true;
    }

    public static boolean transferTokenToDevice(String sid, String tokenInfo) {
        // The token itself is never logged, only whether it is null.
        NetLogger.i(TAG, "transfer token to device. sid=" + sid + " token=" + (tokenInfo != null ? "***" : "null"));
        if (!isGodseesInit()) {
            return false;
        }

        // Only a null token is refused here; an empty string is still passed on.
        // getDeviceFileDownloadUrl, by contrast, refuses empty tokens.
        if (TextUtils.isEmpty(sid) || tokenInfo == null) {
            return false;
        }

        int ret = TransferTokenToDevice(sid, tokenInfo);
        if (ret != NVDERR_SUCCESS) {
            NetLogger.e(TAG, "transfer token to device. ret=" + ret);
            return false;
        }

        return true;
    }

    public static String getPlayUrl(String sid) {
        NetLogger.i(TAG, "get play url. sid=" + sid);
        if (!isGodseesInit()) {
            return null;
        }

        if (TextUtils.isEmpty(sid)) {
            return null;
        }

        return GetPlayUrl(sid);
    }

    /**
     * The range is not checked, so a start after its end is passed through. The call returns only
     * whether the native request succeeded; the timeline itself is not returned here.
     */
    public static boolean getRecordTimeline(String sid, long startTimestamp, long endTimestamp) {
        NetLogger.i(TAG, "get record timeline. sid=" + sid + " range(" + startTimestamp + ", " + endTimestamp + ")");
        if (!isGodseesInit()) {
            return false;
        }

        if (TextUtils.isEmpty(sid)) {
            return false;
        }

        int ret = GetRecordTimeline(sid, startTimestamp, endTimestamp);
        if (ret != NVDERR_SUCCESS) {
            NetLogger.e(TAG, "get record timeline. ret=" + ret);
            return false;
        }

        return true;
    }

    public static boolean recordSeek(String sid, long ms) {
        NetLogger.i(TAG, "record seek. sid=" + sid + " position=" + ms);
        if (!isGodseesInit()) {
            return false;
        }

        // Position 0 is allowed; only negative positions are refused.
        if (TextUtils.isEmpty(sid) || ms < 0) {
            return false;
        }

        int ret = RecordSeek(sid, ms);
        if (ret != NVDERR_SUCCESS) {
            NetLogger.e(TAG, "record seek. ret=" + ret);
            return false;
        }

        return true;
    }

    public static boolean recordPause(String sid) {
        NetLogger.i(TAG, "record pause. sid=" + sid);
        if (!isGodseesInit()) {
            return false;
        }

        if (TextUtils.isEmpty(sid)) {
            return false;
        }

        int ret = RecordPause(sid);
        if (ret != NVDERR_SUCCESS) {
            NetLogger.e(TAG, "record pause. ret=" + ret);
            return false;
        }

        return true;
    }

    public static boolean recordCancelPause(String sid) {
        NetLogger.i(TAG, "record cancel pause. sid=" + sid);
        if (!isGodseesInit()) {
            return false;
        }

        if (TextUtils.isEmpty(sid)) {
            return false;
        }

        int ret = RecordCancelPause(sid);
        if (ret != NVDERR_SUCCESS) {
            NetLogger.e(TAG, "record cancel pause. ret=" + ret);
            return false;
        }

        return true;
    }

    public static boolean setRecordPlaySpeed(String sid, double speed) {
        NetLogger.i(TAG, "set record play speed. sid=" + sid + " rate=" + speed);
        if (!isGodseesInit()) {
            return false;
        }

        // Only sid is checked; the speed value reaches native code unchanged, whatever its value.
        if (TextUtils.isEmpty(sid)) {
            return false;
        }

        int ret = SetRecordPlaySpeed(sid, speed);
        if (ret != NVDERR_SUCCESS) {
            NetLogger.e(TAG, "set record play speed. ret=" + ret);
            return false;
        }

        return true;
    }

    public static boolean networkChange() {
        NetLogger.i(TAG, "network change");
        if (!isGodseesInit()) {
            return false;
        }

        NetworkChange();
        return true;
    }

    public static boolean updateSecretKey(String uuid, int[] md5Id, String[] sign) {
        NetLogger.i(TAG, "update secret key");
        if (!isGodseesInit()) {
            return false;
        }

        // The two arrays are checked only for null, not for matching lengths; the md5Id entries
        // are logged in full.
        if (TextUtils.isEmpty(uuid) || md5Id == null || sign == null) {
            return false;
        }

        // the key values themselves are not written to the log
        NetLogger.i(TAG, "param sn=" + uuid + " keys=" + Arrays.toString(md5Id) + " values=<" + sign.length + " hidden>");
        int ret = UpdateSecretKey(uuid, md5Id, sign);
        if (ret != NVDERR_SUCCESS) {
            NetLogger.e(TAG, "update secret key ret = " + ret);
            return false;
        }

        return true;
    }

    public static long decryptMediaData(int md5Id, String sid, long encryptPts,
                                        long decryptPts) {
        NetLogger.i(TAG, "decrypt media data");

        // Without initialisation the second timestamp is returned unchanged. For example,
        // decryptMediaData(1, "s", 100, 200) returns 200 before init. No argument is checked
        // before the native call.
        if (!isGodseesInit()) {
            return decryptPts;
        }

        return DecryptMediaData(md5Id, sid, encryptPts, decryptPts);
    }

    public static void setMonitorVideoState(boolean bEnable) {
        NetLogger.i(TAG, "set monitor video state");
        if (!isGodseesInit()) {
            return;
        }
        // Native code takes the flag as an int: true becomes 1 and false becomes 0.
        SetMonitorVideoState(bEnable ? 1 : 0);
    }

    public static void setNetConnectType(int type) {
        NetLogger.i(TAG, "set net connect type. type = " + type);
        if (!isGodseesInit()) {
            return;
        }
        SetNetConnectType(type);
    }

    public static void setDeviceNetAddr(String serialNumber, String netName, int netPort) {
        NetLogger.i(TAG, "set device net addr. sn = " + serialNumber + ", ip = " + netName + ", port = " + netPort);
        if (!isGodseesInit()) {
            return;
        }
        SetDeviceNetAddr(serialNumber, netName, netPort);
    }

    public static void coreOnAppStart(String baseUrl, String productID, String sdkVersion,
                                      String OSVersion, String machineID, String machineType,
                                      String localUrlCC, Map<String, Object> mapOptions) {
        NetLogger.i(TAG, "core onAppStart. bid = " + baseUrl
                + ", pid = " + productID
                + ", ver = " + sdkVersion
                + ", os = " + OSVersion
                + ", mid = " + machineID
                + ", model = " + machineType
                + ", urlCC = " + localUrlCC
                + ", params = " + (mapOptions != null ? mapOptions.toString() : "null"));
        // Checks only LocalServer, not the init flag, so it works before init or after destory.
        if (!LocalServer.isInitialized()) {
            return;
        }
        CoreOnAppStart(baseUrl, productID, sdkVersion, OSVersion, machineID, machineType, localUrlCC, mapOptions);
    }

    public static String getDeviceFileDownloadUrl(String filekey, String clientId, String appId,
                                                  String userId, String serialNumber, String businessSign, String token, long rangeStart, long rangeEnd) {
        NetLogger.i(TAG, "get device file download url. \nfilekey=" + filekey + " \nclientId=" + clientId + " \nappId=" + appId
                + " \nuserId=" + userId + " \nserialNumber=" + serialNumber
                + " \nbusinessSign=" + businessSign + " \ntoken=" + (token != null ? "***" : "null")
                + " \nrangeStart=" + rangeStart + " \nrangeEnd=" + rangeEnd);

        if (!isGodseesInit()) {
            return null;
        }

        // Every string except clientId must be non-empty, token included. The range values are
        // passed through unchecked.
        if (TextUtils.isEmpty(filekey) || TextUtils.isEmpty(appId) || TextUtils.isEmpty(userId)
                || TextUtils.isEmpty(serialNumber) || TextUtils.isEmpty(businessSign) || TextUtils.isEmpty(token)) {
            return null;
        }

        return GetDeviceFileDownloadUrl(filekey, clientId, appId, userId, serialNumber,
                businessSign, token, rangeStart, rangeEnd);
    }

    public static void updateCC(String urlcc) {
        NetLogger.i(TAG, "update net cc=" + urlcc);
        if (!isGodseesInit()) {
            return;
        }
        // An empty or null address is dropped silently, with no native call.
        if (!TextUtils.isEmpty(urlcc)) {
            UpdateCC(urlcc);
        }
    }

    public static void enableTestEnvironment(boolean enable) {
        NetLogger.i(TAG, "enable test environment " + enable);
        if (!isGodseesInit()) {
            return;
        }

        EnableTestEnvironment(enable ? 1 : 0);
    }

    /**
     * Native entry points bound in the library loaded by the static block; the public wrappers
     * above are their only callers in this class.
     */
    private static native void NetworkChange();

    private static native void OnLongLivedData(byte[] bytesData);

    private static native void PreConnect(String serialNumber, int deviceChannelNumber);

    private static native void SetMaxWaitP2pTime(int time);

    private static native void SetMonitorVideoState(int bEnable);

    private static native void SetNetConnectType(int type);

    private static native void SetDeviceNetAddr(String serialNumber, String netName, int netPort);

    private static native void CoreOnAppStart(String baseUrl, String productID, String sdkVersion,
                                              String OSVersion, String machineID, String machineType,
                                              String localUrlCC, Map<String, Object> mapOptions);

    private static native void UpdateCC(String newcc);

    private static native void EnableTestEnvironment(int enable);

    /**
     * Receives the callback object; the 0 status it returns is what lets init set the flag.
     */
    private static native int Init(EventCallback callback);

    private static native int CreateSession(String sid, String clientId, String appId, String userId,
                                            String serialNumber, int deviceChannelNumber,
                                            String businessSign, int sessionType,
                                            Map<String, Object> mapOptions);

    private static native void DestroySession(String sid);

    private static native int TransferTokenToDevice(String sid, String tokenInfo);

    private static native String GetPlayUrl(String sid);

    private static native int GetRecordTimeline(String sid, long startTimestamp, long endTimestamp);

    private static native int RecordSeek(String sid, long ms);

    private static native int RecordPause(String sid);

    private static native int RecordCancelPause(String sid);

    private static native int SetRecordPlaySpeed(String sid, double playSpeed);

    private static native String GetDeviceFileDownloadUrl(String filekey, String clientId, String appId,
                                                          String userId, String serialNumber, String businessSign,
                                                          String token, long rangeStart, long rangeEnd);

    private static native int UpdateSecretKey(String uuid, int[] md5Id, String[] sign);

    /**
     * Returns a long timestamp, not a status code, so its wrapper returns the value as is.
     */
    private static native long DecryptMediaData(int md5Id, String sid, long encryptPts,
                                                long decryptPts);
}
