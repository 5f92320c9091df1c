package com.zenvoria.videoeditor.thumbnailer;

import com.zenvoria.videoeditor.command.GPCommandHandler;

/**
 * Stand-in for the video editor SDK (native GPU video editing and encoding, not part of the project).
 * A plain stand-in for its thumbnail decoder: it decodes no video, so no thumbnail comes back.
 */
public class GPVideoFileThumbnailer {
    private final GPCommandHandler handler;
    private final GPVideoFileThumbnailerListener listener;

    public GPVideoFileThumbnailer(GPCommandHandler handler, GPVideoFileThumbnailerListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    public int getVideoThumbnail(String url, int width, int height, int startTime, int endTime, int flags, int count, int token) {
        return -1;
    }

    public void cancel() {
    }

    public void release() {
    }
}
