package com.zenvoria.videoeditor.command;

/**
 * Stand-in for the video editor SDK (native GPU video editing and encoding, not part of the project).
 * A plain stand-in: lays a video over the edit for a time range.
 */
public class GPOverlayCommand extends GPCommand {
    private String[] filePath;
    private int startTime;
    private int endTime;
    private boolean mute;
    private int volume;
    private int duration;
    private float speed;
    private long time;

    private GPOverlayCommand(GPCommandHandler handler) {
        super(handler);
    }

    public static GPOverlayCommand createCommand(GPCommandHandler handler) {
        return new GPOverlayCommand(handler);
    }

    public void setFilePath(String[] filePath) { this.filePath = filePath; }
    public void setStartTime(int startTime) { this.startTime = startTime; }
    public void setEndTime(int endTime) { this.endTime = endTime; }
    public void setMute(boolean mute) { this.mute = mute; }
    public void setVolume(int volume) { this.volume = volume; }
    public void setDuration(int duration) { this.duration = duration; }
    public void setSpeed(float speed) { this.speed = speed; }
    public void setTime(long time) { this.time = time; }
}
