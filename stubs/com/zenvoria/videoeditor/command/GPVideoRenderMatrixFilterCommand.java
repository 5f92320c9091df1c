package com.zenvoria.videoeditor.command;

/**
 * Stand-in for the video editor SDK (native GPU video editing and encoding, not part of the project).
 * A plain stand-in: places an overlay (position, size, rotation, scaling, z-order) from a time on.
 */
public class GPVideoRenderMatrixFilterCommand extends GPCommand {
    private long startTimeStampMs;
    private long endTimeStampMs;
    private int overlayId;
    private int renderX;
    private int renderY;
    private int renderWidth;
    private int renderHeight;
    private float renderRotation;
    private int renderScaleType;
    private int zOrder;

    private GPVideoRenderMatrixFilterCommand(GPCommandHandler handler) {
        super(handler);
    }

    public static GPVideoRenderMatrixFilterCommand createCommand(GPCommandHandler handler) {
        return new GPVideoRenderMatrixFilterCommand(handler);
    }

    public void setStartTimeStampMs(long ms) { this.startTimeStampMs = ms; }
    public void setEndTimeStampMs(long ms) { this.endTimeStampMs = ms; }
    public void setOverlayId(int overlayId) { this.overlayId = overlayId; }
    public int getOverlayId() { return overlayId; }
    public void setRenderX(int x) { this.renderX = x; }
    public void setRenderY(int y) { this.renderY = y; }
    public void setRenderWidth(int width) { this.renderWidth = width; }
    public void setRenderHeight(int height) { this.renderHeight = height; }
    public void setRenderRotation(float rotation) { this.renderRotation = rotation; }
    public void setRenderScaleType(int type) { this.renderScaleType = type; }
    public void setzOrder(int zOrder) { this.zOrder = zOrder; }
}
