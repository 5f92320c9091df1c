/*
 * Wraps one native player handle, a long id returned by JPlayer, and forwards playback, seek,
 * decoder, cache, recording and audio calls to JPlayer with that id. An id of 0 means no player is
 * open: the open methods set it, close resets it, and most other methods return a fallback value
 * instead of calling native code while it is 0. A static Vector shared by every instance holds the
 * ids of open players. handleListInit runs JPlayer.init before the first open and again once the
 * list has emptied, and close calls JPlayer.uninit when it removes the last id. Callers set SN,
 * Cid and Sid before openLivePlayer, open before configuring, and call close last.
 */
package com.qihoo.livecloud.play;

import android.content.Context;
import android.text.TextUtils;
import android.view.Surface;

import com.qihoo.livecloud.config.PlayerSettings;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.play.jni.JPlayer;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.videocloud.model.MediaInformation;

import java.util.Map;
import java.util.Vector;

public class PlayerControl {
    private static final String TAG = "QHVCPlayer";
    /**
     * mSN, mCid and mSid must all be non-empty or openLivePlayer refuses to open; mUid may stay
     * empty and is still forwarded.
     */
    private String mSN = "";
    private String mCid = "";
    private String mUid = "";
    private String mSid = "";
    private String mUri = "http://schedule.example/streamschedule";  // 调度地址
    /**
     * Static, so every instance passes the same source type to both openEx and setSessionEx.
     */
    private static int SRC_TYPE = 1001;

    /**
     * Written by openLivePlayer and read later by multipleRegister, which declines to register a
     * sub entry while it is 0.
     */
    private int deputyId = 0;  //副屏id

    /**
     * 0 is the "no native player" sentinel that the guards in most methods test before calling
     * native code.
     */
    private long mPlayerId = 0L;
    private JPlayer mPlayer;
    private PlayerCallback mCallback;

    /**
     * Upper bound applied in setPreviewDuration; larger requests are lowered to this value, not
     * rejected.
     */
    private static final int PREVIEW_DURATION_MAX = 300000;

    /**
     * mPlayer is assigned only here, so the mPlayer == null guards below only matter if this field
     * is ever changed elsewhere.
     */
    public PlayerControl() {
        mPlayer = new JPlayer();
    }

    public PlayerCallback getCallback() {
        return mCallback;
    }

    public static String getNativeVersion() {
        String version = "0.0.0.0";
        try {
            version = JPlayer.getNativeVersion();
        } catch (Throwable e) {
            PlayerLogger.e(TAG, "QHVCPlayer, " + e.getMessage());
        }
        PlayerLogger.i(TAG, "player native version: " + version);
        return version;
    }

    public long getPlayerId() {
        return mPlayerId;
    }

    /**
     * Replaces the id directly without adding it to or removing it from the shared handle list.
     */
    public void setPlayerId(long playerId) {
        this.mPlayerId = playerId;
    }

    /**
     * 设置静音
     */
    public void setMute(boolean mute) {
        if (mPlayer == null) {
            return;
        }
        PlayerLogger.i(TAG, mPlayerId, "JPlayer.setMute: " + mute);
        mPlayer.setMute(mPlayerId, mute);
    }

    public void playSound() {
        if (mPlayer == null) {
            return;
        }
        PlayerLogger.i(TAG, mPlayerId, "JPlayer.playSound");
        mPlayer.playSound(mPlayerId);
    }

    /**
     * The player is stopped before it is closed. The list update and the uninit check then run
     * under the PlayerControl.class monitor, which is the same lock handleListInit holds as a
     * static synchronized method, so one thread's init and another's uninit cannot interleave.
     */
    public void close(int closeType) {
        if (mPlayer == null) {
            return;
        }
        mPlayer.stop(mPlayerId);
        mPlayer.close(mPlayerId, closeType);

        synchronized (PlayerControl.class) {
            if (handleList != null) {
                PlayerLogger.i(TAG, mPlayerId, "handle list remove: " + mPlayerId);
                handleList.remove(String.valueOf(mPlayerId));
            }
            mPlayerId = 0L;
            // 最后一个播放器关闭时释放native资源
            if (handleList == null || handleList.size() == 0) {
                PlayerLogger.i(TAG, mPlayerId, "JPlayer.uninit");
                JPlayer.uninit();
            }
        }
    }

