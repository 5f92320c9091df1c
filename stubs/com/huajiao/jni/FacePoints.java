package com.huajiao.jni;

/**
 * Stand-in for the face-sticker library's native point transform (not part of the project). A
 * plain stand-in: it places the sticker's rectangle at (x, y), scaled, without rotating it.
 */
public class FacePoints {

    public static float[] TransformPonits(float x, float y, float width, float height, float px, float py,
                                          float angle, float scale, float ratio) {
        float w = width * scale;
        float h = height * scale;
        return new float[]{x, y, x + w, y, x, y + h, x + w, y + h};
    }
}
