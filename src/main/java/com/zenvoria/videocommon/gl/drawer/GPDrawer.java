/*
 * Common contract for drawers that render a texture through a replaceable shader into a viewport
 * and later free their GL resources.
 */
package com.zenvoria.videocommon.gl.drawer;

import com.zenvoria.videocommon.gl.shader.GPShader;

public interface GPDrawer {
    void setShader(GPShader shader);
    void draw(int textureId, float[] texMatrix,
              int viewportX, int viewportY, int viewportWidth, int viewportHeight);
    void release();
}