    /**
     * Requires an already opened player. Any native failure is swallowed, and the current id is
     * returned whether or not the start succeeded.
     */
    public long startLive(Map<String, Object> params) {
        if (mPlayer == null || mPlayerId == 0L) {
            return 0L;
        }
        try {
            PlayerLogger.i(TAG, mPlayerId, "JPlayer.startLiveEx param=" + params);
            mPlayer.startLiveEx(mPlayerId, params);
        } catch (Throwable t) {}
        return mPlayerId;
    }

    /**
     * 播放直播
     */
    public long openLivePlayer(int deputyId, int parserMode, int decodeType, Map<String, Object> params) {
        // If any required session field is empty, the stored id is also cleared, so later guarded
        // calls become no-ops until a successful open.
        if (mPlayer == null || TextUtils.isEmpty(mSN) || TextUtils.isEmpty(mCid) ||
                TextUtils.isEmpty(mSid)) {
            mPlayerId = 0L;
            return 0L;
        }

        // Runs before openEx so the native layer is initialised, or re-initialised after a final
        // close, before the first handle is created.
        handleListInit();
        this.deputyId = deputyId;
        // With no handle yet a new one is opened. Otherwise setSessionEx reuses the existing
        // handle with the new session fields, and whatever id it returns replaces mPlayerId.
        if (mPlayerId == 0L) {
            PlayerLogger.i(TAG, mPlayerId, "JPlayer.open");
            mPlayerId = mPlayer.openEx(mSN, mCid, mUid, mUri, 1, SRC_TYPE, deputyId, parserMode, mSid, decodeType, params);
        } else {
            PlayerLogger.i(TAG, mPlayerId, "JPlayer.setSession");
            mPlayerId = mPlayer.setSessionEx(mPlayerId, mSN, mCid, mUid, mUri, 1, SRC_TYPE, deputyId, parserMode, params);
        }

        // The contains check keeps the list from holding the same id twice when setSessionEx hands
        // back the handle that is already registered.
        if (handleList != null && mPlayerId != 0 && !handleList.contains(String.valueOf(mPlayerId))) {
            handleList.add(String.valueOf(mPlayerId));
        }
        return mPlayerId;
    }

    /**
     * 播放本地文件或网络资源
     */
    public long openVideoUrl(String videoUrl) {
        handleListInit();
        if (mPlayer != null) {
            PlayerLogger.i(TAG, mPlayerId, "JPlayer.openVideoUrl");
            // Always opens a new handle and overwrites any id already held; mSid is passed even
            // though openLivePlayer's empty-field check is not applied here.
            mPlayerId = mPlayer.openVideoUrl(videoUrl, mSid, 1);
        } else {
            mPlayerId = 0L;
        }

        if (handleList != null && mPlayerId != 0) {
            handleList.add(String.valueOf(mPlayerId));
        }
        return mPlayerId;
    }

    /**
     * 播放本地或网络HLS资源
     */
    public long openHls(String videoUrl, int playType, int decodeType, boolean isAppendHeader, int bufferTime) {
        handleListInit();
        if (mPlayer != null) {
            PlayerLogger.i(TAG, mPlayerId, "JPlayer.openHls url=" + videoUrl
                    + " trustPts=" + playType + " seekto=" + decodeType + " isCallBackDecode=" + isAppendHeader + " accurateSeekTo=" + bufferTime);
            // The native side takes the header flag as an int, so true becomes 1 and false becomes
            // 0.
            mPlayerId = mPlayer.openHls(videoUrl, playType, decodeType, isAppendHeader ? 1 : 0, bufferTime, mSid);
        } else {
            mPlayerId = 0L;
        }

        if (handleList != null && mPlayerId != 0) {
            handleList.add(String.valueOf(mPlayerId));
        }
        return mPlayerId;
    }

    public int seekTo(int seekTo) {
        if (mPlayer == null) {
            return -1;
        }
        PlayerLogger.i(TAG, mPlayerId, "JPlayer.seekTo = " + seekTo);
        return mPlayer.seekTo(mPlayerId, seekTo);
    }

    /**
     * forceSeek true chooses seekToAccurate with flag 1; false behaves exactly like the
     * one-argument seekTo.
     */
    public int seekTo(int seekTo, boolean forceSeek) {
        if (mPlayer == null) {
            return -1;
        }
        if (forceSeek) {
            PlayerLogger.i(TAG, mPlayerId, "JPlayer.seekToAccurate = " + seekTo);
            return mPlayer.seekToAccurate(mPlayerId, seekTo, 1);
        } else {
            PlayerLogger.i(TAG, mPlayerId, "JPlayer.seekTo = " + seekTo);
            return mPlayer.seekTo(mPlayerId, seekTo);
        }
    }

