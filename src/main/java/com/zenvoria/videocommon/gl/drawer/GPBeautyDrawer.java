/*
 * Applies skin smoothing, whitening, tightening and enlarging to a camera texture through the
 * native QhMakeUpApi, with an asset bitmap as its makeup input. setFacePositions stores the latest
 * face points and draw passes them on each frame. draw, setFacePositions and release all lock the
 * same object, so points can be set from another thread while frames are drawn. draw creates the
 * native handle on the first frame, and release frees it along with the bitmap.
 */
package com.zenvoria.videocommon.gl.drawer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenvoria.videocommon.config.GPVideoCommonConfig;
import com.zenvoria.videocommon.gl.util.GLUtil;
import com.qihoo.makeup.gpu.QhMakeUpApi;

import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;

public class GPBeautyDrawer {
    private static final FloatBuffer FULL_RECTANGLE_BUF = GLUtil.createFloatBuffer(new float[] {
            -1.0f, -1.0f, // 0 bottom left
            1.0f, -1.0f, // 1 bottom right
            -1.0f, 1.0f, // 2 top left
            1.0f, 1.0f, // 3 top right
    });

    private static final FloatBuffer FULL_RECTANGLE_TEX_BUF = GLUtil.createFloatBuffer(new float[] {
            0.0f, 0.0f, // 0 bottom left
            1.0f, 0.0f, // 1 bottom right
            0.0f, 1.0f, // 2 top left
            1.0f, 1.0f, // 3 top right
    });

    private int handle;
    private float[] face_pts;
    private int face_rote;
    private Bitmap img;
    private Object drawLocker;

    public GPBeautyDrawer(Context context) {
        this.handle = -1;
        this.drawLocker = new Object();
        // If filter.png cannot be opened or decoded, img stays null, and draw then never creates a
        // handle, so it does nothing.
        try (InputStream in = context.getAssets().open("filter.png")) {
            img = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        face_pts = null;
    }

    public void setFacePositions(float[] pos,int rote){
        synchronized (drawLocker){

            if (pos == null) {
                face_pts = null;
                return;
            }

            // The copy buffer is reused while the point count stays the same and reallocated when
            // it changes, so draw reads a private array matching the caller's latest length.
            if (face_pts != null && face_pts.length != pos.length) {
                face_pts = null;
            }

            if (face_pts == null) {
                face_pts = new float[pos.length];
            }
            System.arraycopy(pos, 0, face_pts, 0, pos.length);
            this.face_rote = rote;
        }
    }

    public void draw(int framebuffer, int texture, float[] matrix, int width, int height, int x, int y) {
        synchronized (drawLocker){
            // The handle is created once, from the asset bitmap; -1 means "not created", and
            // release sets it back to -1.
            if (handle == -1 && img != null) {
                handle = QhMakeUpApi.init(img, img.getWidth(), img.getHeight());
                QhMakeUpApi.setUseOES(handle, 1);
            }

            if (handle != -1) {
                QhMakeUpApi.setFrameBuffer(handle, framebuffer);

                // The levels are read from the shared config on every frame, so a change takes
                // effect on the next draw.
                float softLevel=GPVideoCommonConfig.getInstance().getBeautySoftLevel();
                float whiteLevel=GPVideoCommonConfig.getInstance().getBeautyWhiteLevel();
                float tightLevel=GPVideoCommonConfig.getInstance().getBeautyTightLevel();
                float biggerLevel=GPVideoCommonConfig.getInstance().getBeautyBiggerLevel();
                float eyeLevel=0.6f;
                QhMakeUpApi.drawFrameV2(handle, width, height,face_rote,1, 0, x, y, texture, FULL_RECTANGLE_BUF, FULL_RECTANGLE_TEX_BUF, matrix, face_pts, softLevel, whiteLevel, tightLevel, 0.00f, 0.00f, 0.00f, biggerLevel , eyeLevel);
            }
        }
    }

    public void release() {
        synchronized (drawLocker){
            if (handle != -1) {
                QhMakeUpApi.release(handle);
            }
            handle = -1;
            // Because img becomes null here, a later draw cannot create a new handle, so this
            // drawer does nothing after release.
            if (img != null) {
                img.recycle();
            }
            img = null;
            face_pts = null;
        }
    }

}
