package com.qihoo.videocloud.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.videocloud.IQHVCPlayer;

/**
 * Stand-in for the video-cloud player SDK's render view (a TextureView the native player draws
 * decoded frames into). A plain stand-in: a TextureView that the player stand-in never draws on.
 */
public class QHVCTextureView extends TextureView implements ILiveCloudDisplay {

    public QHVCTextureView(Context context) {
        super(context);
    }

    public QHVCTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Asks the render thread for a frame; there is none here. */
    public void render_proc(long what, long arg) {
    }

    /** Lets go of the render surface until the player asks again. */
    public void pauseSurface() {
    }

    /** Called when the player starts on this view. */
    public void onPlay() {
    }

    /** The player whose frames this view would show. */
    public void setPlayer(IQHVCPlayer player) {
    }

    /** Binds the render thread to the surface; there is none here. */
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    }

    /** Called when the player stops on this view. */
    public void onStop() {
    }

    @Override
    public void setHandle(long playerId) {
    }

    @Override
    public void startRender() {
    }

    /** Stops drawing frames. */
    @Override
    public void stopRender() {
    }
}
