/*
 * Lets the user choose a time range of a local or camera-streamed video, optionally burn a mask
 * overlay into it, and pass the trimmed file on to the share editor or back to the inform web
 * page. startPage checks the file and launches the activity with extras; onCreate reads them and
 * builds the views, then after a 300 ms post sets up the range seek bar and the player. Seek bar
 * callbacks keep startTime and endTime in step with the player. Done either trims through a
 * MediaEditor, preceded by a mask compression pass when the mask box is checked, or only extracts
 * a frame thumbnail when no trim is needed. Handler message 4 polls editor progress into the
 * dialog, and pendingTask carries playback state across pause/resume and seek bar drags.
 */
package com.qihoo.dr.ShareVideo;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.qihoo.drive.CameraCallback;
import com.qihoo.drive.DrApplication;
import com.qihoo.drive.R;
import com.qihoo.drive.SharePhotoVideoContentEditActivity;
import com.qihoo.dr.community.v2.inform.InformWebViewActivity;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.pojo.GPSInfo;
import com.qihoo.dr.pojo.TodoTask;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DialogUtils;
import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.utils.FileUtil;
import com.qihoo.dr.utils.ImageUtil;
import com.qihoo.dr.utils.ProgressCalculator;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.VideoLocationStore;
import com.qihoo.dr.utils.analytics.StatAgentHelper;
import com.qihoo.dr.utils.concurrent.task.base.BackgroundTask;
import com.qihoo.dr.utils.player.MediaInfo;
import com.qihoo.dr.utils.player.editor.MediaEditor;
import com.qihoo.dr.utils.player.editor.MediaEditorImpl;
import com.qihoo.dr.utils.player.editor.MediaEditorListener;
import com.qihoo.dr.utils.player.d.MediaInfoReader;
import com.qihoo.dr.utils.ui.KeepScreenActivity;
import com.qihoo.dr.utils.ui.TextLoadingDialog;
import com.qihoo.dr.utils.view.VideoMaskRootView;
import com.qihoo.dr.videomask.LocalVideoMaskDataGetter;
import com.qihoo.dr.videomask.VideoMaskHelper;
import com.qihoo.dr.videomask.VideoMaskView;
import com.qihoo.dr.videomask.OnlineVideoMaskDataGetter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TrimShareVideoActivity extends KeepScreenActivity implements View.OnClickListener, CameraCallback {
	
	public static final String TAG = TrimShareVideoActivity.class.getSimpleName();
	
	/**
	 * Source video as the string form of the launching intent's data URI; also returned in
	 * finish's result and used as the fallback share path.
	 */
	private String srcVideoPath;
	private TrimVideoPlayerView videoPlayerView;
	private ThumbListSeekBar trimRangeController;
	private TextView doneButton;
    private Dialog closeDialog;
    private MediaInfo mediaInfo;
    private MediaEditor mediaEditor;
    /**
     * Trim range in milliseconds as reported by the seek bar; an endTime of 0 means the end is not
     * yet known and onPlayProgress fills it from the player duration.
     */
    private long startTime = 0;
    private long endTime = 0;
    /**
     * Only written to and read from the saved instance state.
     */
    private long videoPosition = 0;
    /**
     * Output file of a trim, set by trimVideo and cleared by onDoneClicked so a frame-only share
     * never sees a stale path.
     */
    private String destVideoPath;
    private boolean isOnlineVideo;
    private String tagName;
    private String tagId;
    /**
     * When true, onPlayProgress ignores player ticks; onResume clears it.
     */
    private boolean ignoreProgress;
    private String progressText;
    /**
     * Progress from the mask compression stage, already mapped by progressMapper; currentProgress
     * shows it while the editor itself still reports no progress.
     */
    private int trimProgress;
    /**
     * Playback to restore later: 1 means paused when the activity paused, 2 playing when it
     * paused, 3 playing when a seek bar drag began; handleTodoTask consumes and clears it.
     */
    private TodoTask pendingTask;
    private ExtractFrameTask extractFrameTask;
    private String fromActivity;
    /**
     * Mask overlay drawn over the player; the checkbox shows or hides it.
     */
    private VideoMaskView maskController;
    /**
     * Second mask view used only to compress the mask video for burning in; releaseEditor stops
     * its presenter.
     */
    private VideoMaskView hiddenMaskController;
    private CheckBox maskCheckBox;
    private String maskDataUrl;
    private boolean showVideoMask;
    

    /**进度显示转换*/
    ProgressCalculator progressMapper;
	
    /**
     * Receives the MediaEditor outcome; every terminal branch tears down the editor, the progress
     * polling and the dialog, so the Done button becomes usable again.
     */
    MediaEditorListener editorListener = new MediaEditorListener() {
		
		@Override
		public void onProgress(int percent) {

		}
		
		@Override
		public void onError(MediaEditor mediaEditor, String outputPath, int err) {
			AppLog.warn(TAG, "mOnMediaEditorListenter onError err = " + err);
			
			ToastUtil.showToast(TrimShareVideoActivity.this, getString(R.string.can_not_handle_video));
			
			// A failed edit may leave a partial output, so it is removed before the editor is
			// reset.
			ImageUtil.deleteVideo(outputPath, TrimShareVideoActivity.this);
			
			resetEditor();
		}
		
		@Override
		public void onComplete(MediaEditor mediaEditor, String outputPath) {
			AppLog.warn(TAG, "mOnMediaEditorListenter onSuccess outputPath = " + outputPath + " mDestVideoPath = " + destVideoPath);
			//需要把Editor releases
			resetEditor();
			
			//检查输出的文件是否存在
			if (null != destVideoPath && new File(destVideoPath).exists()) {
				boolean bSuccess = false;
				String szPrompt= getString(R.string.clue_item_error);
				if(startTime == endTime) {
					bSuccess = false;
					szPrompt = getString(R.string.clue_item_error);
				} else if (!hasEnoughStorage()) {
					bSuccess = false;
					szPrompt = getString(R.string.storage_not_enough);
				} else { 
					bSuccess = true; 
				}
				AppLog.warn(TAG, "mOnMediaEditorListenter onSuccess bSuccess = " + bSuccess);
				if (!bSuccess) {
					DrApplication.saveCacheValue(szPrompt);
					ImageUtil.deleteVideo(destVideoPath, TrimShareVideoActivity.this);
					finish();
					return;
				}
			} 

			final String srcPath = srcVideoPath;
			final String dstPath = destVideoPath;
			
			 // Thumbnail files are copied from the source list to the destination, starting at
			 // startTime, and the source list is cleared, on a plain background thread so the next
			 // page starts at once.
			 new Thread(new Runnable() {				
                 @Override
                 public void run() {
                	 VideoUtils.copyThumbList(srcPath, dstPath, (int)startTime, 4);
                	 VideoUtils.clearThumbList(VideoUtils.toLocalPath(srcPath));
                 }
             }).start();
			
			String resultPath = null;
			// If no output file was produced, the untrimmed source is shared instead.
			if(null != destVideoPath && new File(destVideoPath).exists()) {
				resultPath = destVideoPath;
			}else {
				resultPath = srcVideoPath;
			}
			// When launched from the inform web page, the result goes back there as
			// "intent_key_video_url" instead of opening the share editor.
			if (InformWebViewActivity.class.getName().equals(fromActivity)) {
		        Intent intent = new Intent(TrimShareVideoActivity.this, InformWebViewActivity.class);
		        intent.putExtra("intent_key_video_url", resultPath);
		        startActivity(intent);
		        finish();
				return;
			}
			//启动分享页面
			startSharePage(resultPath);
		}

		@Override
		public void onStopped(MediaEditor mediaEditor, String outputPath) {
			// Cancellation tidies the same UI state as resetEditor, without releasing the editor
			// again, and removes the unfinished output.
			AppLog.warn(TAG, "mOnMediaEditorListenter onCancelled outputPath = " + outputPath);
			cancelProgressUpdate();
			setDoneEnabled(true);
	        clearKeepScreenOn();
	        dismissProgressDialog();
	        
			ImageUtil.deleteVideo(destVideoPath, TrimShareVideoActivity.this);
		}
	};
	
	/**
	 * Message 1 pauses the player 100 ms after handleTodoTask resumed it; message 4 refreshes the
	 * dialog text and schedules itself again, giving a 500 ms poll that lasts until
	 * cancelProgressUpdate removes it.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:{
				videoPlayerView.pause();
				}break;
				
			case 4: {
				updateProgressText();
            	scheduleProgressUpdate();
			} break;
			
			default:
				break;
			}
		}
	};
	
	/**
	 * Forwards tag, caller, GPS and traffic extras to the share editor; the GPS point is also
	 * stored under the new path so the trimmed file keeps the source location. This page then
	 * finishes.
	 */
	private void startSharePage(String videoPath) {
		AppLog.warn(TAG, "startShareVideoCotentEditPage url = " + videoPath);
		Intent intent = new Intent(TrimShareVideoActivity.this, SharePhotoVideoContentEditActivity.class);
		intent.putExtra("ARG_VIDEO_URL", videoPath);
		intent.putExtra("ARG_TAG_NAME", tagName);
        intent.putExtra("ARG_TAG_ID", tagId);
        String strFromActivity = getIntent().getStringExtra("ARG_FROM_ACTIVITY");
        intent.putExtra("ARG_FROM_ACTIVITY", strFromActivity);
        GPSInfo gpsInfo = getIntent().getParcelableExtra("ARG_GPS_INFO");
        if (gpsInfo != null) {
            intent.putExtra("ARG_GPS_INFO", gpsInfo);
            VideoLocationStore.setVideoLocation(TrimShareVideoActivity.this, videoPath,
                    gpsInfo.geoLat, gpsInfo.geoLng);
        }
        
        // startPage always sets this extra to false, so only other launchers can make it true.
        boolean bTraffic = getIntent().getBooleanExtra("ARG_IS_TRAFFIC", false);
        intent.putExtra("ARG_IS_TRAFFIC", bTraffic);
        
		startActivity(intent);
		finish();
	}
	
	/**
	 * Common teardown used by editor errors and completion, cancellation, onStop and camera
	 * disconnects.
	 */
	public void resetEditor() {
		//需要把Editor releases
		releaseEditor();
		
		cancelProgressUpdate();
        setDoneEnabled(true);
        clearKeepScreenOn();
        dismissProgressDialog();
    }
	
	/**
	 * Stops both the trimming editor and any running mask compression; finish also calls it, so
	 * leaving the page never leaves editing running.
	 */
	private void releaseEditor() {
		//取消编辑需要内部处理
		if (null != mediaEditor) {
			mediaEditor.stop();
		}
		
		mediaEditor = null;
		if(null != hiddenMaskController && null != hiddenMaskController.getPresenter()) {
			hiddenMaskController.getPresenter().stop();
		}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	AppLog.warn(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView adds content, so these come
        // first.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        
        // A failure while reading extras is only printed, so the layout is still built with
        // default field values.
        try {
			readIntentData();
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        setContentView(R.layout.activity_trim_share_video);
        CommonUtils.setStatusBarBgTransparent(getWindow(), this, true);

        initViews();
        
        adjustVideoViewSize();
    }

	/**
	 * Sizes the player area to the screen width divided by CommonUtils.aspectRatio; for a ratio of
	 * 1.5 a 1080 px wide screen gives 720 px. The four views share that height.
	 */
	private void adjustVideoViewSize()
    {
        try
        {
            //根据屏幕宽调整播放界面高
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            int height = (int) (width / CommonUtils.aspectRatio);
            
            setViewHeight(findViewById(R.id.video_view_root), height);
            setViewHeight(videoPlayerView, height);
            setViewHeight(findViewById(R.id.video_player_layout), height);
            setViewHeight(findViewById(R.id.video_player), height);
        }
        catch(Throwable e)
        {
            // Any missing view or layout params is logged instead of crashing onCreate.
            AppLog.warnWithTrace(TAG, "adjustVideoViewSize", e);
        }
    }

    private void setViewHeight(View view, int heightPixels) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = heightPixels;
        view.setLayoutParams(params);
    }
    
    /**
     * Copies the launch extras into fields; the intent keys differ from the ones startSharePage
     * sends on.
     */
    private void readIntentData(){
        Intent intent = getIntent();
        
        try{
             Uri uri = intent.getData();
             if(null != uri){
                 srcVideoPath = uri.toString();
             }
             AppLog.warn(TAG, "getIntentData mSrcVideoPath = " + srcVideoPath);
            
             isOnlineVideo = intent.getBooleanExtra("online_video", false);
             
             mediaInfo = intent.getParcelableExtra("media_info");
             
             tagName = intent.getStringExtra("ARG_PARAM_TAG_NAME");
             tagId = intent.getStringExtra("ARG_PARAM_TAG_ID");
             fromActivity = getIntent().getStringExtra("ARG_FROM_ACTIVITY");
             maskDataUrl = intent.getStringExtra("ARG_PARAM_VIDEO_MASK_DATA_URL");
             showVideoMask = intent.getBooleanExtra("ARG_PARAM_IS_SHOW_VIDEO_MASK", false);
             
             GPSInfo gpsInfo = intent.getParcelableExtra("ARG_GPS_INFO");
             // With no GPS extra, the location stored for this path is looked up and written back
             // into the intent so startSharePage can read it from the same extra.
             if(gpsInfo == null){
                 gpsInfo = VideoLocationStore.getVideoLocation(this, srcVideoPath);
                 intent.putExtra("ARG_GPS_INFO", gpsInfo);
             }

        }catch(Exception e){
             AppLog.warnWithTrace(TAG, "Intent Exception:", e);
        }
    }

	/**
	 * Stops editing and always returns RESULT_OK with the source path before the page closes.
	 */
	@Override
	public void finish() {
		releaseEditor();
		
		Intent intent = new Intent();
        intent.putExtra("RESULT_ARG_CURRENT_URI", srcVideoPath);
        setResult(RESULT_OK, intent);
        hideVideoMask();
        super.finish();
	}

	private void showVideoMask() {
		if (null != maskController) {
			maskController.show();
		}
	}

    private void hideVideoMask() {
    	if (null != maskController) {
    		maskController.hide();
    	}
	}
    
    /**是否支持掩码*/
    private boolean isVideoMaskSupported() {
    	boolean ret = false;
        AppLog.warn(TAG, "isSupportVideoMask mVideoMaskDataUrl = " + maskDataUrl);
        if (!TextUtils.isEmpty(maskDataUrl)) {
            if (isOnlineVideo()) {
            	ret = DrApplication.getInstance().getCameraSession()
            			.supportsVideoMask();
            	AppLog.warn(TAG, "isSupportVideoMask isOnlineVideo ret = " + ret);
            } else {
            	ret = LocalVideoMaskDataGetter.isVideoMaskDataFileExists(maskDataUrl);
            	AppLog.warn(TAG, "isSupportVideoMask isLocalVideo ret = " + ret);
            }
        }
        return ret;
	}

	/**
	 * The Done button stays disabled until the player reports onPlay. When masks are supported,
	 * the visible mask reads its data through a getter bound to the player's MediaPlayer, and the
	 * hidden one is prepared for compression.
	 */
	private void initViews() {
    	TextView textView = (TextView) findViewById(R.id.textTitle);
        textView.setText(R.string.trim_label);
    	
        View backView = findViewById(R.id.btnBack);
        backView.setOnClickListener(this);
        
        doneButton = (TextView) findViewById(R.id.btnDone);
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setOnClickListener(this);
        setDoneEnabled(false);
        doneButton.setText(R.string.ID_Next);
        
        videoPlayerView = (TrimVideoPlayerView) findViewById(R.id.video_player_view);
        
        if (isVideoMaskSupported()) {
            maskController = new VideoMaskView((VideoMaskRootView)findViewById(R.id.video_mask));
            maskController.setEnabled(false);
            OnlineVideoMaskDataGetter maskDataGetter = null;
            if (isOnlineVideo()) {
            	maskDataGetter = new OnlineVideoMaskDataGetter(videoPlayerView.playerView.getMediaPlayer());
            } else {
            	maskDataGetter = new LocalVideoMaskDataGetter(videoPlayerView.playerView.getMediaPlayer());
            }
            maskController.setController(maskDataGetter);
            maskController.onSourceChanged(maskDataUrl);
            
			hiddenMaskController = new VideoMaskView((VideoMaskRootView) findViewById(R.id.video_mask_hide));
			hiddenMaskController.setEnabled(false);

            maskCheckBox = (CheckBox)findViewById(R.id.btn_video_mask);
            findViewById(R.id.video_mask_switcher_layout).setVisibility(View.VISIBLE);
            maskCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					///控制掩码显示or隐藏
					if (isChecked) {
						showVideoMask();
					} else {
						hideVideoMask();
					}
				}
			});
            // Checking the box fires the listener, so the mask shows at once when the caller asked
            // for it.
            if (showVideoMask) {
            	maskCheckBox.setChecked(true);
            }
        }
        
        // The seek bar is built before the player because the player's onPrepared uses
        // trimRangeController, and setupPlayer reads the endTime that setupTrimController sets.
        doneButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                setupTrimController();
                setupPlayer();
            }
        },300);
    }
	
	/***
	 * 掩码是否选中
	 * @return
	 */
	private boolean isMaskChecked() {
		if (isVideoMaskSupported()) {
			if (null != maskCheckBox  && maskCheckBox.isChecked()) {
				return true;
			}
		} 
		return false;
	}

	/**
	 * When the player is prepared, the real duration and frame size overwrite mediaInfo, the seek
	 * bar gets that duration and loads thumbnails, and its default range is applied to the player.
	 * The range is applied again before setDataSource so a restored range holds from the first
	 * frame.
	 */
	private void setupPlayer() {
        videoPlayerView.setCallback(new TrimVideoPlayerView.ProgressCallback() {
            @Override
            public void onPrepared() {
            	final long mediaDuration = videoPlayerView.getDuration();
        		final int mediaWidth = videoPlayerView.getVideoWidth();
        		final int mediaHeight = videoPlayerView.getVideoHeight();
            	
        		//更新媒体基本信息
        		mediaInfo.duration = mediaDuration;
        		mediaInfo.videoWidth = mediaWidth;
        		mediaInfo.videoHeight = mediaHeight;
        		
        		//更新剪编裁边框信息
        		trimRangeController.setDuration(mediaDuration);
        		
        		//加载缩略图队列
        		trimRangeController.loadThumbs();
        		startTime = trimRangeController.getStartTime();
        		endTime = trimRangeController.getEndTime();
        		
        		videoPlayerView.setStartTime(startTime);
        		videoPlayerView.setEndTime(endTime);
                
                AppLog.warn(TAG, "onMediaPrepared mMediaInfo = " + mediaInfo);
            }

            @Override
            public void onPlay() {
                setDoneEnabled(true);

            }

            @Override
            public void onProgress(long ms) {
                onPlayProgress((int) ms);
            }
        });
        if (null != mediaInfo) {
        	videoPlayerView.setDuration(mediaInfo.duration);
        }
        if (endTime > 0) {
        	videoPlayerView.setStartTime(startTime);
        	videoPlayerView.setEndTime(endTime);
        }

        videoPlayerView.setDataSource(srcVideoPath);
        videoPlayerView.playFromStart();
    }

    private void setupTrimController() {
        // The seek bar's maximum range argument is 15 when launched from the inform page and 16
        // otherwise.
        int maxTime = InformWebViewActivity.class.getName().equals(fromActivity) ? 15 : 16;
		trimRangeController = new ThumbListSeekBar(this, srcVideoPath, mediaInfo.duration, maxTime);
        startTime = trimRangeController.getStartTime();
        endTime = trimRangeController.getEndTime();
        trimRangeController.setListener(new ThumbListSeekBar.ThumbListListener() {
            
            @Override
            public void onScrolled(int startTime, int endTime) {
            	TrimShareVideoActivity.this.startTime = startTime;
            	TrimShareVideoActivity.this.endTime = endTime;
            	videoPlayerView.setStartTime(startTime);
        		videoPlayerView.setEndTime(endTime);
            	videoPlayerView.seekTo(startTime);
            }

			@Override
	    	public void onScrollStopped(int startTime, int endTime) {
				AppLog.warn(TAG, "onStopTracking");
				
				TrimShareVideoActivity.this.startTime = startTime;
            	TrimShareVideoActivity.this.endTime = endTime;
            	videoPlayerView.setStartTime(startTime);
        		videoPlayerView.setEndTime(endTime);
				videoPlayerView.seekTo(startTime);
				// Resumes playback if the drag began while playing (pending task 3).
				handleTodoTask(pendingTask);
			}

			@Override
			public void onScrollStarted() {
				AppLog.warn(TAG, "onStartTracking");
				
                // A drag always pauses playback; if it was playing, task 3 is recorded and the
                // play button is hidden so release resumes play without a visible button.
                trimRangeController.resetProgress();
                if(videoPlayerView.isPlaying()){
                   TodoTask todoTask = new TodoTask();
                   todoTask.what = 3;
                   setPendingTask(todoTask);
                   videoPlayerView.pause();
                   videoPlayerView.setPlayButtonVisible(false);
                } else {
                   videoPlayerView.pause();
                }	
			}
        });
    }

    @Override
    public void onResume() {
    	AppLog.warn(TAG, "onResume");
        super.onResume();

    	ignoreProgress = false;
        
        // Restores the playback recorded in onPause, or by a drag the pause interrupted.
        handleTodoTask(pendingTask);
        
        // The progress dialog outlives the pause, but onPause removed every handler message, so
        // polling is restarted here.
        if (null != progressDialog && progressDialog.isShowing()) {
        	scheduleProgressUpdate();
        }
        
        if (isOnlineVideo()) {
            DrApplication.getInstance().addCameraConnectCallback(this);
        }
        
        StatAgentHelper.onResume(this);
        StatAgentHelper.onPageStart(this, "page_share_video_view");
    }

    /**
     * Task 1 plays and then pauses after 100 ms so the paused frame is redrawn; tasks 2 and 3
     * resume playback. Any task is cleared afterwards so it runs only once.
     */
    private void handleTodoTask(TodoTask todoTask) {
    	if(null == todoTask){
        	return;
     	}
    	switch (todoTask.what)
        {
            case 1:
                // 恢复播放后短暂延时再暂停
                videoPlayerView.play();
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessageDelayed(msg, 100);
                break;

            case 2:
            case 3:
                videoPlayerView.play();
                break;

            default:
                break;
        }
    	setPendingTask(null);
    }

    /**
     * Removes every handler message, records whether the player was paused or playing, pauses it
     * and cancels editing, so trimming never continues while the page is in the background.
     */
    @Override
    public void onPause() {
    	AppLog.warn(TAG, "onPause cancelVideoEdit mVideoPlayerView = " + videoPlayerView);
    	handler.removeCallbacksAndMessages(null);
    	if(videoPlayerView.isPaused()){
            TodoTask todoTask = new TodoTask();
            todoTask.what = 1;
            setPendingTask(todoTask);
        }else if(videoPlayerView.isPlaying()) {
             TodoTask todoTask = new TodoTask();
             todoTask.what = 2;
             setPendingTask(todoTask);
        }
        
        videoPlayerView.pause();
        
        if (isOnlineVideo()) {
            DrApplication.getInstance().removeCameraConnectCallback(this);
        }
        
        cancelVideoEdit();
        
        StatAgentHelper.onPageEnd(this, "page_share_video_view");
        StatAgentHelper.onPause(this);
        super.onPause();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    	AppLog.warn(TAG, "onUserLeaveHint cancelVideoEdit");
    	logRunningTasks(this, "onUserLeaveHint");
    	cancelVideoEdit();
    }
    
    /**
     * Logs up to 100 running tasks, and only when console or file logging is enabled.
     */
    public static void logRunningTasks(Context context, String szTipTitle) {
    	if (!(AppLog.consoleEnabled || AppLog.fileEnabled)) return;
    	ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    	List<ActivityManager.RunningTaskInfo> taskInfos = activityManager.getRunningTasks(100);
    	for (int i = 0; i < taskInfos.size(); i ++)  {
    		ActivityManager.RunningTaskInfo taskInfo = taskInfos.get(i);
    		AppLog.info(TAG, szTipTitle + " outprintTask taskInfo.baseActivity = " + taskInfo.baseActivity 
            		+ " taskInfo.topActivity = " + taskInfo.topActivity
            		+ " taskInfo.numActivities = " + taskInfo.numActivities
            		+ " taskInfo.numRunning = " + taskInfo.numRunning);
    	}
    }
    
	/**
	 * A streamed camera video does not survive the page being stopped: editing is reset and the
	 * page finishes.
	 */
	@Override
    public void onStop() {
		if (isOnlineVideo()) {
			AppLog.warn(TAG, "onStop stopVideoEdit");
			resetEditor();
			
			finish();
		}
		
        super.onStop();
    }

    @Override
    public void onDestroy() {
    	if (null != videoPlayerView) videoPlayerView.stop();
        super.onDestroy();
        if (null != trimRangeController) {
        	trimRangeController.releaseThumbnailer();
        }
        clearKeepScreenOn();
    }

    /**
     * Saves the range and position so onRestoreInstanceState can bring them back before
     * setupPlayer applies a restored range.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("trim_start", startTime);
        outState.putLong("trim_end", endTime);
        outState.putLong("video_pos", videoPosition);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        startTime = state.getLong("trim_start", 0);
        endTime = state.getLong("trim_end", 0);
        videoPosition = state.getLong("video_pos", 0);
    }
    
    private boolean isOnlineVideo() {
        return isOnlineVideo;
    }

    /**
     * Loops playback inside the range: with endTime 12000, a tick at 12040 resets the seek bar
     * progress and seeks back to startTime. Once the duration is known, an endTime of 0 becomes
     * the full duration.
     */
    private void onPlayProgress(int progressInMs) {
        if (ignoreProgress) return;
        if (progressInMs >= endTime && endTime > 0) {
            trimRangeController.resetProgress();
            videoPlayerView.seekTo((int) startTime);
        }
        long duration = videoPlayerView.getDuration();
        if(duration > 0 && endTime == 0) endTime = duration;
        trimRangeController.updateProgress(progressInMs);
    }

    public void setDoneEnabled(boolean enabled) {
        doneButton.setClickable(enabled);
        doneButton.setEnabled(enabled);
    }

    /**
     * Names the output "QT_" plus the local time in yyyyMMddHHmmss format under the DCIM
     * directory. It stops with a toast when storage is short or the known duration is under 5000
     * ms, and otherwise keeps the screen on and halts playback. The editor is created once and
     * released for reuse on later runs.
     */
    private void trimVideo() {

        AppLog.verbose(TAG, "trimVideo()");

        long nowTime = System.currentTimeMillis();
        Date now = new Date(nowTime);
		SimpleDateFormat dateFormat = new SimpleDateFormat("'QT'_yyyyMMddHHmmss", Locale.getDefault());
        String nowtime = dateFormat.format(now);
        destVideoPath = DirectoryConfig.getInstance().getDcimDir() + nowtime
				+ ".mp4";

        if (!hasEnoughStorage()) {
            ToastUtil.showToast(this, getString(R.string.storage_not_enough));
            setDoneEnabled(true);
            dismissProgressDialog();
            return;
        }
        
      //视频过短提示，不可分享
		if(mediaInfo.duration > 0 && mediaInfo.duration < 5000) {
    		ToastUtil.showWarningToast(this, R.string.share_video_too_short, null);
    		setDoneEnabled(true);
            dismissProgressDialog();
            return;
		}

        setKeepScreenOn();

        // A paused player is only paused again; otherwise it is stopped.
        if(videoPlayerView.isPaused()){
            videoPlayerView.pause();
        }else{
            videoPlayerView.stop();
        }

        if (null == mediaEditor) {
        	mediaEditor = new MediaEditorImpl(this);
			mediaEditor.setListener(editorListener);
        } else {
        	mediaEditor.release();
        }
		
		trimProgress = 0;
		progressMapper = null;

		// 判断是否需要压缩视频
		if (isMaskChecked()) {
			progressMapper = new ProgressCalculator(new float[]{0.3f, 0.7f});
			startCompVideo();
		} else {
			runMediaEditor();
		}
        
    }

	/**
	 * Recreates the thumbnail directory empty and passes it as the editor's background path, then
	 * starts the edit over the current range at 30 fps. Output size, bitrate and audio settings
	 * come from genMediaEditorParams using the source height.
	 */
	private void runMediaEditor() {
		String thumbnaiPath = VideoUtils.getThumbDir();
        File thumbnaiDir = new File(thumbnaiPath);
        if (thumbnaiDir.exists()) {
        	FileUtil.deleteRecursively(thumbnaiDir); 
        }
        thumbnaiDir.mkdirs();

        String inputPath = srcVideoPath;
        String outPath = destVideoPath;

		AppLog.warn(TAG, "trimVideo mMediaInfo.videoHeight = " + mediaInfo.videoHeight + " mMediaInfo.videoWidth = " + mediaInfo.videoWidth);
		CommonUtils.MediaEditorParams params = CommonUtils.genMediaEditorParams(mediaInfo.videoHeight, "");
		
		int outWidth = params.outWidth;
		int outHeight = params.outHeight;
		int codeRate = params.codeRate;
        
        mediaEditor.setBackgroundPath(thumbnaiPath);
        
        mediaEditor.setAudioPaths(params.reservedName, params.reservedValue);

        mediaEditor.configAndStart(inputPath, outPath, (int) startTime,
				(int) endTime, outWidth, outHeight, 30, codeRate);

        AppLog.verbose(TAG, "MediaEditor.start inputFilePath=" + inputPath
                + " outFilePath=" + outPath
                + " startTime=" + String.valueOf(startTime)
                + " endTime=" + String.valueOf(endTime));
	}

	/**压缩掩码视频*/
	private void startCompVideo() {
		try {
        	if (null != hiddenMaskController && null != hiddenMaskController.getPresenter()) {
        		hiddenMaskController.getPresenter().setMaskData(maskController.getPresenter().getMaskData());
        		hiddenMaskController.getPresenter().startCompressVideo(startTime, endTime, srcVideoPath, false, new VideoMaskHelper.CompressListener() {
        			@Override
    				public void onSuccess(String srcVideoPath) {
    				}
        			
        			@Override
    				public void onSuccessWithMask(String srcVideoPath,
    						String vp8Videopath, int loopTimes) {
        				AppLog.warn(TAG, "doCompVideo srcVideoPath = " + srcVideoPath + " vp8Videopath = " + vp8Videopath);
        				if (null != progressMapper) {
        					progressMapper.advance();
        				}
        				
        				if (null != mediaEditor) {
							mediaEditor.setOverlayVideo(vp8Videopath, loopTimes, maskController.getViewWidth(), maskController.getViewHeight());
							runMediaEditor();
        				}
    				}
    				
        			@Override
    				public void onProgress(int progress) {
        				if (null != progressMapper) {
        					// Compression progress is stored only; the 500 ms poll reads it
        					// through currentProgress.
        					trimProgress =  progressMapper.calcProgress(progress);
        				}
    				}
    				
					@Override
    				public void onFinish() {
						runMediaEditor();
    				}
    			});
        	}
		} catch (Throwable e) {
			AppLog.warnWithTrace(TAG, "startCompVideo", e);
		}
	}
	
	/**直接取视频帧生成缩略图*/
	public class ExtractFrameTask extends BackgroundTask<String, Integer, Boolean> {

		@Override
		protected Boolean runTask(String... params) {
            String path = params[0];
            String jpegPath = params[1];
			return VideoUtils.saveBitmapAsJpeg(path, 1280, 720, jpegPath);
		}

		@Override
		protected void onTaskFinished(Boolean result) {
			super.onTaskFinished(result);
			dismissProgressDialog();
		}

		@Override
		protected void onResult(Boolean result) {
			dismissProgressDialog();
			if (result) {
				startSharePage(srcVideoPath);
			} else {
				DrApplication.getInstance();
				DrApplication.saveCacheValue(getString(R.string.trim_share_video_activity_video_edit_faild));
			}
		}
	}
	
	private TextLoadingDialog progressDialog;
	/**
	 * Any showing dialog is dismissed first, which also drops the reference, so a new dialog is
	 * built with the new title. Back inside the dialog cancels editing instead of only closing it.
	 */
	private void showProgressDialog(String title, final boolean clearable) {
		dismissProgressDialog();
		if (null == progressDialog) {
			progressDialog = TextLoadingDialog.create(this, title);
			progressDialog.setCancelable(true);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						AppLog.warn(TAG, "showProgressDialog onKey KEYCODE_BACK cancelVideoEdit");
						cancelVideoEdit();
						clearKeepScreenOn();
					    return true;
					}
					return false;
				}
			});
		}
		progressDialog.show();
	}

	/**
	 * Pending updates are removed first so only one 500 ms chain of message 4 exists.
	 */
	private void scheduleProgressUpdate() {
		cancelProgressUpdate();
		Message msg = handler.obtainMessage();
    	msg.what = 4;
        handler.sendMessageDelayed(msg, 500);
	}
	
	private void cancelProgressUpdate() {
		if (null != handler) {
			handler.removeMessages(4);
		}
	}
	
	/**
	 * The reference is dropped only when the dialog was showing, so showProgressDialog never
	 * reuses a dismissed dialog.
	 */
	private void dismissProgressDialog() {
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Media and headset keys are consumed so they cannot control the player; Back cancels
		// editing and asks before leaving.
		switch (keyCode) {
		case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
        case KeyEvent.KEYCODE_MEDIA_NEXT:
        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
        case KeyEvent.KEYCODE_MEDIA_REWIND:
        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
        case KeyEvent.KEYCODE_HEADSETHOOK:
        	return true;
		
		case KeyEvent.KEYCODE_BACK:  
            if (!this.isFinishing()) {
	            AppLog.verbose(TAG, "keyCode == KeyEvent.KEYCODE_BACK cancelVideoEdit");
	            cancelVideoEdit();
	            showCloseConfirm();
            }
	        return true;
		default:
			break;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * With fileSize 100000000, a 10000 ms range and a 60000 ms duration, the need is 100000000 *
	 * 10000 / 60000 = 16666666, plus 1048576, so 17715242. Multiplying before dividing in long
	 * keeps precision.
	 */
	private boolean hasEnoughStorage()
    {
    	long duration = videoPlayerView.getDuration();
    	// 时长未知时要求 5MB，否则按剪辑片段估算输出大小并另留 1MB
    	long requiredSpace = duration == 0
                ? 5242880
                : mediaInfo.fileSize * (endTime - startTime) / duration
        		+ 1048576;
    	return CommonUtils.getSdFreeSpace() > requiredSpace;
    }

	/**
	 * Trims only when needsTrim says so; otherwise only a thumbnail frame is taken and the source
	 * is shared as is.
	 */
	private void onDoneClicked() {
		videoPlayerView.pause();
        destVideoPath = null;
        if(needsTrim(srcVideoPath)){
             startTrimVideo();
        }else{
             generateThumbnail(srcVideoPath);
        }
    }
	
	/**
	 * The dialog and polling start before trimVideo, whose early exits dismiss the dialog and
	 * re-enable Done themselves.
	 */
	public void startTrimVideo()
    {
        AppLog.warn(TAG, "startTrimVideo");
        logRunningTasks(this, "startTrimVideo");
        String title = getString(R.string.trimming);
        progressText = title + "(0%)";
        showProgressDialog(title, true);
        scheduleProgressUpdate();
        setDoneEnabled(false);
        trimVideo();
    }

    /**
     * Writes "0.jpg" into a freshly reset thumbnail directory; if the reset fails, nothing
     * happens. Any earlier extraction is cancelled first.
     */
    public void generateThumbnail(String videoPath){
        String thumbnailPath = VideoUtils.getThumbDir();
        if(!VideoUtils.resetDir(thumbnailPath)){
            return;
        }
        cancelThumbnailTask();
        final String jpgPath = thumbnailPath + "0.jpg";
        showProgressDialog(getString(R.string.trim_share_video_progress), false);
        
        extractFrameTask = new ExtractFrameTask();
        extractFrameTask.execute(new String[]{videoPath, jpgPath});
     }
    
    private void cancelThumbnailTask(){
        if(null != extractFrameTask){
            extractFrameTask.cancel(true);
            extractFrameTask = null;
        }
        dismissProgressDialog();
    }
    
    public void setPendingTask(TodoTask pendingTask) {
        this.pendingTask = pendingTask;
    }


    /**
     * A file that is not a QT video always needs a trim. A QT video needs one only if the range
     * starts after 0 or its end second differs from the duration's: duration 30500 and endTime
     * 30000 both give 30, so no trim.
     */
    private boolean needsTrim(String videoPath) {
        boolean result = !VideoUtils.isQtVideo(videoPath);
        result |= 0 != startTime;
        //比较到秒级即可
        result |= videoPlayerView.getDuration() / 1000 != endTime / 1000;
        return result;
    }

    @Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnBack) {
			onBackClicked();
		} else if (id == R.id.btnDone) {
			onDoneClicked();
		}
	}
	
	private void onBackClicked() {
		if (this.isFinishing()) return;
		showCloseConfirm();
	}
	
	/**
	 * Stops the editor and any frame extraction, and closes the dialog.
	 */
	private void cancelVideoEdit(){
		resetEditor();

		//在进度条还在显示时
		if(null != progressDialog && progressDialog.isShowing()){
			ImageUtil.deleteVideo(destVideoPath, this);
			AppLog.verbose(TAG, "cancelVideoEdit() closeProgressDlg();");
		}
		cancelThumbnailTask();
	}

	/**
	 * Confirming closes the page through returnResult; the dismiss listener clears the reference
	 * whichever way the dialog closes.
	 */
	private void showCloseConfirm() {
		closeDialog = DialogUtils.confirm(this, R.string.trim_video_close_notify,
		        new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		                closeDialog.dismiss();
		                returnResult();
		            }
		        });
		
		closeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				closeDialog = null;
			}
		});
		closeDialog.show();
	}
	
	/**
	 * Puts the thumbnail directory under "path" in the result and closes the page; finish then
	 * sets its own RESULT_OK result.
	 */
	private void returnResult(){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();        
		bundle.putString("path", VideoUtils.getThumbDir());    
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * The editor's raw percent is used unless the mask path is active; then a non-positive editor
	 * value falls back to the compression progress, and a positive one is mapped through
	 * progressMapper.
	 */
	private int currentProgress()
    {
    	int progress = 0;
        if(null != mediaEditor) {
        	progress = mediaEditor.getProgress();
        } else {
        	progress = 0;
        }
        if(null != progressMapper) {
        	if (progress <= 0) {
    			progress = trimProgress;
    		} else {
    			progress = progressMapper.calcProgress(progress);
    		}
        }
        return progress;
    }
	
	private void updateProgressText()
    {
        if (null != mediaEditor) {
        	int percentage = currentProgress();
        	// Capped at 99 so the dialog never shows 100% before onComplete closes it; negative
        	// values show as 0.
        	if(percentage >= 100) percentage = 99;

        	String title = getString(R.string.trimming);
        	progressText = title + "(" + 
        			(percentage < 0 ? 0 : percentage) + "%)";
        }
        // Without an editor, the previous text is shown again, such as the initial "(0%)" set by
        // startTrimVideo.
        if (null != progressDialog) {
        	progressDialog.setMessage(progressText);
		}
    }
	
	/**
	 * Public entry point; it always launches without the traffic flag.
	 */
	public static void startPage(Context context, String videoUrl, String tagName, String tagId, String fromActivity, GPSInfo gpsInfo, MediaInfo mediaInfo, String videoMaskUrl, boolean isShowVideoMask) {
        startPageInternal(context, videoUrl, tagName, tagId, fromActivity, gpsInfo, mediaInfo, false, videoMaskUrl, isShowVideoMask);
    }
	
	private static void startPageInternal(Context context, String videoUrl, String tagName, String tagId, String fromActivity, GPSInfo gpsInfo, MediaInfo mediaInfo, boolean isStartActivityForResult, String videoMaskUrl, boolean isShowVideoMask) {
        if(TextUtils.isEmpty(videoUrl)){return;}
        
        if(TextUtils.isEmpty(videoUrl)){return;}
        
        boolean isOnline = videoUrl.startsWith("http://");
        if(!isOnline) {
	    	if(mediaInfo == null){
	            mediaInfo = MediaInfoReader.getMediaInfo(videoUrl);
	        }
	        if(mediaInfo == null){return;}
	        
	        //视频过小提示，不可分享
	    	if (mediaInfo.fileSize < 307200) {
	    		DrApplication.saveCacheCode(R.string.error_video_too_small);
	    		return;
	    	}
	    	//视频过短提示，不可分享
			if(mediaInfo.duration < 5000) {
	    		ToastUtil.showWarningToast(context, R.string.share_video_too_short, null);
	    		return;
			}
        } else {
    		if(mediaInfo.duration > 0 && mediaInfo.duration < 5000) {
	    		ToastUtil.showWarningToast(context, R.string.share_video_too_short, null);
	    		return;
			}
    	}
        
        Uri uri = Uri.parse(videoUrl);
        Intent intent = new Intent(context, TrimShareVideoActivity.class);
        intent.putExtra("media_info", mediaInfo);
        intent.putExtra("ARG_PARAM_TAG_NAME", tagName);
        intent.putExtra("ARG_PARAM_TAG_ID", tagId);
        intent.putExtra("online_video", isOnline);
        intent.putExtra("ARG_FROM_ACTIVITY", fromActivity);
        intent.putExtra("ARG_PARAM_VIDEO_MASK_DATA_URL", videoMaskUrl);
        intent.putExtra("ARG_PARAM_IS_SHOW_VIDEO_MASK", isShowVideoMask);
        AppLog.warn(TAG, "startTrimVideoPage gpsInfo = " + gpsInfo);
        // The GPS point is stored under the source URL as well as sent, so readIntentData can
        // recover it even without the extra.
        if(gpsInfo != null){
            intent.putExtra("ARG_GPS_INFO", gpsInfo);
            VideoLocationStore.setVideoLocation(context, videoUrl,
                    gpsInfo.geoLat, gpsInfo.geoLng);
        }
        intent.putExtra("ARG_IS_TRAFFIC", isStartActivityForResult);
        intent.setData(uri);
        if (context instanceof Activity) {
        	((Activity)context).startActivityForResult(intent, 3);
		} else {
			context.startActivity(intent);
		}
    }

	/**
	 * These callbacks are registered only for streamed videos, between onResume and onPause.
	 */
	@Override
	public void onCameraConnectSuccess(Camera attachedCamera) {
	}
	
	@Override
	public void onCameraConnectFail(CameraAP ap) {
		AppLog.info(TAG, "onCameraConnectFail");
	}

	@Override
	public void onCameraNeedConform(CameraAP ap) {
	}

	@Override
	public void onCameraNotFind() {
		AppLog.info(TAG, "onCameraNotFind");
	}

	/**
	 * A camera disconnect or status error ends playback and editing and leaves the page with the
	 * thumbnail directory as result.
	 */
	@Override
	public void onCameraDisconnected(boolean reconnect) {
		AppLog.info(TAG, "onCameraDisconnected stopVideoEdit");
		if (null != videoPlayerView) videoPlayerView.stop();
		resetEditor();
		returnResult();
	}

	@Override
	public void onCameraStatusError(String message) {
		// Unlike a disconnect, a status error goes through cancelVideoEdit, so any frame
		// extraction is cancelled too before the page closes.
		if (null != videoPlayerView) videoPlayerView.stop();
		cancelVideoEdit();
		returnResult();
		AppLog.info(TAG, "onCameraStatusError cancelVideoEdit");
	}

	@Override
	public void onCameraConnecting() {
		
    }
}
