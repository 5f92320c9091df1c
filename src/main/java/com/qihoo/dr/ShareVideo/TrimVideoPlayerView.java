/*
 * Video preview for trimming. It wraps a VideoView with a play button, a duration label and a
 * rotating loading indicator, and reports prepare, play and position events to a ProgressCallback.
 * Player events arrive through mediaListener and drive two runnables on one Handler: a 100 ms
 * progress tick that reposts itself until stopped, and a 500 ms buffering check that shows the
 * spinner only if the player is still buffering or preparing. Playback loops: reaching the end
 * restarts from startTime, and progress is withheld while a seek toward startTime is still under
 * way.
 */
package com.qihoo.dr.ShareVideo;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qihoo.drive.R;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.player.PlayerControl;
import com.qihoo.dr.utils.player.PlayerListener;
import com.qihoo.dr.utils.player.PlayerState;
import com.qihoo.dr.utils.player.VideoView;

import java.util.Locale;

/**
 * 裁剪视频播放器
 */
public class TrimVideoPlayerView extends FrameLayout implements View.OnClickListener {
    private TextView durationText;
    private View loadingLayout;
    private View playerLayout;
    private View playButton;
    private Handler handler;
    private View loadingView;
    private ProgressCallback callback;

    public VideoView playerView;

    /**
     * seeking is raised by playFromStart (when startTime > 0) and by seekTo. While it is set,
     * updateProgress reports nothing until the position reaches startTime, then clears it.
     * seekPosition holds the position read just before the last seekTo and is zeroed when the seek
     * clears.
     */
    private int seekPosition;
    private boolean seeking;

    /**
     * Kept in player position units, which formatTime treats as milliseconds; startTime is where
     * each restart begins.
     */
    private long startTime;
    private long endTime;
    private long duration;

    private PlayerListener mediaListener = new PlayerListener() {
        @Override public void onMediaPrepared() {
            setDuration(playerView.getDuration());
            if (callback != null) callback.onPrepared();
        }

        @Override public void onMediaBegin() {
            startTimer();
            setLoadingVisible(false);
            AppLog.info("TrimVideoPlayerView", "onMediaBegin() startTimer()");
            if (callback != null) {
                callback.onPlay();
            }
        }

        // Buffering pauses the tick. The spinner check is scheduled only when the play button is
        // hidden, that is, when playback is meant to be running.
        @Override public void onMediaBufferBegin() {
            stopTimer();
            if (!isPlayButtonVisible()) postBufferingCheck();
            AppLog.info("TrimVideoPlayerView", "onMediaBufferBegin() stopTimer()");
        }

        // shouldHideLoading always returns false, so the spinner is hidden on every buffer end.
        // Playback resumes only when the play button is hidden, because a visible button means
        // stopped or paused.
        @Override public void onMediaBufferEnd() {
            startTimer();
            if (!shouldHideLoading()) setLoadingVisible(false);
            if (!isPlayButtonVisible()) play();
            AppLog.info("TrimVideoPlayerView", "onMediaBufferEnd() startTimer()");
        }

        // Looping: the end of media restarts playback from startTime.
        @Override public void onMediaEnd() {
            playFromStart();
        }

        @Override public void onMediaError(PlayerControl player, int errorCode, int extra) {
            // Error code 64 only shows the network-error toast and leaves playback as it is. Any
            // other code resets to the stopped state with the play button shown.
            if (errorCode != 64) {
                stopTimer();
                AppLog.info("TrimVideoPlayerView", "onMediaError() stopTimer()");
                setPlayButtonVisible(true);
                setLoadingVisible(false);
                resetControls(true);
                stop();
            } else {
                ToastUtil.showToast(getContext(), getContext().getString(R.string.media_player_network_error));
            }
        }

        @Override public void onMediaStopped() {
            stopTimer();
            setPlayButtonVisible(true);
            setLoadingVisible(false);
            resetControls(true);
            AppLog.info("TrimVideoPlayerView", "onMediaStopped() stopTimer()");
        }
    };

