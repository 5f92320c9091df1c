/*
 * Defines the contract for a video player. Callers attach a TextureView and set a source, then
 * drive playback with play3, pause, stop3 and seekTo. They can read back the state, position,
 * video size and decoder details. Playback events go to the PlayerListener and screenshot results
 * to the MessageListener.
 */
package com.qihoo.dr.utils.player;

import android.view.TextureView;

public interface PlayerControl {
    int getDisplayMode();

    void setDisplayMode(int mode);

    void attachTextureView2(TextureView view);
    void detachTextureView2();
    void setPlayerListener(PlayerListener listener);
    void setScreenshotListener(MessageListener listener);
    void setUrl(String url);
    String getUrl();
    void setDataSource(String path);
    String getDataSource();
    void play3();
    void pause();
    void stop3();
    void seekTo(int position);
    boolean takeScreenshot(String path);
    PlayerState getState();
    boolean isPlaying();
    void setSeekOffset(int offsetMs);
    int getSeekOffset();
    int getDuration();
    int getCurrentPosition();
    int getVideoWidth();
    int getVideoHeight();

    PlayerListener getPlayerListener();
    int getBufferPercent();

    void setLoopPlayback(boolean loop);
    void setAutoPlay(boolean autoPlay);
    void setStartPosition(int seconds);

    boolean isH265();

    boolean isSoftDecode();
}