    /**
     * Returns -1 only when there is no JPlayer object; otherwise the native result is passed
     * through unchanged.
     */
    public int pause(int pause) {
        if (mPlayer == null) {
            return -1;
        }
        PlayerLogger.i(TAG, mPlayerId, "JPlayer.pause = " + pause);
        return mPlayer.pause(mPlayerId, pause);
    }

    public long getPosition() {
        if (mPlayer == null) {
            return -1;
        }
        long pos_duration = mPlayer.position(mPlayerId);
        // The raw long is logged in both decimal and hex before being returned unmodified.
        PlayerLogger.v(TAG, "getPosition(pos_duration)=" + pos_duration + "---0x" + Long.toHexString(pos_duration));
        return pos_duration;
    }

    public long getCacheDuration() {
        // -1 is returned when there is no JPlayer object or when the native method is not linked;
        // only UnsatisfiedLinkError is caught here.
        long cacheDuration = -1;
        if (mPlayer != null) {
            try {
                cacheDuration = mPlayer.getCacheDuration(mPlayerId);
            } catch (UnsatisfiedLinkError ignore) {
            }
        }
        return cacheDuration;
    }

    public void setTrustPts(int trustPts) {
        if (mPlayer == null) {
            return;
        }
        PlayerLogger.i(TAG, mPlayerId, "JPlayer.trustPts trustPts = " + trustPts);
        mPlayer.trustPts(mPlayerId, trustPts);
    }

    /**
     * The callback is stored and registered with whatever id is current, so calling this before an
     * open registers it against id 0.
     */
    public void setCallback(PlayerCallback callback) {
        if (mPlayer == null) {
            return;
        }
        mCallback = callback;
        mPlayer.setPlayerCallback(mPlayerId, callback);
    }

    public boolean snapshot(String snapPath) {
        if (mPlayer == null) {
            return false;
        }
        PlayerLogger.i(TAG, mPlayerId, "JPlayer.snapshot path = " + snapPath);
        return mPlayer.snapshot(mPlayerId, snapPath);
    }

    /**
     * Static, so thumbnails can be made without opening a player; the native result code is
     * returned as is.
     */
    public static int generateThumbnail(String videoPath, String thumbnailPath, int width, int height, long clipDuration) {
        PlayerLogger.i(TAG, "JPlayer.genthumb videoPath=" + videoPath + " jpgPath=" + thumbnailPath + " w=" + width + " h=" + height + " pos=" + clipDuration);
        return JPlayer.genthumb(videoPath, thumbnailPath, width, height, clipDuration);
    }

    /**
     * 设置SDK日志
     */
    @Deprecated
    public void setLogPrint(int logEnable, int logLevel, String logPath) {
        if (mPlayer == null) {
            return;
        }
        mPlayer.setLogPrint(logEnable, logLevel, logPath);
    }

    /**
     * 设置传输层日志
     */
    @Deprecated
    public void setTransportLog(String transportLog) {
        if (mPlayer == null) {
            return;
        }
        mPlayer.setTransportLog(transportLog);
    }

    public void setSN(String deviceId) {
        mSN = deviceId;
    }

