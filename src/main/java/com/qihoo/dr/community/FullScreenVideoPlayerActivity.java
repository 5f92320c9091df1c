/*
 * Plays a shared community video full screen, reusing the media player taken from FeedSourceImpl's
 * current video view and giving it back on close. onCreate sets a fullscreen window and reads the
 * intent extras. It then either locks portrait or listens to device rotation, depending on the
 * video size, and wires up the controller, loading view and video view. While the state is
 * Playing, a Timer sends message 1 to progressHandler every 100 ms, and updateProgress turns
 * position over duration into a 0–100 bar value. Player callbacks start or stop that timer and
 * switch the play button, spinner and curtain image. closeActivity runs from onPause, the back
 * button, screen-off or a turn back to portrait; it records wasPlaying, pauses, captures a frame,
 * releases the view and finishes.
 */
package com.qihoo.dr.community;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.drive.MediaControllerEx;
import com.qihoo.dr.community.item.ItemSharePhotoView;
import com.qihoo.dr.community.pojo.ShareItem;
import com.qihoo.dr.community.statistic.PlaySuccessReporter;
import com.qihoo.dr.community.share.FeedSourceImpl;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.NetworkUtils;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.analytics.StatAgentHelper;
import com.qihoo.dr.utils.player.PlayerControl;
import com.qihoo.dr.utils.player.PlayerControl2;
import com.qihoo.dr.utils.player.PlayerListener;
import com.qihoo.dr.utils.player.PlayerState;
import com.qihoo.dr.utils.player.VideoView;
import com.qihoo.dr.utils.player.codec.MediaFileCache;
import com.qihoo.dr.utils.ui.FullScreenHelper;

import java.util.Timer;
import java.util.TimerTask;

public class FullScreenVideoPlayerActivity extends ResultForwardActivity implements OnClickListener{

	private static final String TAG = "FullScreenVideoActivity ShareVideoPlayerView";

	/**
	 * Static, so it is shared by every instance; since the extra's default is the current value, a
	 * launch without "isLoopPlay" keeps the previous launch's setting.
	 */
	private static boolean loopPlay = false;

	private String videoPath;
	/**
	 * Only when this is false is networkImgUri read, so local videos never get a curtain image.
	 */
	private boolean isLocalVideo = true;
	private String networkImgUri;
	private boolean isAutoPlay = true;

	public View loadingView;
	private SimpleDraweeView videoCurtain;
	private VideoView videoView;
	private MediaControllerEx mediaController;
	private View playButton;
	private ProgressBar progressBar;
	private String shareId;
	private String tagId;
	private String tagName;
	/**
	 * Resume position and total length from the caller; initVideoView derives the first progress
	 * value from them and then zeroes both.
	 */
	private int startTime;
	private int duration;

	/**
	 * Makes hideOverlays run once per start; setCurtainVisible(true) clears it so the next start
	 * hides the overlays again.
	 */
	private boolean playStarted;

	private Timer progressTimer;

	private Handler progressHandler;
	private TimerTask progressTimerTask;
	
	private ScreenOffReceiver screenOffReceiver;
    /**
     * Set by finish(); onStop then skips stopPlayback so the player just handed back is not
     * stopped.
     */
    private boolean isFinish;
    
    private ShareItem shareItem;
    
    /**
     * Source video size; a width no larger than the height locks portrait in onCreate.
     */
    private int videoWidth;
    private int videoHeight;
    
    /**
     * Main-thread handler that delays and cancels closeActivityRunnable.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * While true, portrait readings from the orientation listener are ignored; the first landscape
     * reading clears it.
     */
    private boolean isFromFullScreenBtn;;

