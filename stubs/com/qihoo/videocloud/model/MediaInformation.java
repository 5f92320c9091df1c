package com.qihoo.videocloud.model;

/**
 * Stand-in for the video-cloud SDK's media description (filled by the native player, not part
 * of the project). A plain stand-in: never filled.
 */
public class MediaInformation {
}
