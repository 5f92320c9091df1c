package com.zenvoria.videoeditor.command;

/**
 * Stand-in for the video editor SDK (native GPU video editing and encoding, not part of the project).
 * A plain stand-in: adds a time range of a video file to the edit.
 */
public class GPAddVideoSegmentCommand extends GPCommand {
    private String filePath;
    private int startTimeStampMs;
    private int endTimeStampMs;

    private GPAddVideoSegmentCommand(GPCommandHandler handler) {
        super(handler);
    }

    public static GPAddVideoSegmentCommand createCommand(GPCommandHandler handler) {
        return new GPAddVideoSegmentCommand(handler);
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public int send() {
        handler.addVideo(filePath, startTimeStampMs, endTimeStampMs);
        return super.send();
    }

    public void setStartTimeStampMs(int ms) {
        this.startTimeStampMs = ms;
    }

    public void setEndTimeStampMs(int ms) {
        this.endTimeStampMs = ms;
    }
}
