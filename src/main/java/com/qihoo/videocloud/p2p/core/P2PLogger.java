package com.qihoo.videocloud.p2p.core;

import com.qihoo.livecloud.utils.PlayerLogger;

/**
 * Log lines of the video-cloud P2P core code; written only while Logger is enabled.
 */
public class P2PLogger extends PlayerLogger {
}