    public void setCid(String cid) {
        mCid = cid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public void setSid(String sid) {
        mSid = sid;
    }

    public void setUseHwDecoderPriority(int use, String videoCodecName) {
        if (mPlayer == null) {
            return;
        }
        PlayerLogger.i(TAG, mPlayerId, "JPlayer.setUseHwDecoderPriority flags=" + use + " pn=" + videoCodecName);
        mPlayer.setUseHwDecoderPriority(mPlayerId, use, videoCodecName);
    }

    public int getUseHwDecoder() {
        if (mPlayer == null) {
            return 0;
        }
        return mPlayer.getUseHwDecoder(mPlayerId);
    }

    /**
     * 多路注册
     */
    public int multipleRegister(int sub) {
        if (mPlayer == null) {
            return 0;
        }
        // Registering with sub == 1 needs both an open player and a nonzero deputyId, otherwise 0
        // is returned; other sub values are forwarded even with id 0.
        if (sub == 1 && (mPlayerId == 0L || deputyId == 0)) {
            return 0;
        }
        PlayerLogger.i(TAG, mPlayerId, "JPlayer.multipleRegister deputyId=" + deputyId + " value=" + sub);
        return JPlayer.multipleRegister(mPlayerId, deputyId, sub);
    }

    public void playerSetting(PlayerSettings setting) {
        // A null settings object is ignored instead of being passed to native code.
        if (mPlayer == null || setting == null) {
            return;
        }
        PlayerLogger.i(TAG, mPlayerId, "JPlayer.playerSetting");
        JPlayer.playerSetting(mPlayerId, setting);
    }

    public void setInBackground(boolean inBackground) {
        if (mPlayer == null || mPlayerId == 0L) {
            return;
        }
        PlayerLogger.i(TAG, mPlayerId, "JPlayer.inBackground = " + inBackground);
        JPlayer.inBackground(mPlayerId, inBackground);
    }

    public void setHalfDisplay(int halfDisplay) {
        if (mPlayer == null) {
            return;
        }
        PlayerLogger.i(TAG, mPlayerId, "JPlayer.halfDisplay = " + halfDisplay);
        JPlayer.halfDisplay(mPlayerId, halfDisplay);
    }

    // 开始直播录制音频(AAC)
    public void startRecordAAC(Object listener, int interval, long instance) {
        if (mPlayer == null || mPlayerId == 0L || listener == null) {
            return;
        }
        PlayerLogger.i(TAG, mPlayerId, "JPlayer.startRecordAAC buffer=" + listener + " size=" + interval + " time=" + instance);
        JPlayer.startRecordAAC(mPlayerId, listener, interval, instance);
    }

    // 结束直播录制音频
    public void stopRecordAAC() {
        if (mPlayer == null || mPlayerId == 0L) {
            return;
        }
        PlayerLogger.i(TAG, mPlayerId, "JPlayer.stopRecordAAC");
        JPlayer.stopRecordAAC(mPlayerId);
    }

    // 获取当前流时间
    public long getcurrentstreamtime() {
        if (mPlayer == null || mPlayerId == 0L) {
            return 0;
        }
        return JPlayer.getcurrentstreamtime(mPlayerId);
    }

    // 添加到同步组
    public void addToGroup(int group) {
        if (mPlayer == null || mPlayerId == 0L) {
            return;
        }
        PlayerLogger.i(TAG, mPlayerId, "JPlayer.addtogroup group=" + group);
        JPlayer.addtogroup(mPlayerId, group);
    }

    public void setCacheFilePath(String filePath, long maxTimeCacheSize, long maxDiskCacheSize) {
        if (mPlayer == null || mPlayerId == 0L) {
            return;
        }
        PlayerLogger.i(TAG, mPlayerId, "JPlayer.setCacheFilePath filePath=" + filePath + " maxCacheDuration=" + maxTimeCacheSize + " maxCacheFileSize=" + maxDiskCacheSize);
        JPlayer.setCacheFilePath(mPlayerId, filePath, maxTimeCacheSize, maxDiskCacheSize);
    }

    public void setPlayMode(int playMode) {
        if (mPlayer == null || mPlayerId == 0L) {
            return;
        }
        PlayerLogger.i(TAG, mPlayerId, "JPlayer.setPlayMode mode=" + playMode);
        JPlayer.setPlayMode(mPlayerId, playMode);
    }

    public void setSurface(String path, long mode, Surface surface) {
        // Has no guards and does not use mPlayerId; the caller-supplied path and mode go straight
        // to the static native call.
        PlayerLogger.i(TAG, mPlayerId, "JPlayer.setSurface from=" + path + " playerId=" + mode + " surface=" + surface);
        JPlayer.setSurface(path, mode, surface);
    }

    /**
     * 设置预览时长
     */
    public void setPreviewDuration(long playerId, int duration) {
        // The guard checks this instance's id, but the caller's playerId is what gets forwarded.
        // Durations of 0 or less are ignored; for example 500000 is clamped to 300000, while
        // 120000 passes unchanged.
        if (mPlayer == null || mPlayerId == 0L || duration <= 0) {
            return;
        }
        if (duration > PREVIEW_DURATION_MAX) {
            duration = PREVIEW_DURATION_MAX;
        }
        PlayerLogger.i(TAG, mPlayerId, "setPreviewDuration: " + playerId + " , " + duration);
        JPlayer.setPreviewDuration(playerId, duration);
    }

    /**
     * Unguarded: the caller's id is forwarded even if this instance has no open player, and info
     * is filled by the native side.
     */
    public int getAudioInfo(long playerId, AudioInfo info) {
        return JPlayer.getAudioInfo(playerId, info);
    }

    public void getMediaInformation(long playerId, MediaInformation information) {
        JPlayer.getMediaInformation(playerId, information);
    }

    /**
     * Static, so it can be called before any PlayerControl exists.
     */
    public static void setAppContext(Context context) {
        JPlayer.setAppContext(context);
    }


    public void setStreamType(int streamType) {
        if (mPlayer == null || mPlayerId == 0L) {
            return;
        }
        PlayerLogger.i(TAG, mPlayerId, "JPlayer.setStreamType streamType=" + streamType);
        JPlayer.setStreamType(mPlayerId, streamType);
    }

    /**
     * Like the other decoder methods below, this needs this instance to hold an open player but
     * acts on the caller-supplied playerId.
     */
    public void setUseQy265dec(long playerId, int use) {
        if (mPlayer == null || mPlayerId == 0L) {
            return;
        }
        PlayerLogger.i(TAG, mPlayerId, "JPlayer.setUseQy265dec flags=" + use);
        mPlayer.setUseQy265dec(playerId, use);
    }

    /**
     * -1 signals that this instance has no open player.
     */
    public int getUseQy265dec(long playerId) {
        if (mPlayer == null || mPlayerId == 0L) {
            return -1;
        }
        return mPlayer.getUseQy265dec(playerId);
    }

    @SuppressWarnings("unused")
    public void setUseLent265SoPath(long playerId, String path) {
        if (mPlayer == null || mPlayerId == 0L) {
            return;
        }
        try {
            PlayerLogger.i(TAG, mPlayerId, "JPlayer.setUseLent265SoPath playerId=" + playerId + " lent265soPath=" + path);
            mPlayer.setUseLent265SoPath(playerId, path);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void setUseLent265dec(long playerId, int use) {
        if (mPlayer == null || mPlayerId == 0L) {
            return;
        }
        try {
            PlayerLogger.i(TAG, mPlayerId, "JPlayer.setUseLent265dec playerId=" + playerId + " flags=" + use);
            mPlayer.setUseLent265dec(playerId, use);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Returns -1 both when there is no open player and when the native call throws.
     */
    public int getUseLent265dec(long playerId) {
        if (mPlayer == null || mPlayerId == 0L) {
            return -1;
        }
        try {
            return mPlayer.getUseLent265dec(playerId);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return -1;
    }

    /**
     * Player多实例支持
     */
    private static volatile Vector<String> handleList;

    /**
     * The first call creates the list and initialises the native layer. Later calls initialise
     * again only when the list is empty, for example after the last close has already run uninit.
     */
    private static synchronized void handleListInit() {
        if (handleList == null) {
            handleList = new Vector<>();
            PlayerLogger.i(TAG, "JPlayer.init");
            JPlayer.init();
        } else if (handleList.size() <= 0) {
            JPlayer.init();
        }
    }

    public void setVolume(float volume) {
        if (mPlayer == null || mPlayerId == 0L) {
            return;
        }
        PlayerLogger.i(TAG, mPlayerId, "JPlayer.setAudioVolume volume=" + volume);
        JPlayer.setAudioVolume(mPlayerId, volume);
    }

    public float getVolume() {
        if (mPlayer == null || mPlayerId == 0L) {
            // -1 means no open player; any other value comes from the native side.
            return -1;
        }
        return JPlayer.getAudioVolume(mPlayerId);
    }

    public void setPlayBackRate(float speed) {
        if (mPlayer == null || mPlayerId == 0L) {
            return;
        }
        // Unlike its neighbours, this log line is written without the player id.
        PlayerLogger.i(TAG, "JPlayer.setPlayBackRate rate=" + speed);
        mPlayer.setPlayBackRate(mPlayerId, speed);
    }

    /**
     * This instance's id and the caller's array of other ids are both forwarded, along with
     * needClear; -1 means no open player.
     */
    public int stopCache(long[] playerIds, int needClear) {
        if (mPlayer == null || mPlayerId == 0L) {
            return -1;
        }
        PlayerLogger.i(TAG, mPlayerId, "JPlayer.stopCache forceStop=" + needClear);
        return JPlayer.stopCache(mPlayerId, playerIds, needClear);
    }

    /**
     * Forwards with the current id; -1 means no open player.
     */
    public int resumeCache() {
        if (mPlayer == null || mPlayerId == 0L) {
            return -1;
        }
        PlayerLogger.i(TAG, mPlayerId, "JPlayer.resumeCache");
        return JPlayer.resumeCache(mPlayerId);
    }

    /**
     * Forwards path, token and config with the current id; -1 means no open player.
     */
    public int initRecorder(String recordPath, String token, RecordConfig config) {
        if (mPlayer == null || mPlayerId == 0L) {
            return -1;
        }
        PlayerLogger.i(TAG, mPlayerId, "JPlayer.initRecorder filePath=" + recordPath + " fmt=" + token + " config=" + config);
        return mPlayer.initRecorder(mPlayerId, recordPath, token, config);
    }

    /**
     * Returns -1 when no player is open; otherwise the native result is passed back.
     */
    public int startRecorder() {
        if (mPlayer == null || mPlayerId == 0L) {
            return -1;
        }
        PlayerLogger.i(TAG, mPlayerId, "JPlayer.startRecorder");
        return mPlayer.startRecorder(mPlayerId);
    }

    /**
     * Returns -1 when no player is open; otherwise the native result is passed back.
     */
    public int stopRecorder() {
        if (mPlayer == null || mPlayerId == 0L) {
            return -1;
        }
        PlayerLogger.i(TAG, mPlayerId, "JPlayer.stopRecorder");
        return mPlayer.stopRecorder(mPlayerId);
    }

    /**
     * Returns -1 when no player is open but 0 when the native call throws, so the two cases give
     * different values.
     */
    public int getAudioVolumeHeight() {
        if (mPlayer == null || mPlayerId == 0L) {
            return -1;
        }
        try {
            return mPlayer.getAudioVolumeHeight(mPlayerId);
        } catch (Throwable t) {
            // ignore
        }
        return 0;
    }

    /**
     * An empty string covers both no open player and a failing native lookup.
     */
    public String getHwDecoderName() {
        if (mPlayer == null || mPlayerId == 0L) {
            return "";
        }
        try {
            return JPlayer.getHwDecoderName(mPlayerId);
        } catch (Throwable t) {
            // ignore
        }
        return "";
    }

    /**
     * Failures are swallowed silently; no log is written if the native call throws.
     */
    public void setTransport(int type) {
        if (mPlayer == null || mPlayerId == 0L) {
            return;
        }
        try {
            PlayerLogger.i(TAG, mPlayerId, "JPlayer.setTransport protocol=" + type);
            JPlayer.setTransport(mPlayerId, type);
        } catch (Throwable t) {
            // ignore
        }
    }

    /**
     * The guard checks this instance's id, but the stream data is written to the caller-supplied
     * playerId; -1 is returned for no player and for any native error.
     */
    public int writeStream(long playerId, int streamIndex, long streamPayload, int dataSize, long pts, long dts,
                            int keyFrame, long streamInstance) {
        if (mPlayer == null || mPlayerId == 0L) {
            return -1;
        }
        try {
            return JPlayer.writeStream(playerId, streamIndex, streamPayload, dataSize, pts, dts, keyFrame, streamInstance);
        } catch (Throwable e) {
            // ignore
        }
        return -1;
    }

    @SuppressWarnings("unused")
    public int getAVSync(long instance) {
        if (mPlayer == null || mPlayerId == 0L) {
            return 0;
        }
        try {
            return JPlayer.getAVSync(instance);
        } catch (Throwable e) {
            // ignore
        }
        return 0;
    }

    @SuppressWarnings("unused")
    public void setReferer(long instance, String referer) {
        if (mPlayer == null || mPlayerId == 0L) {
            return;
        }
        try {
            mPlayer.setReferer(instance, referer);
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * Forwards the key and credential flag for the caller-supplied instance; native errors are
     * swallowed and nothing is reported back.
     */
    public void setDecryptKey(long instance, String decryptKey, int useCredentials) {
        if (mPlayer == null || mPlayerId == 0L) {
            return;
        }
        try {
            mPlayer.setDecryptKey(instance, decryptKey, useCredentials);
        } catch (Throwable e) {
            // ignore
        }
    }
}
