package com.zenvoria.videoeditor.maker;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Stand-in for the video editor SDK (native GPU video editing and encoding, not part of the project).
 * A plain stand-in for its WebM (VP8) encoder: it hands out handles and takes frames; it encodes
 * none, and when stopped it writes an empty file at the output path in place of the WebM video
 * (the overlay frames are left out).
 */
public class GPWebm {
    private static long nextHandle = 1;
    private String outputPath;

    public static class WebmConfig {
        private final String outputPath;
        private final int type;
        private int outputWidth;
        private int outputHeight;

        public WebmConfig(String outputPath, int type) {
            this.outputPath = outputPath;
            this.type = type;
        }

        public void setOutputWidth(int width) { outputWidth = width; }
        public void setOutputHeight(int height) { outputHeight = height; }
    }

    public static class WebmFrame {
        private ByteBuffer[] data;
        private final int[] strides;
        private final int width;
        private final int height;
        private int pts;

        public WebmFrame(ByteBuffer[] data, int[] strides, int width, int height, int pts) {
            this.data = data;
            this.strides = strides;
            this.width = width;
            this.height = height;
            this.pts = pts;
        }

        public void setData(ByteBuffer[] data) { this.data = data; }
        public void setPts(int pts) { this.pts = pts; }
        public int getWidth() { return width; }
        public int getHeight() { return height; }
    }

    public synchronized long create(WebmConfig config) {
        outputPath = config.outputPath;
        return nextHandle++;
    }

    public int start(long handle) {
        return 0;
    }

    public int sendFrame(long handle, WebmFrame frame) {
        return 0;
    }

    public int stop(long handle) {
        try {
            new FileOutputStream(outputPath).close();
        } catch (IOException e) {
            return -1;
        }
        return 0;
    }

    public void free(long handle) {
    }
}
