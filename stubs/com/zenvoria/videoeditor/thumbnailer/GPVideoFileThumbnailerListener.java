package com.zenvoria.videoeditor.thumbnailer;

/**
 * Stand-in for the video editor SDK (native GPU video editing and encoding, not part of the project).
 * A plain stand-in: receives the thumbnails of a getVideoThumbnail call, tagged with its token.
 */
public interface GPVideoFileThumbnailerListener {
    void thumbnailerCallback(GPVideoThumbnail thumbnail, int status, int callbackToken);
}
