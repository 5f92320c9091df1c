package com.qihoo.dr.utils.player;

/**
 * Told by a MediaController when its controls are shown and hidden, and when it starts and
 * stops the player. A listener takes only the events it needs.
 */
public interface PlayerControl2 {
    default void onShow() {
    }

    default void onHide() {
    }

    default void start() {
    }

    default void stop() {
    }
}
