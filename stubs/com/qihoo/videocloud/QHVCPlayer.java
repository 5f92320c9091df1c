/*
 * Times playback without decoding anything. Each prepareAsync and each release bump a generation
 * counter, so a prepare result that reaches the main looper after a newer prepare or a release is
 * dropped. The prepared, error, start-info and completion callbacks all run through one
 * main-looper handler. While playing, the position is a base value plus the uptime since
 * startedAt, capped at the duration when one is known. Pause and stop fold the elapsed time into
 * the base and cancel the single completion runnable; seek sets a new base, restarts the clock and
 * reschedules completion. Between startRecorder and stopRecorder the recorder holds only the file,
 * listener, bitrate and start time.
 */
package com.qihoo.videocloud;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.qihoo.livecloud.play.RecordConfig;
import com.qihoo.livecloud.play.VideoRecordConfig;
import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the video-cloud player SDK's player (native demuxer/decoder, not part of the
 * project). A plain stand-in that times playback: the address it is given to play is printed
 * (`== player URL`, as the launcher prints a web view's); prepareAsync reads the source's
 * duration and picture size with MediaMetadataRetriever on a worker thread and reports prepared
 * on the main looper (a live stream has no duration and is not read); start posts the start info, the
 * position runs with the clock while playing, pause, seek and stop act on it, and completion is
 * reported at the end. It decodes and renders nothing. The recorder takes an MP4 recording of a
 * prepared source: stopRecorder writes to the given file an MP4 whose movie header (moov/mvhd)
 * holds the recorded length, the time from startRecorder to stopRecorder, and whose media data is
 * blank, as large as the video bitrate asked for makes it (no tracks, so no pictures), and
 * reports success (or failure when the file can't be written) to the record listener. Listeners
 * get the player id as handle, the way the app's listeners read them.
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
    private long startedAt;
    private int duration;
    private int videoWidth;
    private int videoHeight;
    private boolean startReported;
    private int generation;
    private String recordFile;
    private OnRecordListener recordListener;
    private int recordBitrate;
    private long recordStartedAt;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            position = duration;
            playing = false;
            startReported = false;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion((int) playerId);
            }
        }
    };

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
        stop();
        prepared = false;
        this.playType = playType;
        this.path = path;
        System.out.println("== player " + path);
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
        final int current = ++generation;
        final String source = path;
        if (source == null) {
            return;
        }
        if (playType == PLAYTYPE_LIVE) {
            reportPrepared(current, new int[3]);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                reportPrepared(current, readSource(source));
            }
        }, "QHVCPlayer-prepare").start();
    }

    /** On the main looper: prepared with the source's duration and size, or the prepare error. */
    private void reportPrepared(final int current, final int[] info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (current != generation) {
                    return;
                }
                if (info == null) {
                    if (onErrorListener != null) {
                        onErrorListener.onError((int) playerId, ERROR_PREPARE_FAILED, ERROR_EXTRA_PLAY_OPEN_URL_FAILED);
                    }
                    return;
                }
                duration = info[0];
                videoWidth = info[1];
                videoHeight = info[2];
                position = 0;
                startReported = false;
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared();
                }
            }
        });
    }

    /** Duration (ms), width and height of a file or an HTTP source; null when it can't be read. */
    private static int[] readSource(String source) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (source.contains("://")) {
                retriever.setDataSource(source, new HashMap<String, String>());
            } else {
                retriever.setDataSource(source);
            }
            return new int[]{
                    number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)),
                    number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)),
                    number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT))};
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int number(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Where playback is now: the position at the last start or seek plus the time played since. */
    private int position() {
        if (!playing) {
            return position;
        }
        long now = position + SystemClock.uptimeMillis() - startedAt;
        return (int) (duration > 0 ? Math.min(now, duration) : now);
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        if (playing && duration > 0) {
            handler.postDelayed(completion, duration - position);
        }
    }

    @Override
    public void start() {
        if (!prepared || playing) {
            paused = false;
            return;
        }
        if (duration > 0 && position >= duration) {
            position = 0;
        }
        playing = true;
        paused = false;
        startedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
        if (!startReported) {
            startReported = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onInfoListener != null && prepared) {
                        onInfoListener.onInfo((int) playerId, INFO_LIVE_PLAY_START, 0);
                    }
                }
            });
        }
    }

    @Override
    public void pause() {
        position = position();
        paused = true;
        playing = false;
        handler.removeCallbacks(completion);
    }

    @Override
    public void stop() {
        position = position();
        playing = false;
        paused = false;
        handler.removeCallbacks(completion);
    }

    @Override
    public void stop(int reason) {
        stop();
    }

    @Override
    public void release() {
        stop();
        prepared = false;
        generation++;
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
        return prepared ? position() : -1;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public void seekTo(int msec) {
        position = duration > 0 ? Math.max(0, Math.min(msec, duration)) : Math.max(0, msec);
        startedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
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
            info.put(KEY_MEDIA_INFO_VIDEO_WIDTH_INT, videoWidth);
            info.put(KEY_MEDIA_INFO_VIDEO_HEIGHT_INT, videoHeight);
        }
        return info;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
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
        if (!prepared || recordFile != null || filename == null || !RECORDER_FORMAT_MP4.equalsIgnoreCase(format)) {
            return -1;
        }
        recordFile = filename;
        recordListener = callback;
        recordBitrate = config instanceof VideoRecordConfig ? ((VideoRecordConfig) config).getVideoBitrate() : 0;
        recordStartedAt = SystemClock.uptimeMillis();
        return 0;
    }

    @Override
    public int stopRecorder() {
        if (recordFile == null) {
            return -1;
        }
        String file = recordFile;
        OnRecordListener listener = recordListener;
        long length = SystemClock.uptimeMillis() - recordStartedAt;
        recordFile = null;
        recordListener = null;
        try {
            writeMovie(file, length, recordBitrate * 128L * length / 1000);
        } catch (IOException e) {
            if (listener != null) {
                listener.onRecordFailed(ERROR_EXTRA_RECORD_FILE_ERROR);
            }
            return 0;
        }
        if (listener != null) {
            listener.onRecordSuccess();
        }
        return 0;
    }

    /**
     * An MP4 file of the given length (ms): ftyp, the media data (blank, as many bytes as the
     * recording's bitrate gives), then moov with its movie header alone.
     */
    private static void writeMovie(String file, long length, long dataBytes) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            out.writeInt(20);
            out.writeBytes("ftypisom");
            out.writeInt(512);
            out.writeBytes("isom");
            out.writeInt((int) (8 + dataBytes));
            out.writeBytes("mdat");
            byte[] blank = new byte[65536];
            for (long left = dataBytes; left > 0; left -= blank.length) {
                out.write(blank, 0, (int) Math.min(left, blank.length));
            }
            out.writeInt(8 + 108);
            out.writeBytes("moov");
            out.writeInt(108);
            out.writeBytes("mvhd");
            out.writeInt(0); // version 0, no flags
            out.writeInt(0); // created
            out.writeInt(0); // modified
            out.writeInt(1000); // time scale: ms
            out.writeInt((int) length);
            out.writeInt(0x00010000); // rate 1.0
            out.writeShort(0x0100); // volume 1.0
            out.write(new byte[10]);
            int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
            for (int m : matrix) {
                out.writeInt(m);
            }
            out.write(new byte[24]);
            out.writeInt(1); // next track id
        }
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
        return position();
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
