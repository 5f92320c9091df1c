/*
 * Draws a texture through a replaceable GPShader as a full-screen rectangle into a chosen
 * viewport. Shader changes are queued as tasks and run at the start of the next draw, so they are
 * applied on the drawing thread. A shader must be set, and its queued task run, before the first
 * draw can prepare anything.
 */
package com.zenvoria.videocommon.gl.drawer;

import android.opengl.GLES20;

import com.zenvoria.videocommon.gl.shader.GPShader;
import com.zenvoria.videocommon.gl.util.GLUtil;

import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Queue;

public class GPShaderDrawer implements GPDrawer {

    private static final FloatBuffer FULL_RECTANGLE_BUF = GLUtil.createFloatBuffer(new float[]{
            -1.0f, -1.0f,   // 0 bottom left
            1.0f, -1.0f,   // 1 bottom right
            -1.0f, 1.0f,   // 2 top left
            1.0f, 1.0f,   // 3 top right
    });

    private static final FloatBuffer FULL_RECTANGLE_TEX_BUF = GLUtil.createFloatBuffer(new float[]{
            0.0f, 0.0f,     // 0 bottom left
            1.0f, 0.0f,     // 1 bottom right
            0.0f, 1.0f,     // 2 top left
            1.0f, 1.0f      // 3 top right
    });

    private GPShader shader;

    /**
     * Pending tasks. They are added from any thread and run under the same lock at the start of
     * each draw.
     */
    private final Queue<Runnable> runOnDraw;

    public GPShaderDrawer() {
        runOnDraw = new LinkedList<>();
    }

    public GPShaderDrawer(GPShader shader) {
        this();
        setShader(shader);
    }

    @Override
    public void setShader(GPShader shader) {
        setShader(shader, true);
    }

    /**
     * With releaseLast false, the previous shader is replaced but not released, so it stays usable
     * elsewhere. The new shader is created only if it was not created before.
     */
    public void setShader(final GPShader newShader, final boolean releaseLast) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (releaseLast) {
                    if (shader != null) {
                        shader.releaseShader();
                        shader = null;
                    }
                }
                shader = newShader;
                createShader();
            }
        });
    }

    private void createShader() {
        if (!shader.isCreated()) {
            shader.createShader();
        }
    }

    @Override
    public void draw(int textureId, float[] matrix, int x, int y, int width, int height) {
        runAll(runOnDraw);
        shader.prepareShader(textureId, matrix, FULL_RECTANGLE_BUF, FULL_RECTANGLE_TEX_BUF);
        drawRectangle(x, y, width, height);
    }

    /**
     * Same as the main draw, but uses the caller's vertex positions while keeping the full-range
     * texture coordinates.
     */
    public void draw(int textureId, float[] matrix, FloatBuffer posBuffer, int x, int y, int width, int height) {
        runAll(runOnDraw);
        shader.prepareShader(textureId, matrix, posBuffer, FULL_RECTANGLE_TEX_BUF);
        drawRectangle(x, y, width, height);
    }

    private void drawRectangle(int x, int y, int width, int height) {
        // set output viewport
        GLES20.glViewport(x, y, width, height);
        // The four vertices are ordered bottom-left, bottom-right, top-left, top-right, so a
        // triangle strip covers the whole rectangle. The texture and program are unbound
        // afterwards.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    @Override
    public void release() {
        if (shader != null) {
            shader.releaseShader();
            shader = null;
        }
    }

    private void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.add(runnable);
        }
    }

    /**
     * The lock is held while the tasks run, so a task queued during a run waits until the run
     * ends.
     */
    private void runAll(Queue<Runnable> queue) {
        synchronized (queue) {
            while (!queue.isEmpty()) {
                queue.poll().run();
            }
        }
    }

}
