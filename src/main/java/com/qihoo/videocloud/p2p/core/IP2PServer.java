package com.qihoo.videocloud.p2p.core;

import com.qihoo.videocloud.p2p.CancelTaskCallback;
import com.qihoo.videocloud.p2p.TaskInfo;

/**
 * What a running P2P engine serves: its cache, and tasks that turn a video URL into a local one.
 */
public interface IP2PServer {
    int setCacheSize(int sizeMB);

    int clearCache();

    int enableUpload(boolean isEnabled);

    String createTask(String url, int playType);

    void cancelTask(String url, CancelTaskCallback callback);

    int setVideoDuration(String url, int duration);

    long getContinuousCacheSizeFromPos(String url, long position);

    int setVideoRate(String url, int bitrate);

    int getTaskInfo(String url, TaskInfo task);
}