    /**
     * Each tick reports progress and then reposts itself through startTimer, so ticks run every
     * 100 ms until stopTimer removes the pending one.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            startTimer();
        }
    };

    private Runnable bufferingRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs once per post. The spinner is shown only if the player is still buffering,
            // preparing or just prepared 500 ms after the check was posted, so short stalls don't
            // flash it.
            handler.removeCallbacks(bufferingRunnable);
            PlayerState state = playerView.getCurrentState();
            if (PlayerState.Buffering == state || PlayerState.Preparing == state ||
                    PlayerState.Prepared == state) {
                setLoadingVisible(true);
            }
        }
    };

    public TrimVideoPlayerView(Context context) {
        this(context, null);
    }

    public TrimVideoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrimVideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public TrimVideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.trim_video_player_view, this);

        durationText = (TextView) findViewById(R.id.text_duration);
        playButton = findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);

        initPlayer();
        initLoading();

        // Created with no looper argument, so it uses the looper of the constructing thread; all
        // ticks and buffering checks run there.
        handler = new Handler();
    }

    private void initPlayer() {
        playerLayout = findViewById(R.id.video_player_layout);
        playerLayout.setOnClickListener(this);

        playerView = (VideoView) findViewById(R.id.video_player);
        // codec style depends on the API level
        int codeStyle = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? 2 : 1;
        playerView.setCodecStyle(codeStyle);
        playerView.setCacheLevel(0);
        playerView.setOnMediaListener(mediaListener);
    }

    private void initLoading() {
        loadingView = findViewById(R.id.loading);
        loadingLayout = findViewById(R.id.loading_layout);
        // Starting invisible makes isLoadingVisible false at first, so the first
        // setLoadingVisible(true) is not skipped by its early return.
        loadingLayout.setVisibility(INVISIBLE);
    }

    public void setDataSource(String videoSrc) {
        if (playerView != null) {
            playerView.setDataSource(videoSrc);
        }
    }

    public void playFromStart() {
        // Stopping first resets the timer and controls. With startTime 5000, seeking is set and
        // progress stays silent until the position reaches 5000.
        stop();
        if (startTime > 0) {
            seeking = true;
            playerView.setStartTime((int) startTime);
        }
        if (playerView != null) {
            playerView.start();
        }
        // Unlike play(), this does not start the progress tick; the tick starts when the player
        // reports onMediaBegin or a buffer end.
        postBufferingCheck();
        setPlayButtonVisible(false);
        resetControls(true);
    }

    public void play() {
        if (playerView != null) {
            playerView.start();
            startTimer();
            setPlayButtonVisible(false);
            AppLog.info("TrimVideoPlayerView", "play() startTimer()");
        }
    }

    public void pause() {
        // In any state other than playing, the call does nothing.
        if (isPlaying()) {
            if (playerView != null) {
                playerView.pause();
            }
            setLoadingVisible(false);
            setPlayButtonVisible(true);
            stopTimer();
            AppLog.info("TrimVideoPlayerView", "pause() stopTimer()");
        }
    }

    public void seekTo(int time) {
        // With startTime 0, the next tick clears seeking at once. With startTime 5000, a seek to
        // 2000 keeps progress silent until playback reaches 5000.
        seeking = true;
        if (playerView != null) {
            seekPosition = playerView.getCurrentPosition();
            playerView.seekTo(time);
        }
    }

    public void stop() {
        if (playerView != null) {
            playerView.stop();
        }
        stopTimer();
        setPlayButtonVisible(true);
        setLoadingVisible(false);
        resetControls(true);
        AppLog.info("TrimVideoPlayerView", "stop() stopTimer()");
    }

    public boolean isPlaying() {
        if (playerView == null) {
            return false;
        }
        return playerView.isPlaying();
    }

    public boolean isPaused() {
        AppLog.warn("TrimVideoPlayerView", "isPaused mVideoPlayerView = " + playerView);
        if (playerView == null) {
            return false;
        }
        return playerView.isPaused();
    }

    private void updateProgress() {
        if (playerView == null) {
            return;
        }
        // No progress is reported when stopped or not playing, yet the tick keeps rescheduling,
        // because progressRunnable reposts after this returns.
        if (PlayerState.Stopped == playerView.getCurrentState()) {
            return;
        }
        if (!isPlaying()) {
            return;
        }
        int currentPosition = playerView.getCurrentPosition();
        if (seeking) {
            if (currentPosition < startTime) {
                AppLog.info("TrimVideoPlayerView", "seekTo Seeking " + formatTime(currentPosition));
                return;
            }
            setPlayButtonVisible(false);
            seeking = false;
            seekPosition = 0;
        }
        if (callback != null) {
            callback.onProgress(currentPosition);
        }
    }

    public void setDuration(long duration) {
        this.duration = (int) duration;
        if (durationText != null) {
            durationText.setText(formatTime(duration));
        }
    }

    public long getDuration() {
        return duration;
    }

    private void startTimer() {
        // Removing first keeps at most one pending tick, so repeated starts never double the rate.
        stopTimer();
        handler.postDelayed(progressRunnable, 100L);
    }

    private void stopTimer() {
        handler.removeCallbacks(progressRunnable);
    }

    public void setPlayButtonVisible(boolean visible) {
        if (playButton != null) {
            playButton.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    private boolean isPlayButtonVisible() {
        if (playButton == null) {
            return false;
        }
        return playButton.getVisibility() == VISIBLE;
    }

    private void setLoadingVisible(boolean visible) {
        // Returning early when nothing changes avoids restarting the rotation animation on
        // repeated calls.
        if (visible == isLoadingVisible()) {
            return;
        }
        if (loadingLayout != null) {
            loadingLayout.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
        if (loadingView != null) {
            if (visible) {
                Animation animation =
                        AnimationUtils.loadAnimation(getContext(), R.anim.anim_rotate_community);
                loadingView.startAnimation(animation);
            } else {
                loadingView.clearAnimation();
            }
        }
        // Showing the spinner hides the play button. Hiding it cancels any pending buffering
        // check, so that check can't bring the spinner back.
        if (visible) {
            setPlayButtonVisible(false);
        } else {
            handler.removeCallbacks(bufferingRunnable);
        }
    }

    private void resetControls(boolean end) {
    }

    private void postBufferingCheck() {
        if (handler != null) {
            handler.removeCallbacks(bufferingRunnable);
            handler.postDelayed(bufferingRunnable, 500L);
        }
    }

    private boolean shouldHideLoading() {
        return false;
    }

    private boolean isLoadingVisible() {
        if (loadingLayout == null) {
            return false;
        }
        return loadingLayout.getVisibility() == VISIBLE;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_player_layout:
            case R.id.btn_play:
                togglePlayback();
                break;
        }
    }

    /**
     * Paused resumes, Playing pauses, and End, Stopped or Idle restart from startTime. Taps in any
     * other state, such as buffering or preparing, are ignored.
     */
    private void togglePlayback() {
        PlayerState state = playerView.getCurrentState();
        if (PlayerState.Paused == state) {
            play();
            setPlayButtonVisible(false);
            resetControls(false);
        } else if (PlayerState.Playing == state) {
            pause();
        } else if (PlayerState.End == state || PlayerState.Stopped == state || PlayerState.Idle == state) {
            playFromStart();
        }
    }

    public String formatTime(long time) {
        // Converts milliseconds to mm:ss without wrapping minutes into hours: 125500 becomes 125
        // s, shown as "02:05", and 10800000 becomes "180:00".
        time /= 1000;
        int minute = (int) (time / 60);
        int second = (int) (time % 60);
        return String.format(Locale.getDefault(), "%02d:%02d", minute, second);
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getVideoWidth() {
        return playerView.getVideoWidth();
    }

    public int getVideoHeight() {
        return playerView.getVideoHeight();
    }

    public void setCallback(ProgressCallback callback) {
        this.callback = callback;
    }

    /**
     * onProgress gets the current player position on each 100 ms tick, except while a seek to
     * startTime is pending.
     */
    interface ProgressCallback {

        void onPrepared();

        void onProgress(long time);

        void onPlay();
    }
}
