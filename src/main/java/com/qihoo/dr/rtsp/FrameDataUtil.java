/*
 * Scans a list of frames for audio or video timestamps, from the front or from the back, using the
 * flags FrameData sets from its type. Each method returns -1 when no frame matches, which includes
 * an empty list.
 */
package com.qihoo.dr.rtsp;

import java.util.List;

public class FrameDataUtil {

    public static long getFirstAudioTS(List<FrameData> framePlayList) {
        for (int frame_i = 0; frame_i < framePlayList.size(); frame_i++) {
            if (framePlayList.get(frame_i).isAudio()) {
                return framePlayList.get(frame_i).getTimeStamp();
            }
        }

        return -1;
    }

    public static long getLatestAudioTS(List<FrameData> framePlayList) {
        // Counts down from size and reads index frame_i - 1, so the last element is checked first
        // and index 0 last.
        for (int frame_i = framePlayList.size(); frame_i > 0; frame_i--) {
            if (framePlayList.get(frame_i - 1).isAudio()) {
                return framePlayList.get(frame_i - 1).getTimeStamp();
            }
        }

        return -1;
    }

    public static long getFirstVideoTS(List<FrameData> framePlayList) {
        for (int frame_i = 0; frame_i < framePlayList.size(); frame_i++) {
            if (framePlayList.get(frame_i).isVideo()) {
                return framePlayList.get(frame_i).getTimeStamp();
            }
        }

        return -1;
    }

    public static long getLatestVideoTS(List<FrameData> framePlayList) {
        for (int frame_i = framePlayList.size(); frame_i > 0; frame_i--) {
            if (framePlayList.get(frame_i - 1).isVideo()) {
                return framePlayList.get(frame_i - 1).getTimeStamp();
            }
        }

        return -1;
    }

    /**
     * Returns the timestamp of the first video frame whose timestamp differs from the first video
     * frame's. With video timestamps 100, 100, 200 it returns 200; with only 100s it returns -1.
     */
    public static long getSecondVideoTS(List<FrameData> framePlayList) {
        long firstCachedTS = -1;
        for (int frame_i = 0; frame_i < framePlayList.size(); frame_i++) {
            if (framePlayList.get(frame_i).isVideo()) {
                if (firstCachedTS == -1) {
                    firstCachedTS = framePlayList.get(frame_i).getTimeStamp();
                }
                if (firstCachedTS != framePlayList.get(frame_i).getTimeStamp()) {
                    return framePlayList.get(frame_i).getTimeStamp();
                }
            }
        }

        return -1;
    }
}
