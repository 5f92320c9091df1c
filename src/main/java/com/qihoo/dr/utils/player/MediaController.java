/*
 * Drives a VideoView from an overlay of controls and keeps them in step with playback. After
 * inflation, bindViews wires the buttons and the seek bar. show and hide switch the controls'
 * visibility and, on a main-thread Handler, schedule an auto-hide and a once-a-second progress
 * refresh; the showing and dragging flags decide whether that refresh keeps running. The seek bar
 * works in percent of the duration and seeks only when the finger lifts. A PlayerControl2 listener
 * hears show, hide, start and stop, and releaseController drops all pending work and references.
 */
package com.qihoo.dr.utils.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Playback controls laid over a VideoView: play/pause, previous/next, fast-forward/rewind, a seek
 * bar in percent with the current and total time, and a title bar. The controls show for a while
 * and hide again on their own while the video plays. A subclass gives the layout and the play and
 * pause images; the views are looked up once the controller is inflated.
 */
public abstract class MediaController extends FrameLayout {
    /**
     * Milliseconds the controls stay up after show() while the video plays.
     */
    private static final int DEFAULT_TIMEOUT = 3000;

    /** The view whose player the controls drive; set by VideoView.setMediaController. */
    protected VideoView player;

    /**
     * Both runnables are posted here and run on the main thread, where views may be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View controlsView;
    private ImageView playPauseButton;
    private View prevButton;
    private View nextButton;
    private View ffwdButton;
    private View rewButton;
    private View titleBar;
    private View fullScreenButton;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView endTimeText;

    private PlayerControl2 controllerListener;
    private SeekBar.OnSeekBarChangeListener seekListenerPublic;
    private View.OnClickListener nextListener;
    private View.OnClickListener prevListener;
    /**
     * True from showControls until hide; onShow and onHide fire only when it changes.
     */
    private boolean showing;
    /**
     * True while the user drags the seek bar; it stops the progress refresh so the thumb is not
     * moved under the finger.
     */
    private boolean dragging;
    private boolean useFastForward = true;
    /**
     * Gate for show(); showControls() ignores it.
     */
    private boolean controllerShown = true;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /** Refreshes the progress once a second while the controls are up. */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop ends on its own once the controls hide or a drag starts, and showControls
            // starts it again.
            if (showing && !dragging) {
                updateProgress();
                handler.postDelayed(this, 1000);
            }
        }
    };

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract int getLayoutID();

    protected abstract int getBtnPlayResId();

    protected abstract int getBtnPauseResId();

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout is inflated without attaching and then added as a child of this view.
        View view = LayoutInflater.from(getContext()).inflate(getLayoutID(), this, false);
        addView(view);
        bindViews(view);
        // Starts hidden; showing is still false, so no onHide is reported.
        hide();
    }

    protected void bindViews(View view) {
        controlsView = view;
        // The layout must contain the play/pause, previous, next, fast-forward, rewind and seek
        // bar views, because their listeners are set without a null check. The title bar, the
        // full-screen button and the time texts may be missing.
        playPauseButton = (ImageView) view.findViewById(PlayerResources.ViewIds.mediacontroller_play_pause);
        prevButton = view.findViewById(PlayerResources.ViewIds.mediacontroller_prev);
        nextButton = view.findViewById(PlayerResources.ViewIds.mediacontroller_next);
        ffwdButton = view.findViewById(PlayerResources.ViewIds.mediacontroller_ffwd);
        rewButton = view.findViewById(PlayerResources.ViewIds.mediacontroller_rew);
        titleBar = view.findViewById(PlayerResources.ViewIds.mediacontroller_title_bar);
        fullScreenButton = view.findViewById(PlayerResources.ViewIds.btn_full_screen);
        seekBar = (SeekBar) view.findViewById(PlayerResources.ViewIds.mediacontroller_progress);
        currentTimeText = (TextView) view.findViewById(PlayerResources.ViewIds.time_current);
        endTimeText = (TextView) view.findViewById(PlayerResources.ViewIds.time_total);

        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doPauseResume();
                // show() after the toggle restarts the auto-hide, which is posted only if playback
                // is now running.
                show();
            }
        });
        ffwdButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fifteen seconds forward here, five seconds back on rewind.
                seekBy(15000);
            }
        });
        rewButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                seekBy(-5000);
            }
        });
        prevButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prevListener != null) {
                    prevListener.onClick(v);
                }
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nextListener != null) {
                    nextListener.onClick(v);
                }
            }
        });
        // Progress is in percent of the duration, so the bar has 101 positions whatever the
        // video's length.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                dragging = true;
                // Drops the auto-hide so the controls stay up during the drag; the progress
                // refresh stops because dragging is now set.
                handler.removeCallbacks(hideRunnable);
                if (seekListenerPublic != null) {
                    seekListenerPublic.onStartTrackingTouch(bar);
                }
            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && player != null) {
                    // While dragging, only the time text follows the thumb: at 30 on a 200000 ms
                    // video it shows 60000 ms, "01:00". The long cast keeps duration × progress
                    // from overflowing an int.
                    setCurrentTime((int) ((long) player.getDuration() * progress / 100));
                }
                if (seekListenerPublic != null) {
                    seekListenerPublic.onProgressChanged(bar, progress, fromUser);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                dragging = false;
                if (player != null) {
                    // The actual seek happens once, on release, using the same
                    // percent-to-milliseconds conversion.
                    player.seekTo((int) ((long) player.getDuration() * bar.getProgress() / 100));
                }
                if (seekListenerPublic != null) {
                    seekListenerPublic.onStopTrackingTouch(bar);
                }
                // dragging is cleared first, so show() restarts the progress loop and a fresh
                // auto-hide.
                show();
            }
        });
        updateFastForward();
        // Previous and next stay hidden until setPrevNextListeners gives them listeners.
        showPrevButton(false);
        showNextButton(false);
    }

    public void setOnMediaControllerListenter(PlayerControl2 listener) {
        controllerListener = listener;
    }

    public void setSeekListenerPublic(SeekBar.OnSeekBarChangeListener listener) {
        seekListenerPublic = listener;
    }

    /** Next comes first, as the two arguments are passed. Both buttons show once listeners are set. */
    public void setPrevNextListeners(View.OnClickListener next, View.OnClickListener prev) {
        nextListener = next;
        prevListener = prev;
        showNextButton(next != null);
        showPrevButton(prev != null);
    }

    public void setUseFastForward(boolean useFastForward) {
        this.useFastForward = useFastForward;
        updateFastForward();
    }

    private void updateFastForward() {
        // Can run before inflation through setUseFastForward; the buttons are still null then, and
        // bindViews calls this again once they are bound. rewButton is bound together with
        // ffwdButton.
        if (ffwdButton != null) {
            ffwdButton.setVisibility(useFastForward ? VISIBLE : GONE);
            rewButton.setVisibility(useFastForward ? VISIBLE : GONE);
        }
    }

    /** While not shown (false), show() does nothing and the controls stay hidden. */
    public void setControllerShown(boolean shown) {
        controllerShown = shown;
        if (!shown) {
            hide();
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /**
     * Shows the controls; they hide after timeout ms if the video is playing then, and otherwise
     * stay up until hide(). A timeout of 0 always keeps them up.
     */
    public void show(int timeout) {
        if (controllerShown) {
            showControls(timeout);
        }
    }

    public void showWithTimeout(int timeout) {
        show(timeout);
    }

    /** Shows the controls as show() does, also while setControllerShown(false) holds show() back. */
    public void showControls() {
        showControls(DEFAULT_TIMEOUT);
    }

    private void showControls(int timeout) {
        if (controlsView == null) {
            return;
        }
        boolean wasShowing = showing;
        showing = true;
        controlsView.setVisibility(VISIBLE);
        updatePausePlay();
        // Removing the runnable before running it keeps a single refresh loop when show is called
        // repeatedly.
        handler.removeCallbacks(progressRunnable);
        progressRunnable.run();
        if (!wasShowing && controllerListener != null) {
            controllerListener.onShow();
        }
        handler.removeCallbacks(hideRunnable);
        // With the default 3000 ms and a paused video nothing is posted, so the controls stay
        // until hide(). With a playing video they hide 3 s later unless shown again.
        if (timeout > 0 && player != null && player.isPlaying()) {
            handler.postDelayed(hideRunnable, timeout);
        }
    }

    public void hide() {
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(progressRunnable);
        if (controlsView != null) {
            // INVISIBLE keeps the controls' space in the layout, unlike GONE.
            controlsView.setVisibility(INVISIBLE);
        }
        boolean wasShowing = showing;
        showing = false;
        if (wasShowing && controllerListener != null) {
            controllerListener.onHide();
        }
    }

    /** Keeps the controls up: the pending auto-hide is dropped. */
    public void cancelAutoHide() {
        handler.removeCallbacks(hideRunnable);
    }

    private void doPauseResume() {
        if (player == null) {
            return;
        }
        // The listener hears stop after a pause and start after a resume, each after the button
        // image has changed.
        if (player.isPlaying()) {
            player.pause();
            setPlaying(false);
            if (controllerListener != null) {
                controllerListener.stop();
            }
        } else {
            player.start();
            setPlaying(true);
            if (controllerListener != null) {
                controllerListener.start();
            }
        }
    }

    private void seekBy(int deltaMs) {
        if (player != null) {
            // updateProgress and show then refresh the bar and restart the auto-hide.
            player.seekTo(player.getCurrentPosition() + deltaMs);
            updateProgress();
            show();
        }
    }

    /** The play/pause button shows pause while playing and play otherwise. */
    public void setPlaying(boolean playing) {
        if (playPauseButton != null) {
            playPauseButton.setImageResource(playing ? getBtnPauseResId() : getBtnPlayResId());
        }
    }

    private void updatePausePlay() {
        setPlaying(player != null && player.isPlaying());
    }

    /** Sets the controls from the player's state as it is now. */
    public void initPlayState() {
        updatePausePlay();
        updateProgress();
    }

    /** Refreshes the controls after a rotation, keeping them up if they were. */
    public void updateForOrientation() {
        initPlayState();
        if (showing) {
            // show() applies the controls again and restarts the auto-hide timer.
            show();
        }
    }

    /** The end of the last video: full progress, the play button, and the controls kept up. */
    public void showEndState() {
        setPlaying(false);
        if (seekBar != null) {
            seekBar.setProgress(seekBar.getMax());
        }
        if (player != null) {
            setCurrentTime(player.getDuration());
        }
        // A timeout of 0 posts no auto-hide, so the end state stays on screen;
        // setControllerShown(false) still blocks it.
        show(0);
    }

    public void showPlayPauseButton(boolean visible) {
        setVisible(playPauseButton, visible);
    }

    public void showPrevButton(boolean visible) {
        setVisible(prevButton, visible);
    }

    public void showNextButton(boolean visible) {
        setVisible(nextButton, visible);
    }

    public void setPrevButtonVisible(boolean visible) {
        showPrevButton(visible);
    }

    public void setNextVisible(boolean visible) {
        showNextButton(visible);
    }

    public void setTitleBarVisible(boolean visible) {
        setVisible(titleBar, visible);
    }

    public void setFullScreenButtonVisible(boolean visible) {
        setVisible(fullScreenButton, visible);
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            // GONE frees the layout space, so the remaining buttons close up.
            view.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void resetProgress() {
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime(0);
    }

    /** Back to the stopped look: no progress, the play button, and no pending updates. */
    public void reset() {
        // Stops the refresh so it cannot overwrite the zeroed bar. showing is left unchanged, and
        // the next show restarts the loop.
        handler.removeCallbacks(progressRunnable);
        resetProgress();
        setPlaying(false);
    }

    /** Drops pending updates and listeners when the screen goes away. */
    public void releaseController() {
        // A null token removes every pending callback and message on this handler, both runnables
        // included.
        handler.removeCallbacksAndMessages(null);
        controllerListener = null;
        seekListenerPublic = null;
        nextListener = null;
        prevListener = null;
        // With player null, later seeks, toggles and progress updates do nothing.
        player = null;
    }

    private void updateProgress() {
        if (player == null || seekBar == null) {
            return;
        }
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        // A zero or unknown duration leaves the bar where it was. For example, 45000 of 180000 ms
        // gives 25; 100L keeps the product in long arithmetic.
        if (duration > 0) {
            seekBar.setProgress((int) (100L * position / duration));
        }
        setCurrentTime(position);
        if (endTimeText != null) {
            endTimeText.setText(formatTime(duration));
        }
    }

    private void setCurrentTime(int positionMs) {
        if (currentTimeText != null) {
            currentTimeText.setText(formatTime(positionMs));
        }
    }

    /** Milliseconds as "mm:ss", e.g. 75000 gives "01:15". */
    private static String formatTime(int timeMs) {
        // Negative times show as 00:00, and minutes are not wrapped into hours: 3700000 ms gives
        // "61:40".
        int seconds = Math.max(timeMs, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
