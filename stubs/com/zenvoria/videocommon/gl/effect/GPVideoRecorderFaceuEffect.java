package com.zenvoria.videocommon.gl.effect;

import android.graphics.Bitmap;
import android.graphics.PointF;

/**
 * Stand-in for the video editor SDK's GL rendering (native/GPU code, not part of the project).
 * A plain stand-in for a face-sticker effect: it holds no textures.
 */
public class GPVideoRecorderFaceuEffect {
    public boolean isMask() { return false; }
    public Bitmap getTextureBitmap(PointF[] facePoints, int width, int height, boolean enable) { return null; }
    public Bitmap getTextureBitmap(int index, int frameIndex) { return null; }
    public int getTextureBitmapCount() { return 0; }
    public int getFrameCount(int index) { return 0; }
    public int getTextureMidType(int index) { return 0; }
    public float getTextureX(int index) { return 0; }
    public float getTextureY(int index) { return 0; }
    public float getTextureWidth(int index) { return 0; }
    public float getTextureHeight(int index) { return 0; }
    public float getTextureMidX(int index) { return 0; }
    public float getTextureMidY(int index) { return 0; }
    public int getTextureScaleType(int index) { return 0; }
    public float getTextureScaleRation(int index) { return 1; }
    public int getTextureRadiusType(int index) { return 0; }
    public float getTextureRadius(int index) { return 0; }
}
