package com.qihoo.livecloud.play.jni;

import android.content.Context;
import android.view.Surface;

import com.qihoo.livecloud.config.PlayerSettings;
import com.qihoo.livecloud.play.AudioInfo;
import com.qihoo.livecloud.play.RecordConfig;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.videocloud.model.MediaInformation;

import java.util.Map;

/**
 * Stand-in for the video-cloud SDK's native player (JNI, its libraries not part of the project).
 * A plain stand-in: no stream is ever opened (the open calls return player id 0, which the
 * caller treats as failure), and every other call does nothing.
 */
public class JPlayer {

    public static String getNativeVersion() { return "0.0.0.0"; }
    public static void init() {}
    public static void uninit() {}
    public static int genthumb(String videoPath, String thumbnailPath, int width, int height, long clipDuration) { return -1; }
    public static int multipleRegister(long playerId, int deputyId, int sub) { return 0; }
    public static void playerSetting(long playerId, PlayerSettings setting) {}
    public static void inBackground(long playerId, boolean inBackground) {}
    public static void halfDisplay(long playerId, int halfDisplay) {}
    public static void startRecordAAC(long playerId, Object listener, int interval, long instance) {}
    public static void stopRecordAAC(long playerId) {}
    public static long getcurrentstreamtime(long playerId) { return 0; }
    public static void addtogroup(long playerId, int group) {}
    public static void setCacheFilePath(long playerId, String filePath, long maxTimeCacheSize, long maxDiskCacheSize) {}
    public static void setPlayMode(long playerId, int playMode) {}
    public static void setSurface(String path, long mode, Surface surface) {}
    public static void setPreviewDuration(long playerId, int duration) {}
    public static int getAudioInfo(long playerId, AudioInfo info) { return -1; }
    public static void getMediaInformation(long playerId, MediaInformation information) {}
    public static void setAppContext(Context context) {}
    public static void setStreamType(long playerId, int streamType) {}
    public static void setAudioVolume(long playerId, float volume) {}
    public static float getAudioVolume(long playerId) { return 0; }
    public static int stopCache(long playerId, long[] playerIds, int needClear) { return -1; }
    public static int resumeCache(long playerId) { return -1; }
    public static String getHwDecoderName(long playerId) { return ""; }
    public static void setTransport(long playerId, int type) {}
    public static int writeStream(long playerId, int streamIndex, long streamPayload, int dataSize, long pts, long dts, int keyFrame, long streamInstance) { return -1; }
    public static int getAVSync(long instance) { return 0; }

    public void setMute(long playerId, boolean mute) {}
    public void playSound(long playerId) {}
    public void stop(long playerId) {}
    public void close(long playerId, int closeType) {}
    public void startLiveEx(long playerId, Map<String, Object> params) {}
    public long openEx(String sn, String cid, String uid, String uri, int a, int srcType, int deputyId, int parserMode, String sid, int decodeType, Map<String, Object> params) { return 0; }
    public long setSessionEx(long playerId, String sn, String cid, String uid, String uri, int a, int srcType, int deputyId, int parserMode, Map<String, Object> params) { return 0; }
    public long openVideoUrl(String url, String sid, int a) { return 0; }
    public long openHls(String url, int playType, int decodeType, int appendHeader, int bufferTime, String sid) { return 0; }
    public int seekTo(long playerId, int seekTo) { return -1; }
    public int seekToAccurate(long playerId, int seekTo, int accurate) { return -1; }
    public int pause(long playerId, int pause) { return -1; }
    public long position(long playerId) { return 0; }
    public long getCacheDuration(long playerId) { return 0; }
    public void trustPts(long playerId, int trustPts) {}
    public void setPlayerCallback(long playerId, PlayerCallback callback) {}
    public boolean snapshot(long playerId, String path) { return false; }
    public void setLogPrint(int logEnable, int logLevel, String logPath) {}
    public void setTransportLog(String transportLog) {}
    public void setUseHwDecoderPriority(long playerId, int use, String videoCodecName) {}
    public int getUseHwDecoder(long playerId) { return 0; }
    public void setUseQy265dec(long playerId, int use) {}
    public int getUseQy265dec(long playerId) { return -1; }
    public void setUseLent265SoPath(long playerId, String path) {}
    public void setUseLent265dec(long playerId, int use) {}
    public int getUseLent265dec(long playerId) { return -1; }
    public void setPlayBackRate(long playerId, float speed) {}
    public int initRecorder(long playerId, String recordPath, String token, RecordConfig config) { return -1; }
    public int startRecorder(long playerId) { return -1; }
    public int stopRecorder(long playerId) { return -1; }
    public int getAudioVolumeHeight(long playerId) { return 0; }
    public void setReferer(long instance, String referer) {}
    public void setDecryptKey(long instance, String decryptKey, int useCredentials) {}
}
