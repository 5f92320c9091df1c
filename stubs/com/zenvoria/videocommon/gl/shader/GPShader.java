package com.zenvoria.videocommon.gl.shader;

import java.nio.FloatBuffer;

/**
 * Stand-in for the video editor SDK's GL rendering (native/GPU code, not part of the project).
 * A plain stand-in: a shader that compiles and draws nothing.
 */
public abstract class GPShader {
    private boolean created;

    public boolean isCreated() {
        return created;
    }

    public void createShader() {
        created = true;
    }

    public void prepareShader(int textureId, float[] texMatrix, FloatBuffer vertexBuffer, FloatBuffer texBuffer) {
    }

    public void releaseShader() {
        created = false;
    }
}
