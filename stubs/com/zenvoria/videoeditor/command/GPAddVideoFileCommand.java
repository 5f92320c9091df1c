package com.zenvoria.videoeditor.command;

/**
 * Stand-in for the video editor SDK (native GPU video editing and encoding, not part of the project).
 * A plain stand-in: adds a whole video file to the edit.
 */
public class GPAddVideoFileCommand extends GPCommand {
    private String filePath;
    private int index;

    private GPAddVideoFileCommand(GPCommandHandler handler) {
        super(handler);
    }

    public static GPAddVideoFileCommand createCommand(GPCommandHandler handler) {
        return new GPAddVideoFileCommand(handler);
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public int send() {
        handler.addVideo(filePath, 0, -1);
        return super.send();
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
