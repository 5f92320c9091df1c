/*
 * Draws one texture as a positioned, scaled and rotated sprite in a view-sized coordinate space,
 * with optional mirroring on either axis. The program, drawable and sprite are created on the
 * first draw and freed by release, and needInit tracks which state the drawer is in, so draw works
 * again after a release.
 */
package com.zenvoria.videocommon.gl.drawer;

import android.opengl.Matrix;

import com.qihoo.livecloud.gp.recorder.GPDrawable2d;
import com.qihoo.livecloud.gp.recorder.GPSprite2d;
import com.qihoo.livecloud.gp.recorder.GPTexture2dProgram;

public class GPImageDrawer{
    private GPTexture2dProgram texture2dProgram;
    private GPDrawable2d drawable2d;
    private GPSprite2d sprite2d;
    private float[] displayProjectionMatrix;

    private boolean needInit;

    public GPImageDrawer(){
        this.needInit=true;
        this.displayProjectionMatrix=new float[16];
    }

    public void draw(int img_texture,
                     float viewWidth,float viewHeight,
                     float x,float y,
                     float scaleX, float scaleY,
                     float degress,
                     boolean mirror_x,
                     boolean mirror_y) {
        this.init();

        // Mirroring negates both the projection extent and the position, so the sprite's centre
        // stays in the same place on screen while its shape flips. For example, with view width
        // 720 and x = 100, the mirrored -100 maps to 2·(-100)/(-720) - 1 ≈ -0.72, the same as
        // 2·100/720 - 1.
        float mirror_Xfactor=mirror_x?-1.0f:1.0f;
        float mirror_Yfactor=mirror_y?-1.0f:1.0f;
        Matrix.orthoM(displayProjectionMatrix, 0, 0.0F, viewWidth*mirror_Xfactor, 0.0f, viewHeight*mirror_Yfactor, -1.0F, 1.0F);
        sprite2d.setScale(scaleX,scaleY);
        sprite2d.setPosition(x*mirror_Xfactor,y*mirror_Yfactor);
        sprite2d.setTexture(img_texture);
        sprite2d.setRotation(degress);
        sprite2d.draw(texture2dProgram, displayProjectionMatrix);
    }

    private void init(){
        if(!needInit){
            return;
        }
        texture2dProgram = new GPTexture2dProgram(GPTexture2dProgram.ProgramType.TEXTURE_2D);
        drawable2d = new GPDrawable2d(GPDrawable2d.Prefab.RECTANGLE);
        sprite2d = new GPSprite2d(drawable2d);
        needInit=false;
    }

    public void release() {
        // Release does nothing before the first draw or after an earlier release, so
        // texture2dProgram is never released while null.
        if (needInit) {
            return;
        }
        sprite2d = null;
        drawable2d = null;
        texture2dProgram.release();
        texture2dProgram = null;
        needInit=true;
    }
}
