/*
 * Builds a MediaInfo for a file path. Name and size come from the file system, then duration and
 * video width and height come from Android's MediaMetadataRetriever. Reading is best effort: any
 * exception stops it, and the object comes back with whatever fields were filled by then.
 */
package com.qihoo.dr.utils.player.d;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.qihoo.dr.utils.player.MediaInfo;

import java.io.File;

public class MediaInfoReader {

    public static MediaInfo getMediaInfo(String path) {
        return readMediaInfo(path);
    }

    private static MediaInfo readMediaInfo(String path) {
        final MediaInfo info = new MediaInfo();
        try {
            final File file = new File(path);
            info.fileName = file.getName();
            info.fileSize = file.length();

            final MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
            // The retriever is released in the finally block even when setDataSource or parsing
            // throws, and only after that does the outer catch swallow the error.
            mmr.setDataSource(path);
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A key the file lacks yields null or empty text, which leaves that MediaInfo field
            // untouched.
            if (!TextUtils.isEmpty(duration)) {
                info.duration = Long.parseLong(duration);
            }
            String videoWidth = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            if (!TextUtils.isEmpty(videoWidth)) {
                info.videoWidth = Integer.parseInt(videoWidth);
            }
            String videoHeight = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (!TextUtils.isEmpty(videoHeight)) {
                info.videoHeight = Integer.parseInt(videoHeight);
            }
            } finally {
                mmr.release();
            }
        } catch (Exception e) {
            // do nothing
        }
        return info;
    }
}
