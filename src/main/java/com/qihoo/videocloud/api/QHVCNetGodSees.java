/*
 * Exposes the device-streaming session API as static methods over the GodSees layer, and routes
 * its events back to per-session listeners. startLocalServer must succeed first: it starts the
 * base server, pushes app info and registers one callback proxy with GodSees. createGodSeesSession
 * then installs a listener manager in a shared concurrent map keyed by session ID, and the
 * setOn... methods fill that manager. Most proxy events are posted to the main thread tagged with
 * that manager, so destroyGodSeesSession and stopLocalServer can clear both the listeners and any
 * queued deliveries. Frame data and outgoing signalling are delivered at once on the calling
 * thread under the class lock.
 */
package com.qihoo.videocloud.api;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.videocloud.config.CloudControlNet;
import com.qihoo.videocloud.godsees.GodSees;
import com.qihoo.videocloud.godsees.QHVCNetGodSeesRecordTimeline;
import com.qihoo.videocloud.utils.NetLogger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class QHVCNetGodSees extends QHVCNet {

    /**
     * Public module name string; nothing else in this class reads it.
     */
    public static final String MODEL_NAME = "netsdk";

    /**
     * Log tag passed to every NetLogger call in this class and its nested proxy.
     */
    private static final String TAG = "QHVCNetGodSees";

    /**
     * 设备接收消息的客户端类型-人眼
     */
    public static final String QHVC_NET_GODSEES_KEY_PLAYER_RECEIVE_DATA_TYPE = "QHVC_NET_GODSEES_KEY_PLAYER_RECEIVE_DATA_TYPE";
    /**
     * 人眼收流的码流类型，值为：QHVC_NET_GODSEES_STREAM_TYPE_xxx
     */
    public static final String QHVC_NET_GODSEES_KEY_STREAM_TYPE = "QHVC_NET_GODSEES_KEY_STREAM_TYPE";

    /**
     * 人眼的断流重连次数
     */
    public static final String QHVC_NET_GODSEES_KEY_RECONNECT_MAX_COUNT = "QHVC_NET_GODSEES_KEY_RECONNECT_MAX_COUNT";

    /**
     * Packet type 未知
     */
    public static final int QHVC_PACKET_TYPE_NONE = 0;

    /**
     * Packet type 视频H264
     */
    public static final int QHVC_PACKET_TYPE_H264 = 1;

    /**
     * Packet type 视频H265
     */
    public static final int QHVC_PACKET_TYPE_H265 = 2;

    /**
     * Packet type 音频AAC
     */
    public static final int QHVC_PACKET_TYPE_AAC = 3;

    /**
     * Packet type 音频OPUS
     */
    public static final int QHVC_PACKET_TYPE_OPUS = 4;

    /**
     * Packet type 音频PCM-S16LE
     */
    public static final int QHVC_PACKET_TYPE_PCM_S16LE = 5;

    /**
     * Packet type 音频PCM-MULAW
     */
    public static final int QHVC_PACKET_TYPE_PCM_MULAW = 6;

    /**
     * Packet type 音频PCM-ALAW
     */
    public static final int QHVC_PACKET_TYPE_PCM_ALAW = 7;

    /**
     * Packet type 音频PCM-G726LE
     */
    public static final int QHVC_PACKET_TYPE_PCM_G726LE = 8;

    /**
     * Source-only marker for the QHVC_PACKET_TYPE_ values; it is discarded at compile time, so
     * nothing checks packet types at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface QHVCPacketType {
    }

    /**
     * 配合{@link #getGodSeesRecordTimeline}接口使用<br>
     * 正常的历史录像数据，可以获取录像时间轴
     */
    public static final int QHVC_NET_GODSEES_RECORD_DATA_TYPE_NORMAL = 0;

    /**
     * 配合{@link #getGodSeesRecordTimeline}接口使用<br>
     * 画面变化的历史录像数据，可以获取录像时间轴
     */
    public static final int QHVC_NET_GODSEES_RECORD_DATA_TYPE_PICTURE_CHANGE = 1;

    /**
     * 配合{@link #getGodSeesRecordTimeline}接口使用<br>
     * 智能事件录像数据，可以获取录像时间轴
     */
    public static final int QHVC_NET_GODSEES_RECORD_DATA_TYPE_INTELLIGENT = 2;

    /**
     * 配合 {@link #updateGodSeesVideoStreamSecurityKeys} 接口使用<br>
     * 不需要解密
     */
    public static final int QHVC_NET_GODSEES_DECRYPTION_RULES_NONE = 0;

    /**
     * 配合 {@link #updateGodSeesVideoStreamSecurityKeys} 接口使用<br>
     * XOR解密算法
     */
    public static final int QHVC_NET_GODSEES_DECRYPTION_RULES_XOR = 1;

    /**
     * 配合 {@link #updateGodSeesVideoStreamSecurityKeys} 接口使用<br>
     * RC4解密算法
     */
    public static final int QHVC_NET_GODSEES_DECRYPTION_RULES_RC4 = 2;


    /**
     * 播放器收到加密的数据回调到Java层，Java层使用 {@link #decryptGodSeesMediaDataWithSecretKey} 接口进行解密
     */
    public static final int QHVC_NET_GODSEES_PLAYER_RECEIVE_DATA_MODE_CALLBACK = 1;

    /**
     * 播放器收到加密的数据后，已使用配置的密钥解密好，可直接播放
     */
    public static final int QHVC_NET_GODSEES_PLAYER_RECEIVE_DATA_MODE_FLV = 2;

    /**
     * {@link #createGodSeesSession} 接口的配置参数的 Key
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface CreateGodSeesSessionOptionsKey {
    }

    /**
     * Source-only marker for the record data type values 0 to 2; it is not applied to any
     * parameter here.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface QHVCNetGodSeesRecordDataType {
    }

    /**
     * Source-only marker for the decryption rule values 0 to 2 that go into the decryptionRules
     * arrays and arguments.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface QHVCNetGodSeesDecryptionRules {
    }

    /**
     * 人眼收流的码流类型 主流
     */
    public static final int QHVC_NET_GODSEES_STREAM_TYPE_MAIN = 1;

    /**
     * 人眼收流的码流类型 次流
     */
    public static final int QHVC_NET_GODSEES_STREAM_TYPE_DEPUTY = 2;

    /**
     * 人眼收流的码流类型 三次流
     */
    public static final int QHVC_NET_GODSEES_STREAM_TYPE_THIRD = 3;

    /**
     * Source-only marker for the stream type values 1 to 3 stored under
     * QHVC_NET_GODSEES_KEY_STREAM_TYPE in the session options.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface QHVCNetGodSeesStreamType {
    }


    /**
     * Session types for the sessionType argument of createGodSeesSession, which forwards the value
     * to GodSees.createSession unchanged.
     */
    public static final int QHVC_NET_GODSEES_SESSION_TYPE_LIVE = 1;
    public static final int QHVC_NET_GODSEES_SESSION_TYPE_RECORD = 2;
    public static final int QHVC_NET_GODSEES_SESSION_TYPE_FILE_DOWNLOAD = 3;

    /**
     * Source-only marker applied to the sessionType parameter of createGodSeesSession.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface QHVCNetGodSeesSessionType {
    }

    /**
     * 设置网络类型 自动（优先 P2P)
     */
    public static final int QHVC_NET_GODSEES_NETWORK_CONNECT_TYPE_P2P = 1;
    /**
     * 设置网络类型 转发
     */
    public static final int QHVC_NET_GODSEES_NETWORK_CONNECT_TYPE_RELAY = 2;
    /**
     * 设置网络类型 直连（ip）
     */
    public static final int QHVC_NET_GODSEES_NETWORK_CONNECT_TYPE_DIRECT_IP = 4;

    /**
     * Source-only marker applied to setGodSeesNetworkConnectType; the values 1, 2 and 4 reach
     * GodSees.setNetConnectType without any range check here.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface QHVCNetGodSeesNetConnectType {
    }

    /**
     * Session 网络断开
     */
    public static final int QHVC_NET_GODSEES_ERROR_SESSION_NET_BROKEN = 1;

    /**
     * 帧解密秘钥错误
     */
    public static final int QHVC_NET_GODSEES_ERROR_FRAME_DECRYPT_KEY_INVALID = 0;

    /**
     * Source-only marker for the error codes given to OnGodSeesErrorListener; note that 0 is the
     * frame key error, so a code of 0 there is not a success value.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface QHVCNetGodSeesErrorEvent {
    }

    /**
     * {@link #createGodSeesSession} 接口的配置参数<br>
     * Key : {@link #QHVC_NET_GODSEES_KEY_PLAYER_RECEIVE_DATA_TYPE}<br>
     * 值为：QHVC_NET_GODSEES_PLAYER_RECEIVE_DATA_MODE_xxx
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface QHVCNetGodSeesPlayerReceiveDataMode {
    }

    /**
     * Session ID to listener manager. Entries are added only by a successful createGodSeesSession
     * and removed by destroyGodSeesSession, stopLocalServer or a re-create with the same ID. Proxy
     * runnables on the main thread and native callback threads read it, which is why it is a
     * concurrent map.
     */
    private static ConcurrentHashMap<String, GodSeesListener> sListenerMap = new ConcurrentHashMap<>();

    /**
     * Single global sink for outgoing signalling; written by a class-synchronized setter and read
     * under the same class lock in onSignallingSendData.
     */
    private static OnGodSeesSignallingSendDataListener sOnGodSeesSignallingSendDataListener;
    /**
     * Created once by the first successful startLocalServer and reused afterwards; stopLocalServer
     * flushes its queued posts but keeps the instance.
     */
    private static QHVCNetGodSeesCallbackProxy sQHVCNetGodSeesCallbackProxy;

    /**
     * 人眼信令传输代理
     */
    public interface OnGodSeesSignallingSendDataListener {
        /**
         * 人眼信令传输代理
         * <p>
         * 将SDK内部产生的信令数据交给调用方发送至服务器
         *
         * @param destId 信令目的地址
         * @param data   数据内容
         * @return int 发送结果
         */
        int onGodSeesSignallingSendData(String destId, String data);
    }

    /**
     * 人眼信令数据代理
     */
    public static synchronized void setOnGodSeesSignallingSendDataListener(OnGodSeesSignallingSendDataListener listener) {
        // Guarded by the class lock, so it cannot change while onSignallingSendData is calling the
        // old listener.
        NetLogger.v(TAG, "setOnGodSeesSignallingSendDataListener listener = " + listener);
        // Passing null disables outgoing signalling: onSignallingSendData then only logs the data.
        QHVCNetGodSees.sOnGodSeesSignallingSendDataListener = listener;
    }

    /**
     * 收到服务器下发的信令数据
     *
     * @param data 服务器发来的数据
     * @return boolean 是否正常处理了数据
     */
    public static boolean receiveGodSeesSignallingData(String data) {
        // Inbound half of the signalling relay; outbound data leaves through the listener set
        // above.
        return GodSees.receiveSignalingMessages(data);
    }

    /**
     * Receives the device's answer to verifyGodSeesBusinessTokenToDevice, delivered on the main
     * thread.
     */
    public interface OnGodSeesVerifyTokenListener {
        void onGodSeesVerifyToken(String sessionId, int result);
    }

    /**
     * 设置 token 校验回调
     *
     * @param sessionId
     * @param verifyTokenListener
     */
    public static void setOnGodSeesVerifyTokenListener(String sessionId, OnGodSeesVerifyTokenListener verifyTokenListener) {
        // The setters below all share this pattern and return silently on an empty ID or an ID
        // with no manager. They work only after createGodSeesSession has succeeded for that ID,
        // and must be called again after a re-create, because the re-create installs a fresh,
        // empty manager.
        NetLogger.v(TAG, "setOnGodSeesVerifyTokenListener sessionId = " + sessionId + ", listener = " + verifyTokenListener);
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        GodSeesListener listenerManager = sListenerMap.get(sessionId);
        if (listenerManager == null) {
            return;
        }
        // Plain field write, not under any lock; the main-thread runnable reads the field when it
        // runs, so the latest value set before delivery wins.
        listenerManager.verifyTokenListener = verifyTokenListener;
    }

    /**
     * Answers getGodSeesRecordTimeline; the array may be null, as the proxy's log line allows.
     */
    public interface OnGodSeesRecordTimelineListener {
        /**
         * 获取录像时间轴
         * {@link #getGodSeesRecordTimeline}
         *
         * @param sessionId
         * @param timeline
         */
        void onGodSeesRecordTimeline(String sessionId, QHVCNetGodSeesRecordTimeline[] timeline);
    }

    /**
     * 设置 历史录像 返回时间轴 回调
     *
     * @param sessionId
     * @param recordTimelineListener
     */
    public static void setOnGodSeesRecordTimelineListener(String sessionId, OnGodSeesRecordTimelineListener recordTimelineListener) {
        // Same guard as the token setter: an empty ID or an unknown session leaves this as a
        // no-op.
        NetLogger.v(TAG, "setOnGodSeesRecordTimelineListener sessionId = " + sessionId + ", listener = " + recordTimelineListener);
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        GodSeesListener listenerManager = sListenerMap.get(sessionId);
        if (listenerManager == null) {
            return;
        }
        // Read by the onRecordTimeline runnable at delivery time on the main thread.
        listenerManager.recordTimelineListener = recordTimelineListener;
    }

    /**
     * Receives playback position updates pushed by GodSees during recorded playback.
     */
    public interface OnGodSeesRecordUpdateCurrentTimestampListener {

        /**
         * 更新时间戳
         *
         * @param sessionId
         * @param timestamp 时间戳
         */
        void onGodSeesRecordUpdateCurrentTimestamp(String sessionId, long timestamp);
    }

    /**
     * 设置 历史录像 更新时间戳 消息回调
     *
     * @param sessionId
     * @param recordUpdateCurrentTimestampListener
     */
    public static void setOnGodSeesRecordUpdateCurrentTimestampListener(String sessionId, OnGodSeesRecordUpdateCurrentTimestampListener recordUpdateCurrentTimestampListener) {
        // Ignored unless createGodSeesSession already registered a manager for this ID.
        NetLogger.v(TAG, "setOnGodSeesRecordUpdateCurrentTimestampListener sessionId = " + sessionId + ", listener = " + recordUpdateCurrentTimestampListener);
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        GodSeesListener listenerManager = sListenerMap.get(sessionId);
        if (listenerManager == null) {
            return;
        }
        // Passing null here stops timestamp delivery for this session without touching its other
        // listeners.
        listenerManager.recordUpdateCurrentTimestampListener = recordUpdateCurrentTimestampListener;
    }

    /**
     * Completion signal for setGodSeesRecordSeek, which itself only reports whether the request
     * was sent.
     */
    public interface OnGodSeesSeekCompleteListener {

        /**
         * 调整录像进度完成
         * <p>
         * {@link #setGodSeesRecordSeek}
         *
         * @param sessionId 对应的 Session ID
         */
        void onGodSeesSeekComplete(String sessionId);
    }

    /**
     * 设置 历史录像 seek完成 回调
     *
     * @param sessionId
     * @param seekCompleteListener
     */
    public static void setOnGodSeesSeekCompleteListener(String sessionId, OnGodSeesSeekCompleteListener seekCompleteListener) {
        // A seek issued before this listener is set still completes, but the completion event
        // finds no listener and is dropped.
        NetLogger.v(TAG, "setOnGodSeesSeekCompleteListener sessionId = " + sessionId + ", listener = " + seekCompleteListener);
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        GodSeesListener listenerManager = sListenerMap.get(sessionId);
        if (listenerManager == null) {
            return;
        }
        // Stored on the session's manager; reset() clears it along with every other listener when
        // the session is destroyed.
        listenerManager.seekCompleteListener = seekCompleteListener;
    }

    /**
     * Reports the rate GodSees actually applied after setGodSeesRecordPlayRate.
     */
    public interface OnGodSeesRecordPlaybackRateListener {

        /**
         * 告知客户端当前录像播放速率
         * <p>
         * {@link #setGodSeesRecordPlayRate}
         *
         * @param sessionId 对应的 Session ID
         * @param speed     录像播放速率
         */
        void onGodSeesRecordPlaybackRate(String sessionId, double speed);
    }

    /**
     * 设置 历史录像 播放速度变更 回调
     *
     * @param sessionId
     * @param recordPlaybackRateListener
     */
    public static void setOnGodSeesRecordPlaybackRateListener(String sessionId, OnGodSeesRecordPlaybackRateListener recordPlaybackRateListener) {
        // No-op for an empty or unknown session, like the other setters.
        NetLogger.v(TAG, "setOnGodSeesRecordPlaybackRateListener sessionId = " + sessionId + ", listener = " + recordPlaybackRateListener);
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        GodSeesListener listenerManager = sListenerMap.get(sessionId);
        if (listenerManager == null) {
            return;
        }
        // Read on the main thread by the onRecordPlaybackRate runnable.
        listenerManager.recordPlaybackRateListener = recordPlaybackRateListener;
    }

    /**
     * Fired when recorded playback reaches its end.
     */
    public interface OnGodSeesRecordPlayCompleteListener {

        /**
         * 通知当前录像播放完毕
         *
         * @param sessionId 媒体 Session ID
         */
        void onGodSeesRecordPlayComplete(String sessionId);
    }

    /**
     * 设置 历史录像 播放完毕 回调
     *
     * @param sessionId
     * @param recordPlayCompleteListener
     */
    public static void setOnGodSeesRecordPlayCompleteListener(String sessionId, OnGodSeesRecordPlayCompleteListener recordPlayCompleteListener) {
        // Has effect only while the session's manager exists in sListenerMap.
        NetLogger.v(TAG, "setOnGodSeesRecordPlayCompleteListener sessionId = " + sessionId + ", listener = " + recordPlayCompleteListener);
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        GodSeesListener listenerManager = sListenerMap.get(sessionId);
        if (listenerManager == null) {
            return;
        }
        // Cleared by reset() when the session or the server is torn down.
        listenerManager.recordPlayCompleteListener = recordPlayCompleteListener;
    }

    /**
     * Gets the QHVC_NET_GODSEES_ERROR_ codes on the main thread.
     */
    public interface OnGodSeesErrorListener {

        /**
         * Session 错误回调<br>
         *
         * <pre>
         * 错误码如下：
         * {@link #QHVC_NET_GODSEES_ERROR_SESSION_NET_BROKEN} Session 网络断开
         * {@link #QHVC_NET_GODSEES_ERROR_FRAME_DECRYPT_KEY_INVALID} 帧解密秘钥错误
         * </pre>
         *
         * @param sessionId
         * @param errCode
         */
        void onGodSeesError(String sessionId, int errCode);
    }

    /**
     * 设置 错误信息回调
     *
     * @param sessionId
     * @param errorListener
     */
    public static void setOnGodSeesErrorListener(String sessionId, OnGodSeesErrorListener errorListener) {
        // Same silent-return guard; set this early if net-broken errors right after creation must
        // not be missed.
        NetLogger.v(TAG, "setOnGodSeesErrorListener sessionId = " + sessionId + ", listener = " + errorListener);
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        GodSeesListener listenerManager = sListenerMap.get(sessionId);
        if (listenerManager == null) {
            return;
        }
        // Read by the onError runnable when it runs, not when the error is posted.
        listenerManager.errorListener = errorListener;
    }

    /**
     * Called directly on the GodSees callback thread under the class lock, not on the main thread,
     * so implementations must return quickly. The int sizes from the proxy are widened to long
     * here.
     */
    public interface OnGodSeesReceiveFrameDataListener {

        /**
         * 媒体数据到来时的回调函数
         *
         * @param sessionId 对应的 Session ID
         */
        void onGodSeesReceiveFrameData(String sessionId, int packetFlags, long packetSize, int packetType, long pts,
                                       long dts, int keyFrame, long frameSize);
    }

    /**
     * 设置 媒体帧数据回调
     *
     * @param sessionId
     * @param frameDataListener
     */
    public static synchronized void setOnGodSeesFrameDataListener(String sessionId, OnGodSeesReceiveFrameDataListener frameDataListener) {
        // Unlike most setters this one is class-synchronized, so it cannot race with
        // onFrameDataCallback, which reads the field under the same lock.
        NetLogger.v(TAG, "setOnGodSeesFrameDataListener sessionId = " + sessionId + ", listener = " + frameDataListener);
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        GodSeesListener listenerManager = sListenerMap.get(sessionId);
        if (listenerManager == null) {
            return;
        }
        // A null value turns off per-frame delivery for this session.
        listenerManager.frameDataListener = frameDataListener;
    }

    /**
     * Receives device heartbeat text, which the proxy passes through unparsed.
     */
    public interface OnGodSeesVideoStateListener {

        /**
         * 设备实时心跳信息回调
         *
         * @param sessionId 对应的 Session ID
         * @param info      状态信息
         */
        void onGodSeesVideoState(String sessionId, String info);
    }

    /**
     * 设置 设备实时心跳信息回调
     *
     * @param sessionId
     * @param videoStateListener
     */
    public static void setOnGodSeesVideoStateListener(String sessionId, OnGodSeesVideoStateListener videoStateListener) {
        // Returns silently on an empty or unknown session ID.
        NetLogger.v(TAG, "setOnGodSeesVideoStateListener sessionId = " + sessionId + ", listener = " + videoStateListener);
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        GodSeesListener listenerManager = sListenerMap.get(sessionId);
        if (listenerManager == null) {
            return;
        }
        // Delivered on the main thread by the onVideoState runnable.
        listenerManager.videoStateListener = videoStateListener;
    }

    /**
     * Reply to setGodSeesRecordPause, delivered on the main thread.
     */
    public interface OnRecordPauseListener {
        void onRecordPause(String sessionId);
    }

    /**
     * 设置 历史录像 暂停回复
     *
     * @param sessionId
     * @param recordPauseRespondListener
     */
    public static void setOnRecordPauseListener(String sessionId, OnRecordPauseListener recordPauseRespondListener) {
        // No-op unless the session already has a manager.
        NetLogger.v(TAG, "setOnRecordPauseListener sessionId = " + sessionId + ", listener = " + recordPauseRespondListener);
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        GodSeesListener listenerManager = sListenerMap.get(sessionId);
        if (listenerManager == null) {
            return;
        }
        // Stored on the manager and read by the onRecordPause runnable.
        listenerManager.recordPauseRespondListener = recordPauseRespondListener;
    }

    /**
     * Reply to setGodSeesRecordResume, delivered on the main thread.
     */
    public interface OnRecordResumeListener {
        void onRecordResume(String sessionId);
    }

    /**
     * 设置 历史录像 恢复播放回复
     *
     * @param sessionId
     * @param recordResumeRespondListener
     */
    public static void setOnRecordResumeListener(String sessionId, OnRecordResumeListener recordResumeRespondListener) {
        // No-op unless the session already has a manager.
        NetLogger.v(TAG, "setOnRecordResumeListener sessionId = " + sessionId + ", listener = " + recordResumeRespondListener);
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        GodSeesListener listenerManager = sListenerMap.get(sessionId);
        if (listenerManager == null) {
            return;
        }
        // Stored on the manager and read by the onRecordResume runnable.
        listenerManager.recordResumeRespondListener = recordResumeRespondListener;
    }

    /**
     * 启动本地服务并初始化 GodSees
     *
     * @param context      Android Context
     * @param appId        用户接入 ID
     * @param userId       用户 ID
     * @param sdkVersion   当前 SDK 使用的版本号
     * @param vendorParams 可扩展参数
     * @return boolean 是否已启动服务
     */
    public static synchronized boolean startLocalServer(Context context, String appId,
                                                        String userId, String sdkVersion, Map<String, Object> vendorParams) {
        // GodSees setup runs only when the base server starts; on failure false is returned and no
        // proxy is created.
        boolean bRet = QHVCNet.startLocalServer(context, appId, userId, sdkVersion, vendorParams);
        if (bRet) {
            // Kept across stop/start cycles, so the Handler it owns is not recreated.
            if (sQHVCNetGodSeesCallbackProxy == null) {
                sQHVCNetGodSeesCallbackProxy = new QHVCNetGodSeesCallbackProxy();
            }

            // App info is pushed only when the SDK config exists; without it GodSees.init still
            // runs.
            QHVCSdkConfig config = QHVCSdk.getInstance().getConfig();
            if (config != null) {
                // The system string joins release, brand and model with underscores, for example
                // "<release>_<brand>_<model>".
                String model = Build.MODEL;
                String systemVersion = Build.VERSION.RELEASE + "_" + Build.BRAND + "_" + Build.MODEL;
                // checkParam turns null or empty values into "", so GodSees never receives null
                // for these string fields.
                GodSees.coreOnAppStart(checkParam(sdkVersion), "android", checkParam(config.getAppVersion()),
                        systemVersion, checkParam(userId), model, checkParam(config.getControlUrl()),
                        vendorParams);
            }
            // The init result replaces the base result, so true means both the server and GodSees
            // started.
            bRet = GodSees.init(sQHVCNetGodSeesCallbackProxy);
        }
        return bRet;
    }

    /**
     * Holds the class lock for the whole teardown, so no create, destroy or frame or signalling
     * callback can interleave with it.
     */
    public static synchronized void stopLocalServer() {
        // 回调置空
        for (GodSeesListener li : sListenerMap.values()) {
            if (li != null) {
                synchronized (li) {
                    li.reset();
                }
            }
        }
        // After this, every listener setter becomes a no-op until sessions are created again.
        sListenerMap.clear();

        // Outgoing signalling is dropped from here on until a new listener is set.
        QHVCNetGodSees.sOnGodSeesSignallingSendDataListener = null;
        if (sQHVCNetGodSeesCallbackProxy != null) {
            // A null token removes every callback and message on the main-thread Handler,
            // including posts for all sessions.
            sQHVCNetGodSeesCallbackProxy.removeRunnableByToken(null);
        }
        // The base server stops before GodSees is destroyed; the proxy instance stays for the next
        // startLocalServer.
        QHVCNet.stopLocalServer();
        GodSees.destory();
    }

    public static void setGodSeesNetworkConnectType(@QHVCNetGodSeesNetConnectType int type) {
        // Forwarded without validation; see the NETWORK_CONNECT_TYPE values.
        GodSees.setNetConnectType(type);
    }

    /**
     * 设置设备的直连地址
     *
     * @param userId   用户 ID
     * @param directIp 直连地址
     * @param port     直连端口
     */
    public static void setGodSeesDeviceNetworkAddress(String userId, String directIp, int port) {
        // Plain pass-through to GodSees; it keeps no state in this class.
        GodSees.setDeviceNetAddr(userId, directIp, port);
    }

    /**
     * 预连接 P2P
     *
     * @param userId   设备userId
     * @param timeout  P2P超时时间
     */
    public static boolean preConnectGodSeesDevice(String userId, int timeout) {
        // Returns the GodSees result directly; no session or listener manager is needed.
        return GodSees.preConnect(userId, timeout);
    }

    public static void enableGodSeesMonitorVideoState(boolean enable) {
        // Pass-through; whether heartbeats reach OnGodSeesVideoStateListener is decided inside
        // GodSees.
        GodSees.setMonitorVideoState(enable);
    }

    /**
     * 设置P2P 连接成功等待最大时间
     *
     * @param timeout 时间
     */
    public static void setGodSeesP2PConnectionSucceedMaxWaitTime(int timeout) {
        // Pass-through; the unit of timeout is whatever GodSees.setMaxWaitP2pTime uses.
        GodSees.setMaxWaitP2pTime(timeout);
    }

    /**
     * 开启Session，主动和设备建立连接
     *
     * @param sessionId        SessionID, 用于辨别其他Session, 以及接下来的所有操作的逻辑实体
     * @param userId           目标设备 ID
     * @param bizId            接入 ID
     * @param secretkey        秘钥
     * @param token            长效令牌
     * @param onlineChannel    通道
     * @param shortToken       短效令牌
     * @param sessionType      创建session类型
     * @param vendorParams     额外需要传给底层的数据. <br>
     *                         例如：<br>
     *                         {@link #QHVC_NET_GODSEES_KEY_PLAYER_RECEIVE_DATA_TYPE} : {@link #QHVC_NET_GODSEES_PLAYER_RECEIVE_DATA_MODE_CALLBACK}
     * @return boolean 是否创建成功
     */
    public static synchronized boolean createGodSeesSession(String sessionId,
                                                            String userId,
                                                            String bizId,
                                                            String secretkey,
                                                            String token,
                                                            int onlineChannel,
                                                            String shortToken,
                                                            @QHVCNetGodSeesSessionType int sessionType,
                                                            Map<String, Object> vendorParams) {
        // The latest cloud-control config is pushed before the session is created, so the new
        // session starts with it.
        updateGodSeesColudControl();

        boolean bRet = GodSees.createSession(sessionId, userId, bizId, secretkey,
                token, onlineChannel, shortToken, sessionType, vendorParams);

        // A manager is registered only on success, so a failed create leaves listener setters as
        // no-ops for this ID.
        if (bRet) {
            NetLogger.v(TAG, "create listener manager object. sessionId = " + sessionId);
            // Re-creating an existing ID drops the old manager and cancels its pending main-thread
            // posts, so stale events from the earlier session are not delivered to the new
            // listeners.
            GodSeesListener listener = sListenerMap.remove(sessionId);
            if (listener != null && sQHVCNetGodSeesCallbackProxy != null) {
                sQHVCNetGodSeesCallbackProxy.removeRunnableByToken(listener);
            }
            // A fresh manager starts with all listeners null; callers set them after this returns.
            listener = new GodSeesListener();
            sListenerMap.put(sessionId, listener);
        }
        return bRet;
    }

    /**
     * 关闭对应的 Session
     *
     * @param sessionId
     * @return boolean 是否成功
     */
    public static synchronized boolean destroyGodSeesSession(String sessionId) {
        // Class-synchronized, so teardown cannot overlap a frame or signalling callback, which
        // take the same lock.
        NetLogger.v(TAG, "destory listener manager object. sessionId = " + sessionId);
        // Removing from the map first means runnables that are already running or queued find no
        // manager.
        GodSeesListener listener = sListenerMap.remove(sessionId);
        if (listener != null) {
            // Resets under the manager's monitor, matching stopLocalServer's locking.
            synchronized (listener) {
                listener.reset();
            }

            // Cancels the posts tagged with this manager that have not run yet.
            if (sQHVCNetGodSeesCallbackProxy != null) {
                sQHVCNetGodSeesCallbackProxy.removeRunnableByToken(listener);
            }
        }
        // The native session is destroyed even when no manager existed; its result is the return
        // value.
        return GodSees.destroySession(sessionId);
    }

    /**
     * 给摄像头校验业务 token
     *
     * @param sessionId 指定的 Session ID
     * @param token     业务 token
     * @return boolean 是否消息已发送
     * @note 验证结果通过 {@link OnGodSeesVerifyTokenListener} 通知
     */
    public static boolean verifyGodSeesBusinessTokenToDevice(String sessionId, String token) {
        // Returns only whether the request was sent; the verdict arrives through
        // OnGodSeesVerifyTokenListener.
        return GodSees.transferTokenToDevice(sessionId, token);
    }

    /**
     * 获取视频的播放 URL
     *
     * @param sessionId video 的 sessionID
     * @return String 摄像头的流播放 URL
     */
    public static String getGodSeesPlayUrl(String sessionId) {
        // Pass-through; the URL comes from GodSees for the given session.
        return GodSees.getPlayUrl(sessionId);
    }

    /**
     * 更新摄像头媒体的解密信息
     *
     * @param sessionId       指定的 Session ID
     * @param decryptionRules 秘钥解码规则，参考 QHVC_NET_GODSEES_DECRYPTION_RULES_XXX
     * @param secretKeys      解码密钥
     * @return boolean 是否设置成功
     */
    public static boolean updateGodSeesVideoStreamSecurityKeys(String sessionId, int[] decryptionRules, String[] secretKeys) {
        // The rules and keys arrays are passed as a pair; this method does not check that their
        // lengths match.
        return GodSees.updateSecretKey(sessionId, decryptionRules, secretKeys);
    }

    /**
     * 使用指定秘钥解密数据<br>
     *
     * @param decryptionRules 秘钥解码规则，参考 QHVC_NET_GODSEES_DECRYPTION_RULES_XXX
     * @param secretKey       解码密钥
     * @param pEncryptData    要解密的数据
     * @param dwDataSize      数据大小
     * @return long 解密数据大小
     * @note 当配置为 {@link #QHVC_NET_GODSEES_PLAYER_RECEIVE_DATA_MODE_CALLBACK} 时，需要调用此接口进行解密
     */
    public static long decryptGodSeesMediaDataWithSecretKey(int decryptionRules, String secretKey, long pEncryptData, long dwDataSize) {
        // All four values are forwarded unchanged, and the returned long is the size GodSees
        // reports.
        return GodSees.decryptMediaData(decryptionRules, secretKey, pEncryptData, dwDataSize);
    }

    /**
     * 请求对应的录像时间轴信息
     *
     * @param sessionId 指定的 Session ID
     * @param startTime 时间轴起始时间
     * @param endTime   时间轴结束时间
     * @return boolean 是否已发送请求
     */
    public static boolean getGodSeesRecordTimeline(String sessionId, long startTime, long endTime) {
        // Sends the request only; the timeline arrives later through
        // OnGodSeesRecordTimelineListener.
        return GodSees.getRecordTimeline(sessionId, startTime, endTime);
    }

    /**
     * 录像 seek
     * <p>
     * 详见 {@link OnGodSeesSeekCompleteListener}#onGodSeesSeekComplete。
     * </p>
     *
     * @param sessionId        指定的 Session ID
     * @param currentTimestamp 指定播放位置
     * @return boolean 是否已发送请求
     */
    public static boolean setGodSeesRecordSeek(String sessionId, long currentTimestamp) {
        // Result means the request was sent, not that the seek finished; completion comes through
        // OnGodSeesSeekCompleteListener.
        return GodSees.recordSeek(sessionId, currentTimestamp);
    }

    /**
     * 录像暂停
     * <p>
     * 请配合{@link OnRecordPauseListener}使用.
     * </p>
     *
     * @param sessionId 指定的 Session ID
     * @return boolean 是否消息已发送
     */
    public static boolean setGodSeesRecordPause(String sessionId) {
        // Pass-through; the reply arrives through OnRecordPauseListener.
        return GodSees.recordPause(sessionId);
    }

    /**
     * 录像取消暂停
     * <p>
     * 请配合{@link OnRecordResumeListener}使用.
     * </p>
     *
     * @param sessionId 指定的 Session ID
     * @return boolean 是否消息已发送
     */
    public static boolean setGodSeesRecordResume(String sessionId) {
        // Calls GodSees.recordCancelPause; the reply arrives through OnRecordResumeListener.
        return GodSees.recordCancelPause(sessionId);
    }

    /**
     * 控制录像播放速率
     * <p>
     * 详见{@link OnGodSeesRecordPlaybackRateListener#onGodSeesRecordPlaybackRate}
     * </p>
     *
     * @param sessionId 指定的 Session ID
     * @param speed     录像的播放速率
     * @return boolean 是否消息已发送
     */
    public static boolean setGodSeesRecordPlayRate(String sessionId, double speed) {
        // Pass-through; the applied rate is reported through OnGodSeesRecordPlaybackRateListener.
        return GodSees.setRecordPlaySpeed(sessionId, speed);
    }

    /**
     * 更新 SDK 配置参数
     *
     * @param appId          配置标识
     * @param clientType     客户端类型-例如：android
     * @param clientVersion  客户端版本号
     * @param model          客户端信息
     * @param userId         用户 ID
     * @param systemVersion  系统信息
     * @param dynamicCfgPath 配置地址
     * @param extraParam     扩展信息
     */
    public static void coreOnAppStart(String appId, String clientType, String clientVersion, String model, String userId, String systemVersion, String dynamicCfgPath, Map<String, Object> extraParam) {
        // Direct pass-through for callers that supply their own app info, unlike the automatic
        // call inside startLocalServer.
        GodSees.coreOnAppStart(appId, clientType, clientVersion, model, userId, systemVersion, dynamicCfgPath, extraParam);
    }

    /**
     * 获取文件下载的 URL<br>
     *
     * @param userId     用户 ID
     * @param fileKey    文件 key
     * @param bizId      用户接入 ID
     * @param secretkey  私钥
     * @param token      长效令牌
     * @param param      扩展参数
     * @param shortToken 短效令牌
     * @param startTime  开始时间
     * @param endTime    结束时间
     * @return String 下载 URL
     */
    public static String getDeviceFileDownloadUrlWithFileKey(
            String userId,
            String fileKey,
            String bizId,
            String secretkey,
            String token,
            String param,
            String shortToken,
            long startTime,
            long endTime) {
        // Refreshes cloud control first, as createGodSeesSession does, then builds the URL without
        // creating a session or listener manager.
        updateGodSeesColudControl();

        return GodSees.getDeviceFileDownloadUrl(userId, fileKey, bizId, secretkey,
                token, param, shortToken, startTime, endTime);
    }

    /**
     * Normalises null and empty to "" for the app-start call.
     */
    private static synchronized String checkParam(String param) {
        if (TextUtils.isEmpty(param)) {
            return "";
        }
        return param;
    }

    /**
     * Reads the global config JSON, extracts the net part, and forwards it only when the result is
     * non-empty, so an empty extraction leaves the GodSees config as it was.
     */
    private static void updateGodSeesColudControl() {
        String configJson = CloudControlManager.getInstance().getConfigJson();

        String cloudControlJson = CloudControlNet.getNetCloudCtrolJsonStr(configJson);
        if (!TextUtils.isEmpty(cloudControlJson)) {
            GodSees.updateCC(cloudControlJson);
        }
    }

    /**
     * 业务回调信息代理类
     */
    private static class GodSeesListener {
        /**
         * One slot per listener interface. The setters write these slots and the proxy reads them
         * when delivering; all start null.
         */
        OnGodSeesVerifyTokenListener verifyTokenListener;
        OnGodSeesRecordTimelineListener recordTimelineListener;
        OnGodSeesRecordUpdateCurrentTimestampListener recordUpdateCurrentTimestampListener;
        OnGodSeesRecordPlaybackRateListener recordPlaybackRateListener;
        OnGodSeesSeekCompleteListener seekCompleteListener;
        OnGodSeesRecordPlayCompleteListener recordPlayCompleteListener;
        OnGodSeesVideoStateListener videoStateListener;
        OnGodSeesErrorListener errorListener;
        OnGodSeesReceiveFrameDataListener frameDataListener;
        OnRecordPauseListener recordPauseRespondListener;
        OnRecordResumeListener recordResumeRespondListener;

        /**
         * 置空
         */
        public void reset() {
            // Only reset() clears the slots; destroy and stop call it while holding this object's
            // monitor.
            verifyTokenListener = null;
            recordTimelineListener = null;
            recordUpdateCurrentTimestampListener = null;
            recordPlaybackRateListener = null;
            seekCompleteListener = null;
            recordPlayCompleteListener = null;
            videoStateListener = null;
            errorListener = null;
            frameDataListener = null;
            recordPauseRespondListener = null;
            recordResumeRespondListener = null;
        }
    }

    /**
     * Callback sink registered with GodSees.init. Most events are wrapped in runnables posted to
     * the main thread, each tagged with the session's current manager so it can be cancelled.
     * Frame data and signalling are delivered synchronously instead.
     */
    private static class QHVCNetGodSeesCallbackProxy implements GodSees.EventCallback {

        /**
         * Bound to the main looper, so every posted listener call runs on the main thread.
         */
        private Handler mHandler;

        /**
         * The field is always null here, so a Handler is always created.
         */
        public QHVCNetGodSeesCallbackProxy() {
            if (mHandler == null) {
                // Uses the main looper whatever thread builds the proxy.
                mHandler = new Handler(Looper.getMainLooper());
            }
        }

        /**
         * 转发函数
         *
         * @param run         转发回调
         * @param retractable 可回收事件.
         */
        public void post(Runnable run, Object retractable) {
            // A null token means the session has no manager, so the event is dropped rather than
            // posted untagged.
            if (mHandler != null && run != null && retractable != null) {
                // postAtTime with the current uptime runs as soon as possible, and unlike a plain
                // post it carries a token that removeCallbacksAndMessages can match.
                mHandler.postAtTime(run, retractable, SystemClock.uptimeMillis());
            }
        }

        /**
         * 根据Token回收事件
         *
         * @param token
         */
        public void removeRunnableByToken(Object token) {
            // Removes all pending posts whose token equals this one, or every pending post when
            // the token is null.
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(token);
            }
        }

        @Override
        public void onVerifyToken(final String sessionId, final int result) {
            // Runs on the GodSees callback thread; only the listener call is moved to the main
            // thread.
            NetLogger.i(TAG, "onVerifyToken sessionId = " + sessionId + ", result = " + result);
            if (TextUtils.isEmpty(sessionId)) {
                return;
            }

            Runnable run = new Runnable() {
                @Override
                public void run() {
                    // The map is looked up again at run time, so a session destroyed after posting
                    // delivers nothing.
                    GodSeesListener listenerManager = sListenerMap.get(sessionId);
                    if (listenerManager != null && listenerManager.verifyTokenListener != null) {
                        listenerManager.verifyTokenListener.onGodSeesVerifyToken(sessionId, result);
                    }
                }
            };
            // The token is the manager at posting time, so destroying or re-creating the session
            // cancels this post.
            post(run, sListenerMap.get(sessionId));
        }

        @Override
        public void onRecordTimeline(final String sessionId, final QHVCNetGodSeesRecordTimeline[] timeline) {
            // A null timeline is logged as count 0 and still passed on as null.
            NetLogger.i(TAG, "onRecordTimeline sessionId = " + sessionId + " timeline count = " +
                    (timeline != null ? timeline.length : 0));
            if (TextUtils.isEmpty(sessionId)) {
                return;
            }

            Runnable run = new Runnable() {
                @Override
                public void run() {
                    GodSeesListener listenerManager = sListenerMap.get(sessionId);
                    if (listenerManager != null && listenerManager.recordTimelineListener != null) {
                        listenerManager.recordTimelineListener.onGodSeesRecordTimeline(sessionId, timeline);
                    }
                }
            };
            // If no manager is registered, post drops the event.
            post(run, sListenerMap.get(sessionId));
        }

        @Override
        public void onRecordUpdateCurrentTimestamp(final String sessionId, final long timestamp) {
            // Logged at verbose level because position updates arrive often during playback.
            NetLogger.v(TAG, "onRecordUpdateCurrentTimestamp sessionId = " + sessionId + ", param1 = " + timestamp);
            if (TextUtils.isEmpty(sessionId)) {
                return;
            }

            Runnable run = new Runnable() {
                @Override
                public void run() {
                    GodSeesListener listenerManager = sListenerMap.get(sessionId);
                    if (listenerManager != null && listenerManager.recordUpdateCurrentTimestampListener != null) {
                        listenerManager.recordUpdateCurrentTimestampListener.onGodSeesRecordUpdateCurrentTimestamp(sessionId, timestamp);
                    }
                }
            };
            // Tagged with the session's manager so destroy can cancel any update that has not run
            // yet.
            post(run, sListenerMap.get(sessionId));
        }

        @Override
        public void onSeekComplete(final String sessionId) {
            NetLogger.i(TAG, "onSeekComplete sessionId = " + sessionId);
            if (TextUtils.isEmpty(sessionId)) {
                return;
            }

            Runnable run = new Runnable() {
                @Override
                public void run() {
                    GodSeesListener listenerManager = sListenerMap.get(sessionId);
                    if (listenerManager != null && listenerManager.seekCompleteListener != null) {
                        listenerManager.seekCompleteListener.onGodSeesSeekComplete(sessionId);
                    }
                }
            };
            // Dropped if the session has no manager at posting time.
            post(run, sListenerMap.get(sessionId));
        }

        @Override
        public void onRecordPlaybackRate(final String sessionId, final double speed) {
            NetLogger.i(TAG, "onRecordPlaybackRate sessionId = " + sessionId + " speed = " + speed);
            if (TextUtils.isEmpty(sessionId)) {
                return;
            }

            Runnable run = new Runnable() {
                @Override
                public void run() {
                    GodSeesListener listenerManager = sListenerMap.get(sessionId);
                    if (listenerManager != null && listenerManager.recordPlaybackRateListener != null) {
                        listenerManager.recordPlaybackRateListener.onGodSeesRecordPlaybackRate(sessionId, speed);
                    }
                }
            };
            // Tagged with the current manager, like the other posted events.
            post(run, sListenerMap.get(sessionId));
        }

        @Override
        public void onRecordPlayComplete(final String sessionId) {
            NetLogger.i(TAG, "onRecordPlayComplete sessionId = " + sessionId);
            if (TextUtils.isEmpty(sessionId)) {
                return;
            }

            Runnable run = new Runnable() {
                @Override
                public void run() {
                    GodSeesListener listenerManager = sListenerMap.get(sessionId);
                    if (listenerManager != null && listenerManager.recordPlayCompleteListener != null) {
                        listenerManager.recordPlayCompleteListener.onGodSeesRecordPlayComplete(sessionId);
                    }
                }
            };
            // Cancelled along with the other posts for this session when it is destroyed.
            post(run, sListenerMap.get(sessionId));
        }

        @Override
        public void onRecordPause(final String sessionId) {
            NetLogger.i(TAG, "onRecordPause sessionId = " + sessionId);
            if (TextUtils.isEmpty(sessionId)) {
                return;
            }

            Runnable run = new Runnable() {
                @Override
                public void run() {
                    GodSeesListener listenerManager = sListenerMap.get(sessionId);
                    if (listenerManager != null && listenerManager.recordPauseRespondListener != null) {
                        listenerManager.recordPauseRespondListener.onRecordPause(sessionId);
                    }
                }
            };
            // Dropped when the session is unknown at posting time.
            post(run, sListenerMap.get(sessionId));
        }

        @Override
        public void onRecordResume(final String sessionId) {
            NetLogger.i(TAG, "onRecordResume sessionId = " + sessionId);
            if (TextUtils.isEmpty(sessionId)) {
                return;
            }

            Runnable run = new Runnable() {
                @Override
                public void run() {
                    GodSeesListener listenerManager = sListenerMap.get(sessionId);
                    if (listenerManager != null && listenerManager.recordResumeRespondListener != null) {
                        listenerManager.recordResumeRespondListener.onRecordResume(sessionId);
                    }
                }
            };
            // Tagged with the current manager so teardown can remove it.
            post(run, sListenerMap.get(sessionId));
        }

        @Override
        public void onVideoState(final String sessionId, final String info) {
            // Heartbeat text goes to the log at debug level, unparsed.
            NetLogger.d(TAG, "onVideoState sessionId = " + sessionId + ", info = " + info);
            if (TextUtils.isEmpty(sessionId)) {
                return;
            }

            Runnable run = new Runnable() {
                @Override
                public void run() {
                    GodSeesListener listenerManager = sListenerMap.get(sessionId);
                    if (listenerManager != null && listenerManager.videoStateListener != null) {
                        listenerManager.videoStateListener.onGodSeesVideoState(sessionId, info);
                    }
                }
            };
            // Delivered on the main thread unless the session is torn down first.
            post(run, sListenerMap.get(sessionId));
        }

        @Override
        public void onError(final String sessionId, final int errCode) {
            // Errors are logged even when the event is later dropped for lack of a listener.
            NetLogger.e(TAG, "onError sessionId = " + sessionId + ", errCode = " + errCode);
            if (TextUtils.isEmpty(sessionId)) {
                return;
            }

            Runnable run = new Runnable() {
                @Override
                public void run() {
                    GodSeesListener listenerManager = sListenerMap.get(sessionId);
                    if (listenerManager != null && listenerManager.errorListener != null) {
                        listenerManager.errorListener.onGodSeesError(sessionId, errCode);
                    }
                }
            };
            // Delivered only if a manager exists now and an error listener exists when the
            // runnable runs.
            post(run, sListenerMap.get(sessionId));
        }

        @Override
        public void onSignallingSendData(String destId, String data) {
            NetLogger.i(TAG, "onSignallingSendData destId = " + destId + ", data = " + data);

            // The class lock stops the listener being swapped or cleared mid-call; the listener's
            // int result is discarded.
            synchronized (QHVCNetGodSees.class) {
                if (QHVCNetGodSees.sOnGodSeesSignallingSendDataListener != null) {
                    QHVCNetGodSees.sOnGodSeesSignallingSendDataListener.onGodSeesSignallingSendData(destId, data);
                }
            }
        }

        @Override
        public void onFrameDataCallback(String sessionId, int packetFlags, int packetSize, int packetType,
                                        long pts, long dts, int keyFrame, int frameSize) {
            // Uses the same class lock as destroyGodSeesSession, stopLocalServer and
            // setOnGodSeesFrameDataListener, so a listener is never called after its session's
            // teardown has finished.
            synchronized (QHVCNetGodSees.class) {
                // Only null is rejected here, unlike the empty-string check in the posted events.
                if (sessionId == null) {
                    return;
                }

                GodSeesListener listenerManager = sListenerMap.get(sessionId);
                // Called inline on the GodSees thread, so a slow listener holds the class lock and
                // blocks create, destroy and signalling until it returns.
                if (listenerManager != null && listenerManager.frameDataListener != null) {
                    listenerManager.frameDataListener.onGodSeesReceiveFrameData(sessionId, packetFlags, packetSize,
                            packetType, pts, dts, keyFrame, frameSize);
                }
            }
        }
    }
}
