/*
 * Draws animated face stickers, or a single mask image, over a frame at positions derived from
 * face landmark points. setFacePositions stores a private copy of the points and the frame size,
 * and setEffect picks the effect and resets per-texture animation state. Both lock the same object
 * as draw, which creates the GL program and sprite on first use. draw then routes to drawMask or
 * drawEffect. drawEffect places each texture relative to chosen landmarks, advances each texture's
 * frame, and notifies the listener once every texture has finished a full cycle. release drops the
 * GL objects, and the next draw rebuilds them.
 */
package com.zenvoria.videocommon.gl.drawer;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Environment;

import com.zenvoria.videocommon.gl.effect.GPVideoRecorderFaceuEffect;
import com.huajiao.jni.FacePoints;
import com.qihoo.livecloud.gp.recorder.GPDrawable2d;
import com.qihoo.livecloud.gp.recorder.GPSprite2d;
import com.qihoo.livecloud.gp.recorder.GPTexture2dProgram;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GPFaceuDrawer {
    private GPTexture2dProgram texture2dProgram;
    private GPDrawable2d drawable2d;
    private GPSprite2d sprite2d;
    private float[] displayProjectionMatrix;

    private GPVideoRecorderFaceuEffect effect;

    private int write = 0;

    /**
     * face_fpts is the working copy that drawEffect edits in place, and src_fpts keeps the points
     * as last set so each draw can start again from them.
     */
    private PointF[] face_fpts;
    private PointF[] src_fpts;
    private int df_w;
    private int df_h;
    private int rote;
    private boolean mirror;
    /**
     * Chooses which landmark indices drawEffect uses, and whether it first replaces three points
     * with midpoints; it is also passed to the mask bitmap request.
     */
    private boolean enable = true;

    private Object drawLocker;
    /**
     * One animation state per effect texture. The array holds ten entries, so an effect's texture
     * count must not exceed ten.
     */
    private EffectState[] effectStates;

    public GPFaceuDrawer() {
        this.displayProjectionMatrix = new float[16];
        this.drawLocker = new Object();
        this.effectStates = new EffectState[10];
    }

    /**
     * Nothing is drawn until both face points and an effect are set; a null point set from
     * setFacePositions turns the overlay off.
     */
    public void draw(int display_w, int display_h) {
        synchronized (drawLocker){
            if (texture2dProgram == null) {
                texture2dProgram = new GPTexture2dProgram(GPTexture2dProgram.ProgramType.TEXTURE_2D);
            }

            if (drawable2d == null) {
                drawable2d = new GPDrawable2d(GPDrawable2d.Prefab.RECTANGLE);
            }

            if (sprite2d == null) {
                sprite2d = new GPSprite2d(drawable2d);
            }
            if(face_fpts!=null){
                if(effect!=null){
                    if(effect.isMask()){
                        drawMask(display_w,display_h);
                    }else{
                        drawEffect(display_w,display_h);
                    }
                }
            }
        }
    }

    /**
     * Asks the effect for one bitmap built from the current points, uploads it to a temporary
     * texture, draws it as one sprite with standard alpha blending, and then deletes the texture.
     */
    private void drawMask(int display_w,int display_h){
                    Bitmap bm = this.effect.getTextureBitmap(this.face_fpts, this.df_w, this.df_h, this.enable);
                    Matrix.orthoM(this.displayProjectionMatrix, 0, 0.0F, (float) display_w, 0.0F, (float) display_h, -1.0F, 1.0F);
                    GLES20.glEnable(GLES20.GL_BLEND);
                    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                    int[] textures = new int[1];
                    GLES20.glGenTextures(1, textures, 0);
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bm, 0);
                    float x=0.0F;
                    float y=0.0F;
                    if(mirror) {
                        // The negative x scale flips the sprite horizontally. For example, with
                        // df_w 360, df_h 640 and a 720 by 1280 display, the integer arithmetic
                        // gives x = 360 - 360 - 360 - 180 = -540 and y = -640 + 1280 = 640.
                        this.sprite2d.setScale((float)(-this.df_w * 2), (float)(this.df_h * 2));
                         x = (float) (this.df_w * 2 / 2 - display_w / 2 - display_w / 2 - display_w / 2 / 2);
                         y = (float) (-this.df_h * 2 / 2 + display_h);
                    }else{
                        this.sprite2d.setScale((float)(this.df_w), (float)(this.df_h));
                    }

                    this.sprite2d.setPosition(x, y);
                    this.sprite2d.setTexture(textures[0]);
                    this.sprite2d.setRotation(0.0F);
                    this.sprite2d.draw(this.texture2dProgram, this.displayProjectionMatrix);
                    GLES20.glDeleteTextures(1, textures, 0);
                    GLES20.glDisable(GLES20.GL_BLEND);
    }
    private void writeToFile(Bitmap bmp,String fileName) throws IOException {
       File file = new File(Environment.getExternalStorageDirectory(), fileName);
        FileOutputStream out = new FileOutputStream(file);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.flush();
        out.close();
    }
    /**
     * Each texture of the effect is drawn as a rotated, scaled sprite anchored to landmarks. The
     * sprite's frame index comes from effectStates and is advanced once per draw. One GL texture
     * per effect texture is created and deleted within this call.
     */
    private void drawEffect(int display_width,int display_height){
        // The working points are refilled from the stored points on every draw, then flipped in place.
        for (int i = 0; i < this.face_fpts.length; i++) {
            this.face_fpts[i].set(this.src_fpts[i]);
        }
        if(mirror){
            Mirror(this.face_fpts,display_width);
        }
        Matrix.orthoM(this.displayProjectionMatrix, 0, 0.0F, (float) display_width, 0.0F, (float) display_height, -1.0F, 1.0F);
        int count = this.effect.getTextureBitmapCount();
        int eyebrow_mid_l;
        int eyebrow_l;
        int eye_l;
        int mouth_out_interface;
        // When enable is set, three working points are overwritten with midpoints of point pairs
        // before use. This only works on the copy, because the loop above restores it from
        // src_fpts on every draw.
        if (this.enable) {
            eyebrow_mid_l = 78;
            mouth_out_interface = 39;
            eye_l = 57;
            eyebrow_l = 69;
            this.face_fpts[mouth_out_interface].x = (this.face_fpts[mouth_out_interface].x + this.face_fpts[45].x) / 2.0F;
            this.face_fpts[mouth_out_interface].y = (this.face_fpts[mouth_out_interface].y + this.face_fpts[45].y) / 2.0F;
            this.face_fpts[eye_l].x = (this.face_fpts[51].x + this.face_fpts[eye_l].x) / 2.0F;
            this.face_fpts[eye_l].y = (this.face_fpts[51].y + this.face_fpts[eye_l].y) / 2.0F;
            this.face_fpts[eyebrow_l].x = (this.face_fpts[66].x + this.face_fpts[71].x) / 2.0F;
            this.face_fpts[eyebrow_l].y = (this.face_fpts[66].y + this.face_fpts[71].y) / 2.0F;
        } else {
            eyebrow_mid_l = 87;
            mouth_out_interface = 77;
            eye_l = 74;
            eyebrow_l = 46;
        }

        GLES20.glEnable(GLES20.GL_BLEND);
        // GL_ONE for the source factor means the bitmaps are blended as if their colours are
        // already multiplied by alpha, unlike the GL_SRC_ALPHA blend in drawMask.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        int[] textures = new int[count];
        GLES20.glGenTextures(count, textures, 0);
        // The length between the two reference points sets the size of sprites that follow the
        // face. For example, points (100,100) and (130,140) give sqrt(30² + 40²) = 50.
        final float eyeDistance = (float) Math
                .sqrt((this.face_fpts[eye_l].x - this.face_fpts[mouth_out_interface].x)
                        * (this.face_fpts[eye_l].x - this.face_fpts[mouth_out_interface].x)
                        + (this.face_fpts[eye_l].y - this.face_fpts[mouth_out_interface].y)
                        * (this.face_fpts[eye_l].y - this.face_fpts[mouth_out_interface].y));
        // The angle in degrees of the line through the same two points, negated. For example, dx =
        // 10 and dy = 10 give atan(1) = 45, so the angle is -45. If dx is 0 and dy is not, the
        // quotient is infinite and the result is ±90.
        final float angle = (float) -(Math
                .atan((this.face_fpts[mouth_out_interface].y - this.face_fpts[eye_l].y)
                        / (this.face_fpts[mouth_out_interface].x - this.face_fpts[eye_l].x)) * 180 / Math.PI);

        for (int i = 0; i < count; ++i) {
            // frameIndex picks the animation frame of texture i. A null bitmap skips drawing, but
            // the frame still advances below.
            Bitmap bm = effect.getTextureBitmap(i,effectStates[i].frameIndex);
            if (bm != null) {
                int type = this.effect.getTextureMidType(i);
                float px = this.effect.getTextureX(i);
                float py = this.effect.getTextureY(i);
                float width = this.effect.getTextureWidth(i);
                float height = this.effect.getTextureHeight(i);

                float x = 0;
                float y = 0;

                // The mid type sets the anchor. Types 0, 1 and 3 follow landmarks, and their y is
                // flipped to fit the projection, whose y grows upward from 0 at the bottom. Type 2
                // is a fixed offset taken from the texture itself.
                switch (type) {
                    case 0:
                        x = (this.face_fpts[eye_l].x + this.face_fpts[mouth_out_interface].x) / 2.0F;
                        y = (this.face_fpts[eye_l].y + this.face_fpts[mouth_out_interface].y) / 2.0F;
                        y = display_height - y;
                        break;
                    case 1:
                        x = this.face_fpts[eyebrow_l].x;
                        y = this.face_fpts[eyebrow_l].y;
                        y = display_height - y;
                        break;
                    case 2:
                        x = (width - this.effect.getTextureMidX(i)) / 2.0F;
                        y = (height - this.effect.getTextureMidY(i)) / 2.0F;
                        break;
                    case 3:
                        x = this.face_fpts[eyebrow_mid_l].x;
                        y = this.face_fpts[eyebrow_mid_l].y;
                        y = display_height - y;
                        break;
                    // An unknown type ends the whole draw: the textures are freed and blending is
                    // turned off, later textures are neither drawn nor advanced, and no play-end
                    // check runs.
                    default:
                        GLES20.glDeleteTextures(count, textures, 0);
                        GLES20.glDisable(GLES20.GL_BLEND);
                        return;
                }

                int scaleType = this.effect.getTextureScaleType(i);
                float scale = 1.0F;
                // Scale type 1 uses the stored ratio as a fixed scale. Otherwise the scale follows
                // the face: for example, an eyeDistance of 200 with a ratio of 100 gives scale 2.
                if (scaleType == 1) {
                    scale = this.effect.getTextureScaleRation(i);
                } else {
                    scale = eyeDistance / this.effect.getTextureScaleRation(i);
                }
                if(type==2){
                    x=x*scale*2;
                    y=y*scale*2;
                }
                if(type!=2) {
                    // The landmark anchor is moved by the texture's px/py offsets, the face angle
                    // and the scale. A zero px or py is passed as 1.0E-7 instead. If
                    // TransformPonits returns null, the untransformed anchor is kept.
                    float[] fpt = FacePoints.TransformPonits(x, y, width, height, px == 0.0F ? 1.0E-7F : px, py == 0.0F ? 1.0E-7F : py, angle, scale, 1.0F);
                    if (fpt != null) {
                        x=fpt[0];
                        y=fpt[1];
                    }
                }

                // Radius type 1 gives a fixed rotation from the effect; any other type rotates the
                // sprite with the face angle.
                float degress = 0.0F;
                if( this.effect.getTextureRadiusType(i)==1){
                    degress= this.effect.getTextureRadius(i);
                }else{
                    degress=angle;
                }
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bm,0);
                // Fixed-scale sprites are drawn at twice the scaled size; face-scaled sprites are
                // drawn at the scaled size.
                if(scaleType == 1){
                    this.sprite2d.setScale(width * scale * 2.0f, height * scale * 2.0f);
                }else{
                    this.sprite2d.setScale(width * scale * 1.0f, height * scale * 1.0f);
                }

                this.sprite2d.setPosition(x, y);
                this.sprite2d.setTexture(textures[i]);
                this.sprite2d.setRotation(degress);
                this.sprite2d.draw(this.texture2dProgram, this.displayProjectionMatrix);

            }
            // Runs for every texture reached in the loop, whether or not a bitmap was drawn, so
            // all textures advance in step.
            turnFrame(i);
        }
        GLES20.glDeleteTextures(count, textures, 0);
        GLES20.glDisable(GLES20.GL_BLEND);
        // isOver is never cleared by turnFrame, so once all textures have wrapped, onPlayEnd fires
        // on every later draw until resetPlayState runs.
        if(isPlayOver(count)){
            if(listener!=null){
                listener.onPlayEnd();
            }
        }
    }

    /**
     * Stores fresh PointF copies of the caller's points along with the frame size and mirror flag.
     * The arrays are reallocated only when the point count changes. The rote value is stored here
     * and read by no method.
     */
    public void setFacePositions(PointF[] pos,int df_w,int df_h,int rote,boolean mirror){
        synchronized (drawLocker){

            // A null set clears only face_fpts, which stops draw from drawing anything. src_fpts
            // is left as it was.
            if (pos == null) {
                this.face_fpts = null;
                return;
            }

            if (this.face_fpts != null && this.face_fpts.length != pos.length) {
                this.face_fpts = null;
            }

            if (this.face_fpts == null) {
                this.face_fpts = new PointF[pos.length];
                this.src_fpts = new PointF[pos.length];
            }
            // Each point is copied, so the in-place edits in drawEffect never change the caller's
            // objects.
            for (int i = 0; i < pos.length; i++) {
                this.src_fpts[i] = new PointF(pos[i].x, pos[i].y);
                this.face_fpts[i] = new PointF(pos[i].x, pos[i].y);
            }

            this.df_w = df_w;
            this.df_h = df_h;
            this.rote = rote;
            this.mirror = mirror;
        }
    }
    /**
     * Reflects x across the given width. drawEffect passes the display width, so with width 720 a
     * point at x = 100 moves to 620.
     */
    private void Mirror(PointF[] pts,int df_w){
        for (int i = 0; i < pts.length; i++) {
            pts[i].x = ((float) df_w) - pts[i].x;
        }
    }
    /**
     * A new effect gets a new state array, so every texture restarts at frame 0.
     */
    public void setEffect(GPVideoRecorderFaceuEffect effect) {
        synchronized (drawLocker){
            this.effect = effect;
            this.effectStates = new EffectState[10];
            resetPlayState();
        }
    }

    /**
     * Creates missing states at frame 0 and clears isOver on all of them. Existing states keep
     * their frame index, so calling this on its own restarts the end-of-play detection but not the
     * animation. Mask effects get no states.
     */
    public void resetPlayState(){
        if(effect!=null&& !effect.isMask()) {
            for (int i = 0; i < effect.getTextureBitmapCount(); i++) {
                if (effectStates[i] == null) {
                    effectStates[i] = new EffectState();
                    effectStates[i].frameIndex=0;
                }
                effectStates[i].isOver=false;
            }
        }
    }

    /**
     * Steps one texture's frame. When the index reaches that texture's frame count, it wraps to 0
     * and marks the texture as having played once.
     */
    private void turnFrame(int index){
        effectStates[index].frameIndex++;
        if(effectStates[index].frameIndex>=effect.getFrameCount(index)){
            effectStates[index].frameIndex=0;
            effectStates[index].isOver=true;
        }
    }
    /**
     * Returns true only when each of the first count textures has wrapped at least once; a count
     * of 0 gives true.
     */
    private boolean isPlayOver(int count){

        for (int i = 0; i < count; i++) {
            if(!effectStates[i].isOver){
                return false;
            }
        }
        return true;
    }

    private class EffectState{
        int frameIndex=0;
        boolean isOver=false;
    }

    public void setListener(GPFaceuDrawerListener listener) {
        this.listener = listener;
    }

    private GPFaceuDrawerListener listener;

    public interface GPFaceuDrawerListener{
        void onPlayEnd();
    }

    /**
     * Drops the sprite and its drawable and releases the program. The effect, the points and the
     * animation state are kept, and draw recreates the GL objects on its next call.
     */
    public void release() {
        synchronized (drawLocker){
            sprite2d = null;
            drawable2d = null;

            if (texture2dProgram != null) {
                texture2dProgram.release();
            }
            texture2dProgram = null;
        }
    }
}
