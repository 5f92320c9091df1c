package com.qihoo.livecloud.play.callback;

/**
 * Stand-in for the video-cloud player SDK's display type (the view a native player renders
 * into, not part of the project): the player tells it which player it shows and when to draw.
 */
public interface ILiveCloudDisplay {
    void setHandle(long playerId);

    void startRender();

    void stopRender();
}
