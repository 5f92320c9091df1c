package com.qihoo.dr.utils.player;

/**
 * Playback events of a PlayerControl, as MediaPlayerImpl reports them.
 */
public interface PlayerListener {
    void onMediaPrepared();

    void onMediaBegin();

    void onMediaBufferBegin();

    void onMediaBufferEnd();

    void onMediaEnd();

    void onMediaError(PlayerControl player, int what, int extra);

    void onMediaStopped();
}
