package com.zenvoria.videoeditor.maker;

import android.os.Handler;
import android.os.Looper;

import com.zenvoria.videoeditor.command.GPCommandHandler;

import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.ClippedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

/**
 * Stand-in for the video editor SDK (native GPU video editing and encoding, not part of the project).
 * A plain stand-in of the encoder: saveToFile writes, on its own thread, the window of the source
 * clip it was handed (the first video added to its command handler, a local MP4 file or an http
 * address, which is fetched to a file first) to the given path as an MP4, cut with mp4parser
 * without re-encoding: from the key frame at or before the window's start to its end, every track
 * (video and sound) alike; a source without tracks (the player stand-in's recordings) is written
 * out as it is. It draws no overlays (they are left out) and keeps the picture size and bitrate of
 * the source. It reports progress (state 0) and done (state 1) on the main looper; with
 * no clip, a source it can't read as an MP4 or a failed write it reports failure (-100).
 */
public class GPVideoMaker {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GPCommandHandler commandHandler;
    private GPVideoMakerCallback callback;
    private boolean hardwareEncode;
    private volatile boolean cancelled;

    public GPVideoMaker(GPCommandHandler commandHandler) {
        this.commandHandler = commandHandler;
    }

    public void setEnableHardwareEncode(boolean enable) {
        hardwareEncode = enable;
    }

    public void init(GPVideoMakerCallback callback) {
        this.callback = callback;
    }

    public void saveToFile(final String path) {
        final String source = commandHandler.getVideoFile();
        final int startMs = commandHandler.getVideoStartMs();
        final int endMs = commandHandler.getVideoEndMs();
        cancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File fetched = null;
                try {
                    String file = source;
                    if (source.startsWith("http")) {
                        fetched = new File(path + ".src");
                        try (InputStream in = new URL(source).openStream(); OutputStream out = new FileOutputStream(fetched)) {
                            byte[] buf = new byte[64 * 1024];
                            int n;
                            while ((n = in.read(buf)) > 0 && !cancelled) {
                                out.write(buf, 0, n);
                            }
                        }
                        file = fetched.getPath();
                    }
                    if (!cancelled) {
                        cut(file, startMs, endMs, path);
                    }
                    report(cancelled ? 2 : 0, 100);
                    if (!cancelled) {
                        report(1, 100);
                    }
                } catch (IOException | RuntimeException e) {
                    report(-100, 0);
                } finally {
                    if (fetched != null) {
                        fetched.delete();
                    }
                }
            }
        }).start();
    }

    /**
     * Writes the window startMs..endMs (endMs -1: to the end) of the MP4 file source to path. The
     * window starts at the last key frame at or before startMs, so the clip starts with a picture.
     */
    private static void cut(String source, int startMs, int endMs, String path) throws IOException {
        Movie movie = MovieCreator.build(source);
        if (movie.getTracks().isEmpty()) {
            Files.copy(new File(source).toPath(), new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return;
        }
        try {
            long start = startMs;
            for (Track track : movie.getTracks()) {
                // A track without a sync sample table has a key frame in every sample.
                long[] sync = track.getSyncSamples();
                long[] times = sampleTimes(track);
                long key = 0;
                for (int i = 0; i < times.length && times[i] <= startMs; i++) {
                    if (sync == null || Arrays.binarySearch(sync, i + 1) >= 0) {
                        key = times[i];
                    }
                }
                start = Math.min(start, key);
            }
            Movie clip = new Movie();
            for (Track track : movie.getTracks()) {
                long[] times = sampleTimes(track);
                int from = 0;
                while (from < times.length && times[from] < start) {
                    from++;
                }
                int to = from;
                while (to < times.length && (endMs < 0 || times[to] < endMs)) {
                    to++;
                }
                clip.addTrack(new ClippedTrack(track, from, to));
            }
            try (FileChannel out = new FileOutputStream(path).getChannel()) {
                new DefaultMp4Builder().build(clip).writeContainer(out);
            }
        } finally {
            for (Track track : movie.getTracks()) {
                track.close();
            }
        }
    }

    /** When each sample of the track starts, in ms. */
    private static long[] sampleTimes(Track track) {
        long[] durations = track.getSampleDurations();
        long[] times = new long[durations.length];
        long timescale = track.getTrackMetaData().getTimescale();
        long at = 0;
        for (int i = 0; i < durations.length; i++) {
            times[i] = at * 1000 / timescale;
            at += durations[i];
        }
        return times;
    }

    private void report(final int state, final float progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onMakerState(state, progress);
                }
            }
        });
    }

    public void cancelSaveToFile() {
        cancelled = true;
    }

    public void release() {
        cancelled = true;
        handler.removeCallbacksAndMessages(null);
        callback = null;
    }
}
