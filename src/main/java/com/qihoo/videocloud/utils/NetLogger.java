package com.qihoo.videocloud.utils;

import com.qihoo.livecloud.utils.PlayerLogger;

/**
 * Log lines of the video-cloud network (cache server and P2P) code; written only while Logger is enabled.
 */
public class NetLogger extends PlayerLogger {
}
