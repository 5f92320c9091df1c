/*
 * Plays one video, either a local file path or an HTTP URL taken from the launching intent, in a
 * VideoView with a MediaController, lets the user step through a list of sibling videos, and saves
 * the current frame as a JPEG. onCreate reads the intent, wires the listeners and calls
 * startVideo, which sets the title and hands the URI plus a session cookie header to the VideoView
 * before starting playback. onPause saves the playback position and onResume restarts playback and
 * seeks back to it. A self-rescheduling poll shows the progress bar until playback advances; it
 * shares the stopChangeLayout flag with the lifecycle methods. The activity finishes itself when
 * stopped, when the camera disconnects, and on completion after a playback error.
 */
package com.qihoo.dr;

import com.qihoo.drive.DrApplication;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.Jalvotro.smartphone.util.Log;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.util.SystemUiHider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class VideoPlayerActivity extends Activity implements OnErrorListener,CameraConnectCallback {

    public static final String TAG = "VideoPlayerActivity";

	/**
	 * When the URL extra is present, ARG_PARAM_URL and ARG_URL_ARRAY are used; otherwise the path
	 * keys are read. Either list ends up in mVideoPathList.
	 */
	public static final String ARG_PARAM_PATH = "Path";
    public static final String ARG_PARAM_PATH_LIST = "path_array";
    public static final String ARG_PARAM_URL = "Url";
    public static final String ARG_URL_ARRAY = "url_array";


	private VideoView mVideoView;

	private ProgressBar mProgressBar;

	/**
	 * When true, runChangeLayoutViewThread stops rescheduling itself. onPause sets it, and so does
	 * the poll once playback has advanced; it is cleared before each start.
	 */
	private boolean stopChangeLayout;

	/**
	 * Current video location, either a path or a URL. The prev/next listeners replace it before
	 * calling startVideo, and doScreenShots reads frames from it.
	 */
	private String mUri;
	private RelativeLayout mTitlebar;

	private MediaController mMediaController;
	private CameraServiceMgr mCameraService;

	/**
	 * Set only by the error listener, so a completion callback that follows a playback error
	 * closes the activity, while a normal end of playback leaves it open.
	 */
	private boolean showError;
	private final OnClickListener viewViewClickListener = new OnClickListener() {
		public void onClick(View v) {
			Log.i("110", "OnClickListener>>");
		}
	};

	private final OnCompletionListener viewViewCompletionListener = new OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			Log.i("ModaLog", "debuglog: onCompletion>>showError=" + showError);
			if (showError)
				finish();
		}
	};

	/**
	 * Only ACTION_UP toggles the controller; returning true consumes every event of the gesture.
	 */
	private final OnTouchListener mVideoViewOnTouchListener = new OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			int touchEvent = event.getAction();
			switch (touchEvent)
			{
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				toggleMediaControlsVisiblity();
				break;
			}
			return true;
		}
	};

	private final OnErrorListener viewViewErrorListener = new OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// showError is set before delegating, so the completion listener sees it; returning
			// false leaves the error unhandled by this listener.
			showError = true;
			VideoPlayerActivity.this.onError(mp, what, extra);
			 return false;
		}
	};
	/**
	 * -1 means no saved position. onPause stores milliseconds here, and onResume seeks to them and
	 * resets the field.
	 */
	private int mPositionWhenPaused = -1;

    private static final int HIDER_FLAGS = 2;

    private SystemUiHider mSystemUiHider;


	ArrayList<String> mVideoUrlList;
	ArrayList<String> mVideoPathList;

	/**
	 * Tracks the applied state so setFullScreen only touches window flags when the requested state
	 * differs.
	 */
	boolean mFullScreen = false;


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_player);


        initUIHider();

        Intent intent = getIntent();
        if(intent == null) {
            return;
        }

        mCameraService = ((DrApplication)getApplication()).getCameraService();
		// The URL extra wins over the path extras. Only URL playback registers for camera
		// connection callbacks, so a camera disconnect can close the player.
		if(intent.getStringExtra(ARG_PARAM_URL) != null) {
			mUri = intent.getStringExtra(ARG_PARAM_URL);
			mVideoPathList = intent.getStringArrayListExtra(ARG_URL_ARRAY);
			DrApplication.getApp().addCameraConnectCallback(this);
		} else {
			mUri = intent.getStringExtra(ARG_PARAM_PATH);
			mVideoPathList = intent.getStringArrayListExtra(ARG_PARAM_PATH_LIST);
		}

        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		mTitlebar = (RelativeLayout) findViewById(R.id.titlebar);
        findViewById(R.id.btn_screen_shots).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSrceenShots(v);
            }
        });

		mVideoView = (VideoView) findViewById(R.id.PageAlbumVideo_VideoView);
		mProgressBar = (ProgressBar) findViewById(R.id.PageAlbumVideo_progressBar);
		findViewById(R.id.VideoView_Layout).setOnTouchListener(mVideoViewOnTouchListener);

		mMediaController = new MediaController(this) {
			@Override
			public void hide() {
				super.hide();
			}
		};

		// Prev/next buttons are installed only when the list has at least two entries. With list
		// [a, b, c] and mUri b, next plays c and prev plays a. At c, next shows the last-one
		// toast; if mUri is not in the list, neither button does anything.
		if(mVideoPathList!=null && mVideoPathList.size()>1){
			mMediaController.setPrevNextListeners(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String cur_path = mUri;
					Iterator<String> iter = mVideoPathList.iterator();
					while(iter.hasNext()){
						String path = iter.next();
						if(path.equals(cur_path)){
							if(iter.hasNext()){
								mUri = iter.next();
								mVideoView.stopPlayback();
								startVideo();
							}else{
								DrApplication.showToast(R.string.ID_last_one_yet);
							}
						}
					}
				}
			}, new OnClickListener() {
				@Override
				public void onClick(View v) {
					String cur_path = mUri;
					// Holds the entry seen just before the current one; it is still null when the
					// current entry is first, which leads to the first-one toast.
					String pre_path = null;
					Iterator<String> iter = mVideoPathList.iterator();
					while(iter.hasNext()){
						String path = iter.next();
						if(path.equals(cur_path)){
							if(pre_path!=null){
								mUri = pre_path;
								mVideoView.stopPlayback();
								startVideo();
							}else{
								DrApplication.showToast(R.string.ID_first_one_yet);
							}
						}
						pre_path = path;
					}
				}
			});
		}

		mVideoView.setMediaController(mMediaController);
		// The error listener set a few lines below replaces this one, but it still forwards to
		// onError after setting showError.
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnClickListener(viewViewClickListener);
		mVideoView.setOnCompletionListener(viewViewCompletionListener);
		mVideoView.setOnErrorListener(viewViewErrorListener);
		mVideoView.setOnTouchListener(mVideoViewOnTouchListener);
		startVideo();
		// Mirrors the landscape branch of onConfigurationChanged for an activity that is created
		// already in landscape.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if(mTitlebar!=null){
				mTitlebar.setVisibility(View.GONE);
			}
			if(mMediaController != null)
				mMediaController.hide();
			setFullScreen(true);
		}
    }

    /**
     * Broadcasts a media scanner request so the saved JPEG shows up in gallery apps.
     */
    public void updateGallery(String filename) {
        File f = new File(filename);
        Uri contentUri = Uri.fromFile(f);
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
        sendBroadcast(mediaScanIntent);
    }




    private void onSrceenShots(View v) {
        // The button stays disabled until onPostExecute re-enables it, so captures cannot overlap.
        // The thread-pool executor runs the task without queuing behind other serial AsyncTasks.
        v.setEnabled(false);
        ScreenShotTask task = new ScreenShotTask(v);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    class ScreenShotTask extends AsyncTask<Void, Void, String> {

        private View mView;

        public ScreenShotTask(View v) {
            mView = v;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs off the UI thread and returns the saved file path, or null on any failure.
            return doScreenShots();
        }

        @Override
        protected void onPostExecute(String filepath) {
            super.onPostExecute(filepath);
            if(filepath != null) {
                updateGallery(filepath);
                DrApplication.showToast(R.string.screen_shot_ok);
            } else {
                DrApplication.showToast(R.string.screen_shot_fail);
            }
            mView.setEnabled(true);
        }
    }

    private String doScreenShots() {

        // Target directory is DCIM/<mediafolder_label>/ on external storage.
        String IMAGEPATH = Environment.getExternalStorageDirectory().getPath()
                + "/DCIM/" + getResources().getString(R.string.mediafolder_label) + "/";

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();//创建MediaMetadataRetriever对象
        Bitmap bitmap;
        // getCurrentPosition is in milliseconds and getFrameAtTime takes microseconds, so 12345 ms
        // becomes 12345000 µs. OPTION_CLOSEST_SYNC picks the nearest sync frame, which may differ
        // from the frame on screen.
        try {
            // HTTP sources need the same session cookie that startVideo sends to the player; other
            // sources are opened as plain paths.
            if(mUri.startsWith("http://")) {
                Map<String, String> headers = new HashMap<String,String>();
                String sessionKey = mCameraService.getSessionKey();
                headers.put("Cookie", "Session=" + sessionKey);
                retriever.setDataSource(mUri, headers);//设置视频文件地址
            } else {
                retriever.setDataSource(mUri);//设置视频文件地址
            }
            //获得当前视频位置的帧(其中该数值单位为微妙)
            bitmap = retriever.getFrameAtTime(mVideoView.getCurrentPosition() * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            // A RuntimeException from setDataSource or getFrameAtTime ends in null and the failure
            // toast; the finally block still releases the retriever.
            e.printStackTrace();
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(null == bitmap) {
            return null;
        }

        // Names the file with the current millisecond timestamp.
        String filepath = IMAGEPATH + System.currentTimeMillis() + ".jpg";
        File file = new File(filepath);
        FileOutputStream fos;
        try {
            File dirFile = new File(IMAGEPATH);
            // If the directory cannot be created, the method returns null and no file is written.
            if(!dirFile.exists()){
                boolean rst = dirFile.mkdirs();
                if(!rst)
                    return null;
            }

            fos = new FileOutputStream(file);


            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            return filepath;
        } catch (FileNotFoundException e) {
            Log.e("Panel", "FileNotFoundException", e);
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("Panel", "IOEception", e);
            e.printStackTrace();
        }

        // Reached only after one of the stream exceptions above.
        return null;
    }



	private void startVideo() {

		// 计算文件名
		int idx = mUri.lastIndexOf('/') + 1;
		int len = mUri.length();
		String filename = mUri.substring(idx, len);

        TextView tvTitle = (TextView) findViewById(R.id.view_cam_title);
        tvTitle.setText(filename);

		// The cookie header is built for every source, local or remote.
		String sessionKey = mCameraService.getSessionKey();
        Map<String, String> headers = new HashMap<String,String>();
        headers.put("Cookie", "Session=" + sessionKey);

		// setVideoURI(Uri, Map) is invoked reflectively to pass the session cookie header
		Class<VideoView> cls = VideoView.class;
		Method method;
		try
		{
			method = cls.getMethod("setVideoURI", Uri.class, Map.class);
			method.invoke(mVideoView, Uri.parse(mUri), headers);
		}
		catch (Exception e)
		{
			// A reflection failure is only printed, and videoStartMethod still runs afterwards.
			e.printStackTrace();
		}

		videoStartMethod();
	}

	private void videoStartMethod() {
		// Clearing the flag and starting the poll before start() shows the progress bar while the
		// video buffers.
		stopChangeLayout = false;
		runChangeLayoutViewThread();
		mVideoView.requestFocus();
		mVideoView.start();
	}

	@Override
	public void onResume() {

		stopChangeLayout = false;
		runChangeLayoutViewThread();
		super.onResume();
        // seekTo comes after startVideo so that it applies to the source just set.
        startVideo();
		if (mPositionWhenPaused >= 0)
		{
			mVideoView.seekTo(mPositionWhenPaused);
			mPositionWhenPaused = -1;
		}
	}

	@Override
	public void onPause() {
		// The position is read before stopPlayback, which releases the player.
		mPositionWhenPaused = mVideoView.getCurrentPosition();
		mVideoView.stopPlayback();

		stopChangeLayout = true;
		super.onPause();
	}

	@Override
	public void onStop() {
		// Unregisters, cancels any toast, may drop the camera connection, and finishes. A stopped
		// player is therefore never resumed; the position restore in onResume only applies after a
		// pause without a stop.
		DrApplication.getApp().removeCameraConnectCallback(this);
		super.onStop();
		DrApplication.cancelToast();
		DrApplication.getApp().diconnectCameraIfRunInBackground();
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Landscape hides the title bar and goes full screen, and portrait restores both; the
		// controller is hidden in either case.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			if(mTitlebar!=null){
				mTitlebar.setVisibility(View.GONE);
			}
			if(mMediaController != null)
				mMediaController.hide();
			setFullScreen(true);
		}
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			if(mTitlebar!=null){
				mTitlebar.setVisibility(View.VISIBLE);
			}
			if(mMediaController != null)
				mMediaController.hide();

			setFullScreen(false);
		}

	}

    /**
     * Each call posts a UI check and schedules itself again after 300 ms while the flag is false.
     * Once the video is playing with a position above 0, the check hides the bar and sets the
     * flag, and the next scheduled call ends the loop.
     */
    private void runChangeLayoutViewThread() {
        if (!stopChangeLayout) {
            runOnUiThread(new Runnable()
            {
                public void run() {
                    if (mVideoView.isPlaying() && mVideoView.getCurrentPosition() > 0) {
                        mProgressBar.setVisibility(View.GONE);
                        stopChangeLayout = true;
                    } else {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                }
            });
            mProgressBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runChangeLayoutViewThread();
                }
            }, 300);
        }
    }

    private void initUIHider() {
        // setFullScreen tests the same constant before using mSystemUiHider, which stays null when
        // this constant is false.
        if(Constants.USE_SYSTEM_UI_HIDER) {
            final View contentView = findViewById(R.id.root_view);
            mSystemUiHider = SystemUiHider.getInstance(this, contentView, HIDER_FLAGS);
            mSystemUiHider.setup();
        }
    }

    private void setFullScreen(boolean bFullScreen) {
        if(mFullScreen != bFullScreen) {
            mFullScreen = bFullScreen;

            if(bFullScreen) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if(Constants.USE_SYSTEM_UI_HIDER) {
                    mSystemUiHider.hide();
                }
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if(Constants.USE_SYSTEM_UI_HIDER) {
                    mSystemUiHider.show();
                }
            }
        }
    }

	private void toggleMediaControlsVisiblity() {
		if (mMediaController != null) {
			if (mMediaController.isShowing()) {
				mMediaController.hide();
			} else {
				mMediaController.show();
			}
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(TAG, "MediaPlayer.OnError what="+what+ " extra=" + extra);
		// Only the two listed extra codes show the disconnect toast; any other error is only
		// logged.
		switch (extra){
			case -1004:
			case -110://CONNECTION_TIMEOUT
				DrApplication.showToast(R.string.disconnect_from_server);
				break;
		}
		return false;
	}

	/**
	 * Connection events other than a disconnect need no action in the player.
	 */
	@Override
	public void onCameraConnecting() {

	}

	@Override
	public void onCameraConnectSuccess(Camera camera) {

	}

	@Override
	public void onCameraConnectFail(CameraAP cameraAP) {

	}

	@Override
	public void onCameraNotFind() {

	}

	@Override
	public void onCameraDisconnected(boolean bReconnect) {
		Log.i(TAG, "onCameraDisconnected");
		// Shows the disconnect toast and closes the player, whether or not a reconnect is
		// requested.
		DrApplication.showToast(R.string.disconnect_from_server);
		finish();
	}

	@Override
	public void onCameraStatusError(String errorCode) {

	}
}
