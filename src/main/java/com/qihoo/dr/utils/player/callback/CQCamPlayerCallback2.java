package com.qihoo.dr.utils.player.callback;

/**
 * Player events as MediaPlayerImpl funnels them from the SDK player's listeners.
 */
public interface CQCamPlayerCallback2 {
    void onCtrlPrepared();
    void onCtrlCompletion();
    void onCtrlSeekCompleted(int percent);
    boolean onCtrlInfo(int what, int extra);
    boolean onPlayerError(int what, int extra);
}
