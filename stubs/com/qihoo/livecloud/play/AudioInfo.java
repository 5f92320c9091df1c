package com.qihoo.livecloud.play;

/**
 * Stand-in for the video-cloud SDK's audio stream description (filled by the native player, not
 * part of the project). A plain stand-in: never filled.
 */
public class AudioInfo {
}
