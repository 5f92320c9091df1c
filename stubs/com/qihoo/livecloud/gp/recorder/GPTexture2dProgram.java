package com.qihoo.livecloud.gp.recorder;

/**
 * Stand-in for the video-cloud SDK's GL sprite renderer (GPU code, not part of the project).
 * A plain stand-in: a texture program that compiles nothing.
 */
public class GPTexture2dProgram {
    public enum ProgramType { TEXTURE_2D }

    public GPTexture2dProgram(ProgramType type) {
    }

    public void release() {
    }
}