	@SuppressLint("InlinedApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure during setup is logged and the activity finishes instead of crashing.
        try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(AppResources.CommunityLayoutRes.activity_fullscreen_video_player);
			setupImmersiveUi();
			loadIntentExtras();
			// E.g. 720x1280 locks portrait with no listener; 1280x720, or an unknown size of 0x0,
			// enables the rotation listener instead.
			if (videoWidth > 0 && videoHeight > 0 && videoWidth <= videoHeight) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				enableOrientationListener();
			}
			// Must follow loadIntentExtras and the orientation choice, because the curtain depends
			// on networkImgUri and isPortrait().
			initViews();
			// Created before registering, since registerScreenOffReceiver does nothing while the
			// receiver is null.
			screenOffReceiver = new ScreenOffReceiver();
			registerScreenOffReceiver(this);
		} catch (Throwable e) {
			AppLog.warnWithTrace(TAG, "onCreate", e);
			finish();
		}
	}
	
	private boolean isPortrait() {
		return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; 
	}

	@Override
    protected void onResume() {
        super.onResume();
		StatAgentHelper.onResume(this);
		StatAgentHelper.onPageStart(this, "page_full_video_activity_wrapper");
		AppLog.verbose(TAG, "super.onResume();");
    }

	@Override
    protected void onPause() {
		AppLog.info(TAG, "onPause");
		// Every pause closes the screen, so the shared player is always handed back when the user
		// leaves.
		closeActivity();
		StatAgentHelper.onPageEnd(this, "page_full_video_activity_wrapper");
    	StatAgentHelper.onPause(this);
		super.onPause();
    }

	@Override
	protected void onStop() {
		AppLog.verbose(TAG, "onStop() isFinish = " + isFinish);
		// Reached only when the activity stops without finish() having run.
		if (!isFinish) {
            stopPlayback();
        }
		super.onStop();
	}

	private void loadIntentExtras(){
		Intent extraIntent = getIntent();
		if (extraIntent != null) {
			videoPath = extraIntent.getStringExtra("videoPath");
			// Defaults are the fields' current values, so a missing extra keeps the initial
			// setting.
			isLocalVideo = extraIntent.getBooleanExtra("isLocalVideo", isLocalVideo);
			if (!isLocalVideo) {
				networkImgUri = extraIntent.getStringExtra("networkImgUri");
			}

			isAutoPlay = extraIntent.getBooleanExtra("isAutoPlay", isAutoPlay);
			loopPlay = extraIntent.getBooleanExtra("isLoopPlay", loopPlay);

			shareId = extraIntent.getStringExtra("share_id");
			tagId = extraIntent.getStringExtra("tag_id");
			tagName = extraIntent.getStringExtra("tag_name");
			startTime = extraIntent.getIntExtra("start_time", 0);
			duration = extraIntent.getIntExtra("duration", 0);
			shareItem = extraIntent.getParcelableExtra("ARG_SHARE_ITEM");
			isFromFullScreenBtn = extraIntent.getBooleanExtra("ARG_FROM_FULLSCREEN_BTN", false);
			this.videoWidth = extraIntent.getIntExtra("ARG_PARAM_VIDEO_WIDTH", 0);
			this.videoHeight = extraIntent.getIntExtra("ARG_PARAM_VIDEO_HEIGHT", 0);
		}
	}

	private void initViews() {
		final View rootView = findViewById(AppResources.ViewIds.root_view);
		rootView.setOnClickListener(this);
		
		findViewById(AppResources.ViewIds.btn_back).setOnClickListener(this);

		videoCurtain = (SimpleDraweeView) findViewById(AppResources.ViewIds.video_curtain);
		// The curtain is set only for network videos; in locked portrait it is center-cropped to
		// fill the screen.
		if (videoCurtain != null && networkImgUri != null) {
			if (isPortrait()) {
			videoCurtain.setImageURI(Uri.parse(networkImgUri));
			videoCurtain.getHierarchy()
					.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
			} else {
				videoCurtain.setImageURI(Uri.parse(networkImgUri));
			}
		}

		initLoadingView();
		initMediaController();
		initVideoView();
		// Double-tap-to-like goes on the play button, root and loading layout, and only when a
		// share item was passed.
		if(shareItem != null) {
			View doubleTapLikeView = findViewById(AppResources.ViewIds.double_tap_like_icon);
			ItemSharePhotoView.attachDoubleTapLike(false, playButton, doubleTapLikeView, shareItem, null);
			ItemSharePhotoView.attachDoubleTapLike(false, rootView, doubleTapLikeView, shareItem, null);
			ItemSharePhotoView.attachDoubleTapLike(false, loadingView, doubleTapLikeView, shareItem, null);
		}
		
	}
	
	private void initMediaController() {
		mediaController = (MediaControllerEx) findViewById(AppResources.ViewIds.media_controller);
		mediaController.setFullScreen(false);
		// stop() shows the play button only if the player is neither playing nor preparing;
		// start() hides it and marks the controller as playing unless still preparing.
		mediaController.setOnMediaControllerListenter(new PlayerControl2() {
			@Override
			public void stop() {
				if(progressBar != null){
					progressBar.setVisibility(View.VISIBLE);
				}
				if (playButton !=null && videoView != null) {
					if(!videoView.isPlaying() && !videoView.isPreparing()){
						playButton.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void start() {
				if(progressBar != null){
					progressBar.setVisibility(View.GONE);
				}
				if (playButton !=null) {
					playButton.setVisibility(View.GONE);
				}
				if (videoView != null) {
					if (videoView.isPreparing()) {
						mediaController.setPlaying(false);
					} else {
						mediaController.setPlaying(true);
					}
				}
			}
		});
		
		mediaController.setSeekListenerPublic(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress();
				// The seek bar value (0–100) is copied to the progress bar here.
				setPlayProgress(progress);
				mediaController.show();
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});

		mediaController.setTitleBarVisible(false);
		mediaController.setFullScreenButtonVisible(false);
		mediaController.setPlaying(true);
		mediaController.setFullScreen(true);
	}

	private void initLoadingView(){
		loadingView = findViewById(AppResources.ViewIds.loading);
		// The rotation animation goes on the loading icon; the field is then repointed to its
		// container, which is what visibility and clicks act on.
		loadingView.setAnimation(AnimationUtils.loadAnimation(this, AppResources.Anim.anim_rotate_community));
        loadingView = findViewById(AppResources.ViewIds.loading_layout);
		loadingView.setVisibility(View.INVISIBLE);
		loadingView.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	private void initVideoView() {
		playButton = findViewById(AppResources.ViewIds.btn_play);
		playButton.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(AppResources.ViewIds.progress_bar);

		videoView = (VideoView) findViewById(AppResources.ViewIds.videoView);
		// Reuses the player held by FeedSourceImpl's view; closeActivity hands it back.
		videoView.setPlayer(FeedSourceImpl.getCurrentVideoView().getVideoView().getMediaPlayer());
		videoView.setMediaController(mediaController);
		videoView.setCacheLevel(3);

		AppLog.info(TAG, "initVideoView mStartTime = " + startTime);
		boolean stop = false;
		// A start at or past the end, including the default of both being 0, resets to 0 and stops
		// instead of playing.
		if (startTime >= duration) {
			stop = true;
			startTime = 0;
		}

		if (startTime > 0) {
			videoView.setStartTime(startTime);
			int progress = 0;
			if (duration > 0) {
				// E.g. startTime 30000 and duration 60000 give progress 50.
				progress = (int)((((float)startTime) / duration) * 100.0);
			}
			setPlayProgress(progress);
			startTime = 0;
			duration = 0;
		}
		
		if (stop) {
			stopPlayback();
		} else {
			videoView.start();
			startProgressTimer();
		}

		videoView.setOnMediaListener(new PlayerListener() {
			public void onMediaPrepared() {
				AppLog.info(TAG, "onMediaPrepared");
			}
			
			public void onMediaBegin() {
				AppLog.info(TAG, "onMediaBegin");
				// Only an actual playing state starts the timer, reports play success and fires
				// the tag event (when a tag id exists).
				if (isMediaPlaying()) {
					startProgressTimer();
					setPlayButtonVisible(false);
					PlaySuccessReporter.reportPlaySuccess(FullScreenVideoPlayerActivity.this, shareId, videoView.isCached());
					if (!TextUtils.isEmpty(tagId)) {
						StatAgentHelper.onEventWithTwoParams(FullScreenVideoPlayerActivity.this, 
								"VV_Tag", "ID",
								tagId, "Name",
								tagName);
					}
					if (!playStarted) {
						playStarted = true;
						hideOverlays();
					}
				}
			}
			
			// Buffering pauses the progress updates and swaps the play button for the spinner
			// until onMediaBufferEnd.
			public void onMediaBufferBegin() {
				AppLog.info(TAG, "onMediaBufferBegin");
				if (mediaController != null && mediaController.isShowing()) {
					mediaController.setPlaying(false);
				}
				stopProgressTimer();
				setPlayButtonVisible(false);
				setLoadingVisible(true);
			}
			
			public void onMediaBufferEnd() {
				AppLog.info(TAG, "onMediaBufferEnd");
				if (isMediaPlaying()) {
					startProgressTimer();
					// The spinner stays while the curtain is still up; updateProgress or
					// onMediaBegin clears it later.
					if (!isCurtainVisible()) {
						setLoadingVisible(false);
					}
					if (mediaController != null && mediaController.isShowing()) {
						mediaController.setPlaying(true);
					}
				} else if (isPaused()) {
					setPlayButtonVisible(true);
					setLoadingVisible(false);
				}
			}
			
			public void onMediaEnd() {
				AppLog.info(TAG, "onMediaEnd");
				stopPlayback();
			}
			
			public void onMediaStopped() {
				AppLog.info(TAG, "onMediaStopped");
				stopProgressTimer();
				setPlayButtonVisible(true);
				setPlayProgress(0);
				setLoadingVisible(false);
				setCurtainVisible(true);
			}
			
			@Override
			public void onMediaError(PlayerControl player, int what, int extra) {
				AppLog.info(TAG, "onMediaError what = " + what + " extra = " + extra);
				// Any code other than 64 resets the UI and stops playback; 64 only shows the
				// network error toast and leaves the state unchanged.
				if (what != 64) {
					ToastUtil.showToast(FullScreenVideoPlayerActivity.this, getString(AppResources.CommunityStringRes.media_player_error));
					stopProgressTimer();
					setPlayButtonVisible(true);
					setLoadingVisible(false);
					setPlayProgress(0);
					setCurtainVisible(true);
					stopPlayback();
				} else {
					ToastUtil.showToast(FullScreenVideoPlayerActivity.this, getString(AppResources.CommunityStringRes.media_player_network_error));
				}
			}
		});

		// TimerTask runs on the Timer's thread, so it posts message 1 here, and updateProgress
		// runs on the thread that created the handler (the UI thread in onCreate).
		progressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					updateProgress();
					break;
				default:
					break;
				}
			}
		};
	}

	private void setLoadingVisible(boolean bShow) {
		if (loadingView != null) {
			loadingView.setVisibility(bShow ? View.VISIBLE : View.GONE);
		}
	}

	private void setCurtainVisible(boolean bShow) {
		if (videoCurtain != null) {
			videoCurtain.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
		}
		// Showing the curtain marks playback as not started, so the next begin hides it again.
		if (bShow) {
			playStarted = false;
		}
	}

	private boolean isCurtainVisible() {
		if(videoCurtain == null){
			return false;
		}
		return videoCurtain.getVisibility() == View.VISIBLE;
	}

	private void setPlayButtonVisible(boolean bShow) {
		// The play button is never shown while buffering; hiding always proceeds.
		if (bShow && PlayerState.Buffering == getMediaState()) {
			AppLog.debug(TAG, "showBtnPlay bShow " + bShow + " MediaState="+videoView.getCurrentState());
			return;
		}

		if (playButton != null) {
			playButton.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
		}

		if (bShow) {
			AppLog.debug(TAG, "showBtnPlay bShow " + bShow + " MediaState="+videoView.getCurrentState());
		}
	}

	private PlayerState getMediaState() {
		if (videoView != null) {
			return videoView.getCurrentState();
		}
		return PlayerState.Idle;
	}

	public void setPlayProgress(int progress) {
		if(progressBar != null){
			progressBar.setProgress(progress);
		}
	}
	
	private void setupImmersiveUi() {
        final View rootView = findViewById(AppResources.ViewIds.root_view);
        new FullScreenHelper(rootView).scheduleHide();
    }
	
	private void startProgressTimer() {
		// A cancelled Timer or TimerTask cannot be scheduled again, so each start builds a fresh
		// pair after discarding the old one.
		stopProgressTimer();
		
		if (progressTimer == null) {
			progressTimer = new Timer();
		}
		if (progressTimerTask == null) {
			progressTimerTask = new TimerTask() {
				public void run() {
					if (progressHandler != null) {
						progressHandler.sendEmptyMessage(1);
					}
				}
			};
		}
		if (progressTimer != null) {
			// The first tick comes after 100 ms and repeats every 100 ms.
			progressTimer.schedule(progressTimerTask, 100, 100);
		}
	}

	private void stopProgressTimer() {
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
		if (progressTimerTask != null) {
			progressTimerTask.cancel();
			progressTimerTask = null;
		}
	}

	private void updateProgress() {
	    if(videoView.getMediaPlayer() == null){
	        return;
        }
		// Updates only in the Playing state, so a paused or buffering player keeps the bar where
		// it is.
		if (videoView.getCurrentState() != PlayerState.Playing) {
			AppLog.debug(TAG, "onPositionUpdate MediaState="+videoView.getCurrentState());
			return;
		}
		
		int currentPosition = 0;
		int totalTime = 0;
		int progress = 0;
		
		if(videoView != null) {
			totalTime = videoView.getDuration();
			currentPosition = videoView.getCurrentPosition();
			// Fallback to onMediaBegin: the first positive position while the curtain is up hides
			// the overlays.
			if (currentPosition > 0 && isCurtainVisible()) {
				if (!playStarted) {
					playStarted = true;
					hideOverlays();
				}
			}
			if (totalTime > 0) {
				double toatalPro = 100.0;
				// E.g. 15000 of 60000 gives 25; a duration of 0 leaves progress at 0.
				progress = (int)((((float)currentPosition / totalTime) * toatalPro));
			}
			if (videoView.isPlaying()) {
				setLoadingVisible(false);
			}
		}
		setPlayProgress(progress);
	}

	private void hideOverlays() {
		setPlayButtonVisible(false);
		setLoadingVisible(false);
		setCurtainVisible(false);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == AppResources.ViewIds.btn_play) {
			togglePlay();
		}else if(id == AppResources.ViewIds.root_view){
			// A root tap shows the controller; handleRootTap (pause) runs only when there is no
			// controller.
			if (mediaController != null) {
				mediaController.show();
			} else {
				handleRootTap();
			}
		}else if(id == AppResources.ViewIds.btn_back){
			AppLog.info(TAG, "onClick btn_back");
			closeActivity();
		} else if (id == AppResources.ViewIds.loading_layout) {
			if (mediaController != null) {
				mediaController.show();
			}
		}
	}
	
	private void closeActivity() {
		// After the first close the player is set to null, so later calls, such as onPause after
		// the back button, return here.
		if (videoView.getMediaPlayer() == null)
			return;
		
		AppLog.info(TAG, "closeActivity");
		// Records the play state in FeedSourceImpl before pausing.
		FeedSourceImpl.wasPlaying = videoView.isPlaying();
		
		videoView.getCurrentPosition();
		
		stopProgressTimer();
		// The listener is removed before pausing so player callbacks no longer touch this screen's
		// views.
		videoView.setOnMediaListener(null);
		videoView.pause();
		// The paused frame is captured before release, while the player still holds it.
		ShareVideoPlayerView.captureVideoPauseBitmap(videoView);
		
		videoView.release();
		videoView.setPlayer((PlayerControl)null);
		finish();
	}
	
	@Override
	public void finish() {
		// Marks the finish so onStop leaves the returned player alone.
		isFinish = true;
		super.finish();
	}

	private void togglePlay() {
		AppLog.info(TAG, "onClickPlay getCurrentMediaState() = " + getMediaState());
		// Paused resumes in place; Buffering is ignored; any other state restarts through replay.
		if (PlayerState.Paused == getMediaState()) {
			setPlayButtonVisible(false);
			startProgressTimer();
			resumePlayback();
		} else if (PlayerState.Buffering != getMediaState()) {
			replay();
		}
	}

	private void handleRootTap() {
			pausePlayback();
	}

	private void resumePlayback() {
		videoView.start();
	}

	private void replay() {
		AppLog.info(TAG, "rePlay");

		// Offline, replay goes on only if isCached returns true; otherwise it shows a toast and
		// returns.
		if (!NetworkUtils.isNetworkUsable(this, Constants2.hostList)) {
			if (!MediaFileCache.getInstance().isCached(videoPath)) {
				ToastUtil.showToast(this, getString(AppResources.CommunityStringRes.media_player_network_error));
				return;
			}
		}
		// Resets to the curtain and spinner before starting, so the overlays hide again on
		// onMediaBegin.
		stopPlayback();
		setPlayButtonVisible(false);
		setLoadingVisible(true);
		setCurtainVisible(true);
		resumePlayback();
	}

	private void pausePlayback() {
		videoView.pause();
		setLoadingVisible(false);
		setPlayButtonVisible(true);
		stopProgressTimer();
		if (mediaController != null) {
			mediaController.show();
		}
	}

	private void stopPlayback() {
		AppLog.info(TAG, "stop");
		videoView.stop();
		stopProgressTimer();
		setPlayButtonVisible(true);
		setPlayProgress(0);
		setLoadingVisible(false);
		setCurtainVisible(true);
		if (mediaController != null) {
			mediaController.reset();
		}
	}

	private boolean isMediaPlaying() {
		return videoView.isPlaying();
	}
	
	private boolean isPaused() {
		return videoView.getCurrentState() == PlayerState.Paused;
	}
	
	/**
	 * Parcelable result carrying text and code; writeToParcel and the Parcel constructor must keep
	 * the same order, string then int.
	 */
	public static class FullScreenVideoResult implements Parcelable {
        public String text;
        public int code;

        protected FullScreenVideoResult(Parcel in) {
            text = in.readString();
            code = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(text);
            dest.writeInt(code);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<FullScreenVideoResult> CREATOR = new Creator<FullScreenVideoResult>() {
            @Override
            public FullScreenVideoResult createFromParcel(Parcel in) {
                return new FullScreenVideoResult(in);
            }

            @Override
            public FullScreenVideoResult[] newArray(int size) {
                return new FullScreenVideoResult[size];
            }
        };
    }

	@Override
	protected void onDestroy() {
		// Pairs with the register in onCreate; the rotation listener is also disabled so it stops
		// firing after destroy.
		unregisterScreenOffReceiver(this);
		if (orientationListener != null) {
			orientationListener.disable();
		}
		AppLog.debug(TAG, "onDestroy()");
		super.onDestroy();
	}
	
	public class ScreenOffReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		  String action = intent.getAction();
		  // Only SCREEN_OFF is registered, so this branch is the one that acts.
		  if (!action.equals(Intent.ACTION_SCREEN_ON)) {
			  if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				 closeActivity();	//锁屏要关闭视频界面
			  }
		  }
		}
	  }
	
	public void registerScreenOffReceiver(Context context) {
		if (screenOffReceiver != null) {
			// Only screen-off is listened for; screen-on needs no handling.
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction(Intent.ACTION_SCREEN_OFF);
			context.registerReceiver(screenOffReceiver, iFilter);
		}
	  }

	  public void unregisterScreenOffReceiver(Context context) {
		if (screenOffReceiver != null) {
			context.unregisterReceiver(screenOffReceiver);
		}
	  }

	  private OrientationEventListener orientationListener;

	  private void enableOrientationListener() {
		if (orientationListener == null) {
			orientationListener = new OrientationEventListener(this) {
			 	@Override
				public void onOrientationChanged(int rotation) {
			 		AppLog.info(TAG, "onOrientationChanged rotation = " + rotation + " isFromFullScreenBtn = " + isFromFullScreenBtn);
					// Negative values mean the rotation is unknown (device flat), which changes
					// nothing.
					if (rotation < 0) return;
					int newOritaion;
					// E.g. 90 or 270 count as landscape; 10, 180 or 300 count as portrait.
					if ((45 <= rotation && rotation < 135) ||  (225 <= rotation && rotation < 315)) {
						newOritaion = Configuration.ORIENTATION_LANDSCAPE;
					} else {
						newOritaion = Configuration.ORIENTATION_PORTRAIT;
					}

					AppLog.info(TAG, "onOrientationChanged newOritaion = " + newOritaion);
					
					// turning back to portrait closes the player after a short delay
					if(newOritaion == Configuration.ORIENTATION_PORTRAIT) {
						if (isFromFullScreenBtn) {
							return;
						}
						// Closing waits 500 ms so that a brief pass through portrait is cancelled
						// by the next landscape reading.
						FullScreenVideoPlayerActivity.this.mainHandler.postDelayed(closeActivityRunnable, 500);
					} else {
						isFromFullScreenBtn = false;
						// removeCallbacks drops every pending close, including several posted by
						// repeated portrait readings.
						FullScreenVideoPlayerActivity.this.mainHandler.removeCallbacks(closeActivityRunnable);
					}
				}
			};
		}
		orientationListener.enable();
	}
	  
	  private Runnable closeActivityRunnable = new Runnable() {
		
		@Override
		public void run() {
			// The listener is disabled first so no further closes are posted while closing.
			orientationListener.disable();
			AppLog.info(TAG, "onOrientationChanged closeActivity");
			closeActivity();
		}
	};
}
