/*
 * Contract for an editor that trims, composes or joins video files into an output file at a given
 * size, frame rate and bit rate, and reports through a listener. Progress can be polled, and stop
 * or release ends a job.
 */
package com.qihoo.dr.utils.player.editor;

public interface MediaEditor {

    String getInputFilePath();

    void setBackgroundPath(String backgroundPath);

    void setListener(MediaEditorListener listener);

    void setAudioPaths(String audio, String audioOutPath);

    void setOverlayVideo(String filePath, int dur, int width, int height);

    void startCompose(String inputFilePath, String outputFilePath,
                      int width, int height, int fps, int bitRatate);

    void configAndStart(String inputFilePath, String outputFilePath,
                        int startTimeUs, int stopTimeUs,
                        int width, int height, int fps, int rateMbpx);

    void startAddVideos(String[] paths, String outputFilePath,
                        int width, int height, int fps, int bitRatate);

    void release();

    void stop();

    int getProgress();
}
