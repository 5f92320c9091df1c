package com.qihoo.dr.utils.player;

/**
 * Playback events of a PlayerControl, as MediaPlayerImpl reports them.
 */
public interface PlayerListener {
    void onPrepared();

    void onCompletion();

    void onSeekComplete();

    void onBufferingStart();

    void onBufferingEnd();

    void onVideoSizeChanged(PlayerControl player, int width, int height);

    void onError();
}
