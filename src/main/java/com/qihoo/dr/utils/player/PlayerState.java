package com.qihoo.dr.utils.player;

/**
 * The states a player passes through.
 */
public enum PlayerState {
    Idle, Preparing, Prepared, Buffering, Playing, Paused, Stopped, End, Error
}
