package com.qihoo.dr.utils.player;

/**
 * Result of a player screenshot: onTitle with the saved path on success, onMessage otherwise.
 */
public interface MessageListener {
    void onTitle(String message);

    void onMessage(String message);
}
