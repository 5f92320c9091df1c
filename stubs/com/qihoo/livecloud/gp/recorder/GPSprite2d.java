package com.qihoo.livecloud.gp.recorder;

/**
 * Stand-in for the video-cloud SDK's GL sprite renderer (GPU code, not part of the project).
 * A plain stand-in: keeps position, scale, rotation and texture, and draws nothing.
 */
public class GPSprite2d {
    private final GPDrawable2d drawable;
    private float x, y, scaleX, scaleY, rotation;
    private int textureId;

    public GPSprite2d(GPDrawable2d drawable) {
        this.drawable = drawable;
    }

    public void setPosition(float x, float y) { this.x = x; this.y = y; }
    public void setScale(float scaleX, float scaleY) { this.scaleX = scaleX; this.scaleY = scaleY; }
    public void setRotation(float rotation) { this.rotation = rotation; }
    public void setTexture(int textureId) { this.textureId = textureId; }

    public void draw(GPTexture2dProgram program, float[] projectionMatrix) {
    }
}
