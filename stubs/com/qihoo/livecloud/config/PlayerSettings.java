package com.qihoo.livecloud.config;

/**
 * Stand-in for the video-cloud SDK's native player settings (read by the native player, not
 * part of the project). A plain stand-in with no settings.
 */
public class PlayerSettings {
}
