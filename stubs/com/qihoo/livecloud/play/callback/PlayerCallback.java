package com.qihoo.livecloud.play.callback;

/**
 * Stand-in for the video-cloud SDK's native player callback type (not part of the project). A
 * plain stand-in: the player stand-in never calls back, so it has no members.
 */
public interface PlayerCallback {
}
