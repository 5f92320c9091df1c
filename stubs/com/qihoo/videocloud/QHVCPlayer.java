package com.qihoo.videocloud;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.livecloud.play.RecordConfig;
import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the video-cloud player SDK's player (native demuxer/decoder, not part of the
 * project). A plain stand-in: it keeps the source and the play state and reports prepared on the
 * main looper after prepareAsync, so the app's player code runs; it decodes, renders and records
 * nothing.
 */
public class QHVCPlayer implements IQHVCPlayerAdvanced {

    private static long nextPlayerId = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long playerId;
    private String path;
    private int playType;
    private boolean prepared;
    private boolean playing;
    private boolean paused;
    private boolean mute;
    private float volume = 1.0f;
    private int position;

    private OnPreparedListener onPreparedListener;

    public QHVCPlayer(Context context) {
        synchronized (QHVCPlayer.class) {
            playerId = nextPlayerId++;
        }
    }

    public static String getNativeVersion() {
        return "0";
    }

    @Override
    public void setDataSource(int playType, String path, String cookie) {
        this.playType = playType;
        this.path = path;
    }

    @Override
    public void setDataSource(int playType, String path, String cookie, Map<String, Object> opts) {
        setDataSource(playType, path, cookie);
    }

    @Override
    public void setDataSource(int playType, String path, String cookie, String session, Map<String, Object> opts) {
        setDataSource(playType, path, cookie);
    }

    @Override
    public void setDataSource(int playType, String[] paths, String[] names, int groupId, String cookie, String session, Map<String, Object> opts) {
        setDataSource(playType, paths != null && paths.length > 0 ? paths[0] : null, cookie);
    }

    @Override
    public void prepareAsync() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (path == null) {
                    return;
                }
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared();
                }
            }
        });
    }

    @Override
    public void start() {
        playing = true;
        paused = false;
    }

    @Override
    public void pause() {
        paused = true;
        playing = false;
    }

    @Override
    public void stop() {
        playing = false;
        paused = false;
    }

    @Override
    public void stop(int reason) {
        stop();
    }

    @Override
    public void release() {
        stop();
        prepared = false;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setMute(boolean mute) {
        this.mute = mute;
    }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public boolean isMute() {
        return mute;
    }

    @Override
    public int getRenderMode() {
        return 0;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public int getCurrentPosition() {
        return position;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public void seekTo(int msec) {
        position = msec;
    }

    @Override
    public void seekTo(int msec, boolean positionAccurate) {
        seekTo(msec);
    }

    @Override
    public void setDisplay(ILiveCloudDisplay view) {
    }

    @Override
    public void setSurface(String path, SurfaceTexture texture) {
    }

    @Override
    public int setSurfaceViewport(int x, int y, int width, int height) {
        return 0;
    }

    @Override
    public void setScreenOnWhilePlaying(boolean on) {
    }

    @Override
    public Map<String, Object> getMediaInformation() {
        Map<String, Object> info = new HashMap<String, Object>();
        if (prepared) {
            info.put(KEY_MEDIA_INFO_REAL_URL_STRING, path);
        }
        return info;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }

    @Override
    public void setOnBufferingEventListener(OnBufferingEventListener listener) {
    }

    @Override
    public void setOnProgressChangeListener(onProgressChangeListener listener) {
    }

    @Override
    public long getPlayerId() {
        return playerId;
    }

    @Override
    public void setSurfaceRenderListener(SurfaceRenderListener listener) {
    }

    @Override
    public void disableRender(boolean disable) {
    }

    @Override
    public void setPlayBackRate(float speed) {
    }

    @Override
    public int addToGroup(int taskGroup) {
        return 0;
    }

    @Override
    public boolean snapshot(QHVCSnapshotListener listener) {
        return false;
    }

    @Override
    public boolean snapshot(String saveCacheFilename) {
        return false;
    }

    @Override
    public int startRecorder(String filename, String format, RecordConfig config, OnRecordListener callback) {
        return -1;
    }

    @Override
    public int stopRecorder() {
        return -1;
    }

    @Override
    public void setOnUserDefinedDataListener(OnUserDefinedDataListener listener) {
    }

    @Override
    public int setResolutionAdapt(boolean adapt, QHVCSwitchResolutionListener listener) {
        return -1;
    }

    @Override
    public void setOnPacketListener(OnPacketListener listener) {
    }

    @Override
    public long getCurrentStreamTime() {
        return position;
    }

    @Override
    public long getLiveCurrentTimestamp() {
        return 0;
    }

    @Override
    public int writeStream(long pts, int packetType, long dts, int time_base, long size, long dataOffset, int bicVersion, long bufferSize) {
        return -1;
    }

    @Override
    public int getPropertyRotate() {
        return 0;
    }

    @Override
    public void setOnSeiMetaListener(OnSeiMetaListener listener) {
    }

    @Override
    public void setFilterValues(float mask, float volume, float number) {
    }

    @Override
    public void setOnAudioPCMListener(OnAudioPCMListener listener) {
    }

    @Override
    public void setOnAudioVolumeListener(OnAudioVolumeListener listener, long interval) {
    }

    @Override
    public void switchResolution(int type, QHVCSwitchResolutionListener listener) {
    }

    @Override
    public int switchResolutionStop(String cSeq) {
        return -1;
    }

    @Override
    public void setOnPlayerNetStatsListener(OnPlayerNetStatsListener listener) {
    }

    @Override
    public int getDecoderMode() {
        return 0;
    }

    @Override
    public boolean isSystemMediaPlayer() {
        return false;
    }
}
