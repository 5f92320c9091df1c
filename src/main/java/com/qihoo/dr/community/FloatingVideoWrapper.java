/*
 * Wraps a floating container view and the ShareVideoPlayerView inside it, passing show/hide and
 * playback calls through. The container can be slid up by giving it a negative top margin, clamped
 * so that it never moves up by more than the container's own top padding.
 */
package com.qihoo.dr.community;

import android.view.View;
import android.view.ViewGroup;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.ui.CustomViewPager;

public class FloatingVideoWrapper {

    private View rootView;
    private ShareVideoPlayerView videoPlayerView;
    private int paddingTop;

    public FloatingVideoWrapper(View rootView) {
        this.rootView = rootView;
        videoPlayerView = (ShareVideoPlayerView) this.rootView.findViewById(AppResources.ViewIds.floating_video_player_view);
        // The padding is read once here, so later padding changes do not affect the clamp in
        // setMarginTop.
        paddingTop = this.rootView.getPaddingTop();
    }

    public void show() {
        rootView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    public ShareVideoPlayerView getVideoPlayerView() {
        return videoPlayerView;
    }

    public void setMarginTop(int marginTop) {
        AppLog.warn("FloatingVideoViewWapper", "setMarginTop marginTop = " + marginTop);
        // Clamps to the range from -paddingTop to 0; with paddingTop 30, an input of 10 gives 0,
        // -12 stays -12 and -50 becomes -30.
        if (marginTop >= 0) {
            applyTopMargin(0);
        } else if (marginTop < -paddingTop) {
            applyTopMargin(-paddingTop);
        } else {
            applyTopMargin(marginTop);
        }
    }

    private void applyTopMargin(int margin) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
        // Layout params are only reapplied when the margin actually changes, which avoids a new
        // layout pass on repeated scroll callbacks.
        if (params.topMargin != margin) {
            params.topMargin = margin;
            rootView.setLayoutParams(params);
        }
    }

    public void resetMargin() {
       applyTopMargin(0);
    }

    public void pauseVideo() {
        videoPlayerView.onPause();
    }

    public void releaseVideo() {
        videoPlayerView.stopPlayback();
    }

    public void resumeVideo() {
        videoPlayerView.onClickPlay();
    }

    public boolean isVideoPlaying(){return videoPlayerView.isPlaying();}

    public void setViewPager(CustomViewPager viewPager) {
        videoPlayerView.setViewPager(viewPager);
    }
}
