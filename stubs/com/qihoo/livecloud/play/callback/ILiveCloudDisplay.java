package com.qihoo.livecloud.play.callback;

/**
 * Stand-in for the video-cloud player SDK's display type (the view a player renders into). A
 * plain stand-in: the player stand-in renders nothing, so it has no members.
 */
public interface ILiveCloudDisplay {
}
