package com.qihoo.dr.utils.player;

/**
 * Result of a player screenshot: onScreenShotSuccess with the saved path on success, onScreenShotError otherwise.
 */
public interface MessageListener {
    void onScreenShotSuccess(String path);

    void onScreenShotError(String path);
}
