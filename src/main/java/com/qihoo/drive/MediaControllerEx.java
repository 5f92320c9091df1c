/*
 * Extends the shared media controller with a full-screen button and tap-to-toggle controls.
 * bindViews looks up the full-screen button and bottom bar, installs the touch listener on the
 * controller, then reapplies the stored fullScreen flag. Because of that, setFullScreen may be
 * called before or after the views are bound. The same touch listener is handed out through
 * getVideoViewOnTouchListener, so taps on the video surface and on the controller go through the
 * same show/hide decision. Full-screen clicks are forwarded to whatever listener is set at click
 * time.
 */
package com.qihoo.drive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.DensityUtils;
import com.qihoo.dr.utils.player.MediaController;
import com.qihoo.dr.utils.player.PlayerResources;

public class MediaControllerEx extends MediaController {
    private View fullScreenButton;
    private View bottomLayout;
    private boolean fullScreen;
    private View.OnClickListener fullScreenClickListener;

    public MediaControllerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * While paused, the controls stay up: auto-hide is cancelled and show() is called again. While
     * playing, or with no player, a tap hides them, and a tap on hidden controls shows them. Any
     * exception is logged rather than thrown into the touch path.
     */
    private void toggleMediaControlsVisibility() {
        try {
            if (isShowing()) {
                if (player != null && !player.isPlaying()) {
                    cancelAutoHide();
                    show();
                } else {
                    hide();
                }
            } else {
                show();
            }
        } catch (Exception e) {
            AppLog.warnWithTrace("MediaControllerEx", "toggleMediaControlsVisiblity", e);
        }
    }

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_UP toggles, so one tap toggles once. Returning true for every action,
            // including the down event, keeps this listener receiving the rest of the gesture.
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    toggleMediaControlsVisibility();
                    break;
            }
            // 消耗了，不在向上分发 事件 参考 dispatchTouchEvent 事件分发
            return true;
        }
    };


    @Override
    protected int getLayoutID() {
        return PlayerResources.LayoutIds.media_controller_ex;
    }

    @Override
    protected int getBtnPlayResId() {
        return PlayerResources.DrawableIds.btn_player_play;
    }

    @Override
    protected int getBtnPauseResId() {
        return PlayerResources.DrawableIds.btn_player_pause;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);

        fullScreenButton = view.findViewById(PlayerResources.ViewIds.btn_full_screen);
        fullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullScreenClickListener != null) {
                    fullScreenClickListener.onClick(v);
                }
            }
        });

        bottomLayout = view.findViewById(PlayerResources.ViewIds.bottom_layout);
        bottomLayout.setBackgroundResource(PlayerResources.ColorIds.player_media_controller_bg_color);

        setUseFastForward(false);
        // Reapplies a fullScreen value stored by an earlier setFullScreen call made before these
        // views existed.
        setFullScreen(fullScreen);

        setOnTouchListener(touchListener);
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;

        if (fullScreenButton != null) {
            fullScreenButton.setVisibility(fullScreen ? GONE : VISIBLE);
        }

        if (bottomLayout != null) {
            bottomLayout.setBackgroundResource(PlayerResources.ColorIds.player_media_controller_bg_color);
            ViewGroup.LayoutParams layoutParams = bottomLayout.getLayoutParams();
            // Full screen gets a 50 dp bar and normal mode a 28 dp bar, converted to pixels before
            // being written into the layout params.
            layoutParams.height = (int) (fullScreen ? DensityUtils.dp2px(getContext(), 50.0F) : DensityUtils.dp2px(getContext(), 28.0F));
            bottomLayout.setLayoutParams(layoutParams);
        }
    }

    public void hideFullScreenButton() {
        if (fullScreenButton != null) {
            fullScreenButton.setVisibility(GONE);
        }
    }

    public void setFullScreenClickListener(View.OnClickListener fullScreenClickListener) {
        this.fullScreenClickListener = fullScreenClickListener;
    }

    public View.OnTouchListener getVideoViewOnTouchListener() {
        return touchListener;
    }

}
