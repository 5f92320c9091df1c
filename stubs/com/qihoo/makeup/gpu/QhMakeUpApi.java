package com.qihoo.makeup.gpu;

import android.graphics.Bitmap;

import java.nio.FloatBuffer;

/**
 * Stand-in for the maker's GPU beauty/make-up filter (native, not part of the project). A plain
 * stand-in: it hands out handles and draws nothing.
 */
public class QhMakeUpApi {
    private static int nextHandle = 1;

    public static synchronized int init(Bitmap lookup, int width, int height) {
        return nextHandle++;
    }

    public static void setUseOES(int handle, int useOes) {
    }

    public static void setFrameBuffer(int handle, int framebuffer) {
    }

    public static void drawFrameV2(int handle, int width, int height, int faceRotate, int a, int b, int x, int y,
                                   int texture, FloatBuffer vertex, FloatBuffer texCoord, float[] matrix, float[] facePoints,
                                   float soft, float white, float tight, float c, float d, float e, float bigger, float eye) {
    }

    public static void release(int handle) {
    }
}
