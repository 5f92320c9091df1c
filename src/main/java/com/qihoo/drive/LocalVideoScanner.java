/*
 * Collects qualifying .mp4 files from the DCIM directory into a caller-supplied list on a
 * background thread. It sorts them newest first, numbers them by relative-time group, then
 * notifies a listener through a Handler. The list passed to the constructor is the one mutated, so
 * the caller sees the results in place once scanComplete fires.
 */
package com.qihoo.drive;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.utils.pojo.LocalVideo;

import java.io.File;
import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class LocalVideoScanner {
    public interface ScanListener {
        public void scanComplete();
    }

    List<LocalVideo> videos;

    public LocalVideoScanner(Context context, List<LocalVideo> localVideos) {
        this.videos = localVideos;
    }

    public void scan(final Context context, final ScanListener listener) {

        // Created on the calling thread and bound to its Looper, so scan must be called from a
        // thread that has one; scanComplete then runs on that thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                listener.scanComplete();
            }
        };

        new Thread(new Runnable() {

            @Override
            public void run() {
                String videoDir = DirectoryConfig.getInstance().getDcimDir();

                scanDirectory(context, videoDir, ".mp4");

                // Also sent when scanDirectory returned null or caught an exception, so the
                // listener hears back in those cases too.
                Message message = handler.obtainMessage();
                handler.sendMessage(message);
            }
        }).start();

    }

    /**
     * Appends to the list without clearing it, so entries already present are re-sorted and
     * re-indexed along with the new ones. Returns null without sorting when the directory is
     * missing or cannot be listed.
     */
    private List<LocalVideo> scanDirectory(Context context, String dir, String postfix) {
        try {
            Map<String, Integer> dayOfVideos = new HashMap<String, Integer>();

            File dirFile = new File(dir);

            if (!dirFile.exists()) {
                return null;
            }

            File[] files = dirFile.listFiles();
            if (files == null) {
                return null;
            }

            for (File f : files) {
                if (!f.isDirectory()) {
                    if (f.getName().endsWith(postfix)) {
                        LocalVideo localVideo = new LocalVideo(f);
                        // Skips files under 100 * 1024 = 102400 bytes and those whose reported
                        // duration is below 1000.
                        if (localVideo.getFileSize() >= 100 * 1024
                                && localVideo.getDuration() >= 1000) {
                            videos.add(localVideo);
                        }
                    }
                }
            }

            /*
             * 按时间戳降序排序
             */
            Collections.sort(videos, new ModifiedTimeComparator());

            ListIterator<LocalVideo> iterator = videos.listIterator();

            // Each distinct relative-time label takes the next index, starting at 1, in order of
            // first appearance. Later videos with the same label reuse that index, so labels X, X,
            // Y give 1, 1, 2.
            int index = 1;
            while (iterator.hasNext()) {
                LocalVideo localVideo = iterator.next();
                String relativeTime = localVideo.getRelativeTime(context);
                if (!dayOfVideos.containsKey(relativeTime)) {
                    localVideo.setSelectedIndex(index);
                    dayOfVideos.put(relativeTime, index);
                    ++index;
                } else {
                    localVideo.setSelectedIndex(dayOfVideos.get(relativeTime));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AppLog.warnWithTrace("LocalVideoScanner", "parseDir", ex);
        }
        return videos;
    }

    public class ModifiedTimeComparator implements Serializable,
            Comparator {

        @Override
        public int compare(Object obj1, Object obj2) {
            return compareItems((LocalVideo) obj1, (LocalVideo) obj2);
        }

        public int compareItems(LocalVideo a, LocalVideo b) {

            // Returns the sign of the long difference rather than casting it to int, which could
            // flip the sign. With a at 100 and b at 200 the result is 1, so a sorts after b and
            // newer videos come first.
            long ret = b.getTimestamp() - a.getTimestamp();

            if (ret > 0) {
                return 1;
            } else if (ret < 0) {
                return -1;
            }

            return 0;
        }
    }
}
