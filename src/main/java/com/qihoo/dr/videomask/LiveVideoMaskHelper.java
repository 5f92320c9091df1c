/*
 * Looks up mask frames for live playback, starting each search from the index found last time
 * instead of from the list start. getFrameData either resets to frame 0 or asks findFrameIndex for
 * the last frame at or before the time offset. It then remembers that index and hands it to
 * getFrameDataByIndex.
 */
package com.qihoo.dr.videomask;

import com.qihoo.dr.pojo.JavaBean.VideoMaskData.Data;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.videomask.VideoMaskView.FrameData;

public class LiveVideoMaskHelper extends VideoMaskHelper {
    private int currentIndex;

    public LiveVideoMaskHelper(VideoMaskView source) {
        super(source);
    }

    @Override
    public FrameData getFrameData(long timeOffset, boolean resetFrameNo) {
        if (maskData != null && maskData.data != null) {
            int index = 0;
            if (resetFrameNo) {
                currentIndex = 0;
            } else {
                index = findFrameIndex(timeOffset);
            }
            AppLog.warn("LiveVideoMaskHelper", "getDataByTimeOffset timeOffset = " + timeOffset
                    + " findFrameData = index = " + index);
            // A -1 from the search leaves currentIndex unchanged and returns null.
            if (index >= 0) {
                currentIndex = index;
                return getFrameDataByIndex(timeOffset, resetFrameNo, index);
            }
        }
        return null;
    }

    private int findFrameIndex(long timeOffset) {
        if (maskData != null && maskData.data != null) {
            // currentIndex is clamped into the list's range first, so 7 on a five-item list
            // becomes 4.
            if (currentIndex < 0) {
                currentIndex = 0;
            } else if (currentIndex >= maskData.data.size()) {
                currentIndex = maskData.data.size() - 1;
            }

            int i = currentIndex;
            try {
                // Walk backwards or forwards from the last index until the offset is bracketed.
                while (i >= 0 && i < maskData.data.size()) {
                    Data current = maskData.data.get(i);
                    if (timeOffset == current.currentFrameTimeCustom) {
                        return i;
                    }

                    // The walk assumes currentFrameTimeCustom ascends. With times 0, 200, 400, 600
                    // and a start at 1, offset 450 steps to 2 and returns 2, and offset 150 from 2
                    // steps back to 1 and returns 0.
                    if (timeOffset <= current.currentFrameTimeCustom) {
                        Data prev = maskData.data.get(i - 1);
                        if (timeOffset == prev.currentFrameTimeCustom) {
                            return i - 1;
                        }

                        if (timeOffset > prev.currentFrameTimeCustom) {
                            return i - 1;
                        }

                        i--;
                    } else {
                        Data next = maskData.data.get(i + 1);
                        if (timeOffset == next.currentFrameTimeCustom) {
                            return i + 1;
                        }

                        if (timeOffset < next.currentFrameTimeCustom) {
                            return i;
                        }

                        i++;
                    }
                }
            } catch (Throwable e) {
                // Stepping past either end, as with an offset beyond the last frame time, throws
                // on get and ends here, giving -1.
                AppLog.warnWithTrace("LiveVideoMaskHelper", "findFrameData", e);
            }
        }

        return -1;
    }
}
