/*
 * Loads mask data for a video stored on the device. It treats url as a file path and reads the
 * mask file whose path VideoMaskUtils derives from it. Frame lookup by playback position is
 * inherited from OnlineVideoMaskDataGetter.
 */
package com.qihoo.dr.videomask;

import android.text.TextUtils;

import com.qihoo.dr.pojo.JavaBean.VideoMaskData;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.player.PlayerControl;

import java.io.File;

public class LocalVideoMaskDataGetter extends OnlineVideoMaskDataGetter {

    public LocalVideoMaskDataGetter(PlayerControl player) {
        super(player);
    }

    @Override
    public void doLoadData() {
        File file = new File(url);
        // Nothing loads when the video file itself is missing, even if a mask file exists.
        if (!file.exists()) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = VideoMaskUtils.getVmdPath(url);
                // The read runs off the main thread. A non-null result goes to setVideoMaskData on
                // the main-thread handler; a null read is dropped.
                final VideoMaskData data = VideoMaskUtils.readVideoMaskData(path);
                if (data != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setVideoMaskData(data);
                        }
                    });
                }
            }
        }).start();
    }

    public static boolean isVideoMaskDataFileExists(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        try {
            String vmdPath = VideoMaskUtils.getVmdPath(str);
            File vmdFile = new File(vmdPath);
            if (vmdFile.exists()) {
                return true;
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace("LocalVideoMaskDataGeter", "isVideoMaskDataFileExists", e);
        }
        return false;
    }
}
