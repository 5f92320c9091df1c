package com.qihoo.dr.rtsp;

/**
 * The audio track of the live stream's player threads (MyThread, MyThreadAudio hold one).
 */
public class MyAudioTrack {
}
