/*
 * Lists the videos stored on a connected camera as a full-screen dialog, pages them into a
 * ListView as the user scrolls to the bottom, and lets the user play, select, save or delete them.
 * Each page, thumbnail pass, download and delete runs as an AsyncTask whose background work calls
 * the camera session taken in onAttach. The results are merged into the shared videoList on the
 * main thread. Boolean fields shared between the tasks and the UI gate overlapping loads.
 * refreshList resets them and starts over, and cancelTasks stops everything when the player opens,
 * the fragment pauses, detaches or the dialog is dismissed.
 */
package com.qihoo.drive;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.dr.adapter.VideoAdapter;
import com.qihoo.dr.camera.DownloadFileTask.MediaType2;
import com.qihoo.dr.connector.ProgressListener;
import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.Video;
import com.qihoo.dr.pojo.VideoDataListItem;
import com.qihoo.dr.pojo.VideoDataTypeListItem;
import com.qihoo.dr.pojo.VideoInfo;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DialogUtils;
import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.utils.ThumbnailUtil;
import com.qihoo.dr.utils.analytics.StatAgentHelper;
import com.qihoo.dr.utils.ui.FullScreenDialogFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VideoPlaybackFragment extends FullScreenDialogFragment implements
		DialogInterface.OnKeyListener{
	/**
	 * Set in onCreateView from the configured DCIM directory. downloadVideos creates the folder if
	 * it is absent before saving into it.
	 */
	private static String saveDir = null;
	private Activity activity;

	/**
	 * Routes UPDATE_PROGRESS messages to onHandlerMessage, which writes the download speed into
	 * the progress dialog.
	 */
	private Handler messageHandler = null;
	private ListView listView;
	private VideoAdapter adapter;
	private View footerView;
	private VideoListLoadTask listTask;
	private BanmaClient videoService;
	/**
	 * Backing list for the adapter. It is appended, cleared and pruned on the main thread and read
	 * by the thumbnail thread, so structural changes and cross-thread reads lock on the list
	 * itself.
	 */
	private List<VideoDataListItem> videoList;
	/**
	 * False while a page request is in flight. A VideoListLoadTask built while it is false cancels
	 * itself in its constructor.
	 */
	private boolean canLoadVideo;
	private Dialog confirmDialog;
	/**
	 * Exists only while a download runs. It is created after the download task starts and set back
	 * to null by that task's onPostExecute or by cancelTasks, so callers check for null first.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Cleared while a delete request is in flight and set again when it returns.
	 */
	private boolean canLoadTotalFile;
	/**
	 * Set once the adapter holds the camera's reported total, and then loadNextPage fetches
	 * nothing more until refreshList resets it.
	 */
	private boolean allVideosLoaded = false;
	/**
	 * True from the moment a page request is scheduled until it finishes or is cancelled, so
	 * repeated idle-scroll events do not start parallel requests.
	 */
	private boolean isLoadingVideoData = false;
	private DownloadTask downloadTask;
	private boolean canLoadThumbnail;
	private ThumbnailLoadTask thumbnailTask;
	private boolean cancelRequested;
	private AsyncTask<Void, Void, BaseResponse> deleteTask;
	private BaseResponse deleteResponse;
	private LinearLayout confirmLayout;
	private LinearLayout selectAllLayout;
	private LinearLayout deselectAllLayout;
	private View emptyView;
	private Handler mainHandler;

	/**
	 * Starts the list from scratch. It resets every gate flag, including canLoadThumbnail, which a
	 * cancelled thumbnail task never restores because onPostExecute is skipped. It empties the
	 * list, puts the loading footer back if a previous load removed it, and requests the first
	 * page.
	 */
	public void refreshList() {
		canLoadVideo = true;
		canLoadTotalFile = true;
		canLoadThumbnail = true;
		cancelRequested = false;
		isLoadingVideoData = false;
		allVideosLoaded = false;
		if (videoList != null || videoList.size() > 0) {
			synchronized (videoList) {
				videoList.clear();
			}
			adapter.notifyDataSetChanged();
		}
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(footerView, null, false);
		}
		tryLoadNextPage();
	}

	/**
	 * Stops all running work and closes any open dialogs. Dialog dismissal errors are ignored,
	 * because the window may already be gone. Pass true only when the list is being discarded:
	 * that recycles every item's bitmap, whereas onPause and opening the player pass false so the
	 * loaded thumbnails survive.
	 */
	public void cancelTasks(boolean isEmptyVideoList) {
		if (listTask != null) {
			listTask.cancel(true);
			listTask = null;
		}
		if (downloadTask != null) {
			downloadTask.cancelDownload();
			downloadTask = null;
		}
		if (deleteTask != null) {
			deleteTask.cancel(true);
			deleteTask = null;
		}
		// Stays true until refreshList clears it. Any thumbnail pass started in between ends
		// at once.
		cancelRequested = true;
		if (thumbnailTask != null) {
			thumbnailTask.cancel(true);
			thumbnailTask = null;
		}
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			progressDialog = null;
		}
		if (confirmDialog != null) {
			try {
				confirmDialog.dismiss();
			} catch (Exception e) {
			}
			confirmDialog = null;
		}
		if (isEmptyVideoList && videoList != null) {
			for (VideoDataListItem myVideo : videoList) {
				myVideo.recycle();
			}
		}
	}

	/**
	 * 加载第一页和下一页数据的AsyncTask
	 * 
	 */
	protected class VideoListLoadTask extends
			AsyncTask<Void, Void, VideoInfo> {
		/**
		 * Request parameters: the ID of the last item already shown (empty for the first page),
		 * the 1-based position to start from, and how many items to fetch.
		 */
		private String startId;
		private int startIndex;
		private int pageSize;

		/**
		 * Marks a load as running before it is scheduled. If another page request is still active,
		 * the task cancels itself, so AsyncTask delivers onCancelled instead of onPostExecute and
		 * that resets the flags.
		 */
		public VideoListLoadTask(Activity activity, String startID, int nStartIndex,
				int nPageSize) {
			isLoadingVideoData = true;
			this.startId = startID;
			startIndex = nStartIndex;
			pageSize = nPageSize;
			if (!canLoadVideo) {
				cancel(true);
			}
		}

		/**
		 * Runs on a worker thread and blocks on the camera session for one page. canLoadVideo
		 * stays false until onPageLoaded or onCancelled sets it back.
		 */
		protected VideoInfo loadVideoPage(Void... pages) {
			canLoadVideo = false;
			AppLog.warn("FragmentVideoPlayback",
					"GetCarVideoList doInBackground startID=" + startId
							+ ", mStartIndex=" + startIndex);
			VideoInfo aCarVideoInfo = videoService.getVideoInfo(startId,
					startIndex, pageSize);
			AppLog.info("FragmentVideoPlayback", "mCarVideoInfo=" + aCarVideoInfo + " startID="
					+ startId + ", mStartIndex=" + startIndex);
			return aCarVideoInfo;
		}

		/**
		 * Items are appended only when the camera answers OK. The gate flags are restored on every
		 * outcome, so a failed page can be retried by scrolling again.
		 */
		protected void onPageLoaded(VideoInfo result) {
			super.onPostExecute(result);
			if (result.getResultStatus().equals(BaseResponse.Result.Result_OK)) {
				appendVideos(result);
			}
			canLoadVideo = true;
			isLoadingVideoData = false;
			adapter.notifyDataSetChanged();
		}

		/**
		 * A null result adds nothing. A reported total of zero switches the screen to the empty
		 * view and hides the selection bar. Items are added under the list lock because a
		 * thumbnail pass may be iterating the list at the same time.
		 */
		protected void appendVideos(VideoInfo result) {
			canLoadVideo = true;
			if (result != null) {
				int totalCount = result.getTotalVideo();
				if (totalCount > 0) {
					List<Video> videoInfoList = result.getVideoList();
					synchronized (videoList) {
						for (Video video : videoInfoList) {
							videoList.add(new VideoDataListItem(video));
						}
					}
					adapter.notifyDataSetChanged();
					AppLog.warn(
							"FragmentVideoPlayback",
							"GetCarVideoList doOnSuccess mCarVideoTotal="
									+ totalCount + ",mCarVideoAdapter.getCount():"
									+ adapter.getCount());
					// When the adapter holds at least the total the camera reports, the footer is
					// removed and allVideosLoaded stops further fetches until refreshList
					// resets it.
					if (totalCount <= adapter.getCount()) {
						listView.removeFooterView(footerView);
						allVideosLoaded = true;
					}
					// Thumbnails are fetched as a separate pass after each page, and only on this
					// camera model. The new task cancels itself if an earlier pass is still
					// running.
					if (DrApplication.getInstance().isJ501Model()) {
						thumbnailTask = new ThumbnailLoadTask(getActivity());
						thumbnailTask.execute();
					}
				} else {
					confirmLayout.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					listView.removeFooterView(footerView);
				}
			}
		}

		@Override
		protected void onCancelled() {
			canLoadVideo = true;
			isLoadingVideoData = false;
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}

		@Override
		protected VideoInfo doInBackground(Void... params) {
			return loadVideoPage(params);
		}

		@Override
		protected void onPostExecute(VideoInfo result) {
			onPageLoaded(result);
		}
	}

	/**
	 * Holds the fragment weakly so queued messages do not keep it alive. If the fragment has been
	 * collected, get() returns null and the resulting exception is caught and printed rather than
	 * crashing the looper.
	 */
	private static class WeakHandler extends Handler {
		private final WeakReference<VideoPlaybackFragment> activityRef;

		public WeakHandler(VideoPlaybackFragment f) {
			activityRef = new WeakReference<VideoPlaybackFragment>(f);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				activityRef.get().onHandlerMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The handler is created before refreshList so that it is ready for any later message.
		messageHandler = new WeakHandler(this);
		View view = inflater.inflate(R.layout.fragment_video_playback,
				container, false);
		initViews(view);
		saveDir = DirectoryConfig.getInstance().getDcimDir();
		refreshList();
		return view;
	}

	/**
	 * Wires the title, back button, list with its loading footer, and the selection bar's save,
	 * delete, select-all, deselect-all and back buttons. It also registers this fragment as the
	 * dialog's key listener. videoList must exist before the adapter is built because the adapter
	 * is given the same list instance.
	 */
	private void initViews(View view) {
		TextView textTitle = (TextView) view.findViewById(R.id.textTitle);
		if (textTitle != null) {
			textTitle.setText(R.string.ID_Video_PlayBack_Title);
		}

		LinearLayout btnBack = (LinearLayout) view.findViewById(R.id.btnBack);
		if (btnBack != null) {
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}

		videoList = new ArrayList<VideoDataListItem>();
		confirmLayout = (LinearLayout) view
				.findViewById(R.id.PageAlbum_Confirm_Layout);

		LinearLayout mSaveLinearLayout = (LinearLayout) view
				.findViewById(R.id.PageAlbum_Save_Layout);
		LinearLayout mDeleteLinearLayout = (LinearLayout) view
				.findViewById(R.id.PageAlbum_Delete_Layout);
		selectAllLayout = (LinearLayout) view
				.findViewById(R.id.PageAlbum_SelectAll_Layout);
		deselectAllLayout = (LinearLayout) view
				.findViewById(R.id.PageAlbum_DeSelectAll_Layout);
		emptyView = (View) view
				.findViewById(R.id.PageAlibum_NoRecord);
		LinearLayout mBackLinearLayout = (LinearLayout) view
				.findViewById(R.id.PageAlbum_Back_Layout);

		adapter = new VideoAdapter(getActivity(), videoList, confirmLayout, deselectAllLayout);

		listView = (ListView) view
				.findViewById(R.id.video_playback_listview);
		footerView = View.inflate(view.getContext(), R.layout.item_footer, null);
		// The footer is added before setAdapter so the ListView wraps the adapter with footer
		// support. It is later removed when the list is complete or empty.
		listView.addFooterView(footerView, null, false);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				AppLog.warn("ModaLog", "AlbumActivity mVideoListView OnScroll" + " mVideoAdapter.getCount():" + adapter.getCount() + ",isLoadVideoData:" + isLoadingVideoData);
				switch (scrollState) {
				// Fetching is triggered only when scrolling stops. loadNextPage itself decides
				// whether the last row is visible.
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					loadNextPage();
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer is a list row too, so tapping it must not be treated as a video
				// position.
				if (view == footerView) {
					return;
				}
				openPlayer(position);
			}

			// Hands the player the tapped URL and three lists of URLs, IDs and timestamps for
			// every loaded video, so it can step through them. A timestamp that throws is logged
			// and left out. Background loading is then stopped while the player runs, without
			// recycling thumbnails.
			private void openPlayer(int position) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ActivityOnlineVideoPlayer.class);
				intent.putExtra("has_thumbnail", true);
				intent.putExtra("is_online_video", true);
				intent.putExtra("Url", videoList.get(position).getUri());
				ArrayList<String> videoUrlArray = new ArrayList<String>();
				ArrayList<String> videoIdArray = new ArrayList<String>();
				ArrayList<String> videoTimestampArray = new ArrayList<String>();
				for (int i = 0; i < videoList.size(); i++) {
					Video myVideo = videoList.get(i);
					videoUrlArray.add(myVideo.getUri());
					videoIdArray.add(myVideo.getID());
					try {
						videoTimestampArray.add(String.valueOf(myVideo.getTime()));
					} catch (Throwable t) {
						AppLog.warnWithTrace("FragmentVideoPlayback", "timestampList.add",t);
					}
				}
				intent.putExtra("url_array", videoUrlArray);
				intent.putExtra("online_video_id_array", videoIdArray);
				intent.putExtra("online_video_timestamp_array", videoTimestampArray);
				// The result comes back in onActivityResult, which refreshes the list if the
				// player reports a change.
				startActivityForResult(intent, OPENPLAYER_RET);
				cancelTasks(false);
			}
		});
		mSaveLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores a rapid second tap so that two downloads are not started.
				if (CommonUtils.isDoubleClick()) {
					return;
				}
				AppLog.warn("ModaLog", "mSaveLinearLayout albumStatus:");
				resetSaveState();
				long videoTotalFileSize = 0;
				List<Video> mCarVideoDownLoadList = new ArrayList<Video>();
				for (int i = 0; i < videoList.size(); i++) {
					if (videoList.get(i).isChecked() == true) {
						mCarVideoDownLoadList.add(videoList.get(i));
						// The compound assignment adds the float byte count and narrows the sum
						// back to long. For example, "1.5MB" contributes 1572864 bytes.
						videoTotalFileSize += parseFileSize(videoList.get(i).getSize());
					}
				}

				if (mCarVideoDownLoadList.isEmpty()) {
					DrApplication.saveCacheCode(R.string.ID_no_selected_files);
					return;
				}

				AppLog.warn("ModaLog", "mSaveLinearLayout downloadCarVideoFiles:" + mCarVideoDownLoadList.size() + ",videoTotalFileSize:" 
								+ videoTotalFileSize + ",mCarVideoDownLoadList.size():" + mCarVideoDownLoadList.size());
				downloadVideos(mCarVideoDownLoadList, videoTotalFileSize);
			}
		});
		mDeleteLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppLog.warn("ModaLog",
						"mDeleteLinearLayout ");
				resetSelectionButtons();
				List<String> deleteUrlList = new ArrayList<String>();
				List<String> deleteIDList = new ArrayList<String>();
				AppLog.warn("ModaLog",
						"mDeleteLinearLayout mVideoList.size():"
								+ videoList.size());
				for (int i = 0; i < videoList.size(); i++) {
					if (videoList.get(i).isChecked() == true) {
						deleteUrlList.add(videoList.get(i).getUri());
						deleteIDList.add(videoList.get(i).getID());
					}
				}
				if (deleteUrlList.isEmpty()) {
					DrApplication.saveCacheCode(R.string.ID_no_selected_files);
					return;
				} 
				confirmDeleteVideos(deleteUrlList, deleteIDList);
			}
		});
		deselectAllLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deselectAll();
			}
		});
		selectAllLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppLog.warn("ModaLog",
						"mSelectAllLinearLayout mVideoList.size():"
								+ videoList.size() + ",mVideoAdapter.getCount():"
								+ adapter.getCount());
				// Swaps the bar to show deselect-all, marks every loaded item checked, and then
				// lets the adapter update its own selection state.
				showDeselectAllButton();
				for (int i = 0; i < videoList.size(); i++) {
					AppLog.warn("ModaLog",
							"mDeSelectAllLinearLayout i:" + i
									+ ",mVideoList.getVideoChecked():"
									+ videoList.get(i).isChecked());
					videoList.get(i).setChecked(true);
				}
				adapter.selectAll();
			}
		});
		mBackLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppLog.warn("ModaLog",
						"mBackLinearLayout mVideoList.size():"
								+ videoList.size() + ",mVideoAdapter.getCount():"
								+ adapter.getCount());
				// Leaves selection mode entirely, hiding the confirm bar, and unchecks every item.
				exitSelectionMode();
				for (int i = 0; i < videoList.size(); i++) {
					AppLog.warn("ModaLog",
							"mBackLinearLayout i:" + i + ",mVideoList.getVideoChecked():"
									+ videoList.get(i).isChecked());
					videoList.get(i).setChecked(false);
				}
				adapter.deselectAll();
			}
		});
		getDialog().setOnKeyListener(this);
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (confirmLayout != null && confirmLayout.getVisibility() == View.VISIBLE) {
				deselectAll();
				return true;
			}
		}
		return false;
	}

	/**
	 * Unchecks every item, shows the select-all button again and tells the adapter. Unlike the
	 * bar's back button, it leaves the confirm bar as it is.
	 */
	private void deselectAll() {
		AppLog.warn("ModaLog",
				"mDeSelectAllLinearLayout mVideoList.size():"
						+ videoList.size() + ",mVideoAdapter.getCount():"
						+ adapter.getCount());
		showSelectAllButton();
		AppLog.warn("ModaLog", "mDeSelectAllLinearLayout:" + videoList
				+ ",mVideoList.size():" + videoList.size());
		for (int i = 0; i < videoList.size(); i++) {
			AppLog.warn("ModaLog",
					"mDeSelectAllLinearLayout i:" + i
							+ ",mVideoList.getVideoChecked():"
							+ videoList.get(i).isChecked());
			videoList.get(i).setChecked(false);
		}
		adapter.deselectAll();
	}

	private void resetSelectionButtons() {
		showSelectAllButton();
	}

	private void resetSaveState() {
	}

	private void exitSelectionMode() {
		confirmLayout.setVisibility(View.GONE);
		showSelectAllButton();	
	}

	private void showSelectAllButton() {
		deselectAllLayout.setVisibility(View.GONE);
		selectAllLayout.setVisibility(View.VISIBLE);
	}

	public void showDeselectAllButton() {
		deselectAllLayout.setVisibility(View.VISIBLE);		
		selectAllLayout.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Request code for the player activity. UPDATE_PROGRESS is the message code that WeakHandler
	 * forwards to showDownloadSpeed.
	 */
	private static final int OPENPLAYER_RET = 1;
	private static final int UPDATE_PROGRESS = 183;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (OPENPLAYER_RET == requestCode) {
			if (videoService.isConnected()) {
				boolean needRefresh = data != null ? data.getBooleanExtra(
						"RESULT_ARG_NEED_REFRESH_LIST",
						false) : false;
				if (needRefresh) {
					refreshList();
				}
			}
		} else {
			loadNextPage();
		}
	}

	/**
	 * Requests the next page of 10 when nothing is loading, more items remain, and the list is
	 * empty or scrolled to its last row, with the footer counted as that row. For example, with 20
	 * items loaded it asks for startIndex 21 after the ID of the 20th item. An empty list asks for
	 * startIndex 1 with an empty ID.
	 */
	private void loadNextPage() {
		if (isLoadingVideoData)
			return;
		if (allVideosLoaded)
			return;
		// The footer may have been removed by an earlier empty or short result, so it is restored
		// before another request shows the loading row.
		if (videoList != null && !videoList.isEmpty()) {
			if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(footerView, null, false);
			}
		}
		int lastItemIndex = listView.getLastVisiblePosition();
		if (videoList != null && !videoList.isEmpty()
				&& lastItemIndex < listView.getCount() - 1) {
			return;
		}
		int startIndex = 1;
		String startID = "";
		if (videoList != null) {
			startIndex = videoList.size() + 1;
			if (!videoList.isEmpty())
				startID = videoList.get(videoList.size() - 1).getID();
		}
		AppLog.warn("FragmentVideoPlayback", " mVideoListView OnScroll" + " startIndex:"
				+ startIndex + ",startID:" + startID);
		isLoadingVideoData = true;
		listTask = new VideoListLoadTask(getActivity(), startID,
				startIndex, 10);
		// A thread-pool executor lets the page request run alongside a running thumbnail pass or
		// download instead of queuing behind it.
		listTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void tryLoadNextPage() {
		loadNextPage();
	}

	@Override
	public void onPause() {
		// Stops background work and drops the keep-screen-on flag that a download may have set,
		// since onPostExecute may no longer reach the window once paused.
		cancelTasks(false);
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onPause();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// The camera session is taken here, so every task and click handler depends on the
		// fragment being attached.
		videoService = DrApplication.getInstance().getCameraSession();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		activity = null;
		// A detached fragment cannot show its list again, so the bitmaps are recycled as well.
		cancelTasks(true);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		cancelTasks(true);
		super.onDismiss(dialog);
	}

	private void onHandlerMessage(Message msg) {
		if (msg == null)
			return;
		switch (msg.what) {
		case UPDATE_PROGRESS:
			int speed = msg.arg1;
			showDownloadSpeed(speed);
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches a thumbnail for each listed video that has no bitmap, refreshing the adapter after
	 * each attempt. At most one pass runs at a time: canLoadThumbnail is cleared when a pass
	 * begins and set again in onPostExecute.
	 */
	protected class ThumbnailLoadTask extends
			AsyncTask<Void, Void, Void> {

		public ThumbnailLoadTask(Activity activity) {
			if (!canLoadThumbnail) {
				this.cancel(true);
			}
		}

		/**
		 * Makes up to 3 rounds over the list. Each round retries only the items still without a
		 * bitmap and counts the fetches that failed. A round with no failures, or a cancel
		 * request, ends the loop early.
		 */
		protected Void loadThumbnails(Void... params) {
			canLoadThumbnail = false;
			Bitmap bitmap = null;
			int errorCount = 0;
			for (int t = 0; t < 3 && !cancelRequested; t++) {
				AppLog.info(
						"ModaLog",
						"AlbumActivity GetCarVideoThumbnailImage "
								+ " tryTime:" + t + ",mCarVideoList.size():"
								+ videoList.size());
				errorCount = 0;
				for (int i = 0; i < videoList.size() && !cancelRequested; i++) {
					VideoDataListItem myVideo = null;
					VideoDataListItem item;
					// The list shrinks or grows on the main thread (delete, refresh, a new page),
					// so the size is checked again and the item taken under the list's lock.
					synchronized (videoList) {
						if (i >= videoList.size()) {
							break;
						}
						item = videoList.get(i);
					}
					if (item.getBitmap() == null) {
						myVideo = item;
						if (myVideo.getThumbnail() == null) {
							// The thumbnail path is the video URI with its last four characters
							// swapped for ".thm", so "/DCIM/clip.MP4" becomes "/DCIM/clip.thm".
							String thumbnailUrl = myVideo.getUri().substring(0,
									myVideo.getUri().length() - 4)
									+ ".thm";
							myVideo.setThumbnail(thumbnailUrl);
						}
						// If the two paths are equal, no separate thumbnail exists, so the bundled
						// default image is used and the item is not fetched.
						if (myVideo.getThumbnail().equals(myVideo.getUri())) {
							AppLog.error("ModaLog",
									"AlbumActivity GetCarVideoThumbnailImage "
											+ "Error! nIndex:" + i + ",video:"
											+ myVideo);
							myVideo.setBitmap(BitmapFactory.decodeResource(
									getResources(),
									R.drawable.video_default));
							myVideo = null;
						}
					}
					if (myVideo != null) {
						bitmap = loadThumbnail(myVideo.getThumbnail());
						if (bitmap != null) {
							myVideo.setBitmap(bitmap);
						} else {
							errorCount++;
						}
						// Asks the main thread to redraw so each thumbnail appears as soon as it
						// is fetched.
						publishProgress();
					}
				}
				AppLog.error("zzz", "get video thumnail the time: " + t
						+ ", failed count : " + errorCount);
				if (errorCount == 0) {
					break;
				}
			}
			return null;
		}

		/**
		 * Downloads the whole thumbnail file into memory through the camera connector and decodes
		 * it with target dimensions 80 and 60. A non-OK response or any exception yields null,
		 * which the caller counts as a failed fetch for that round.
		 */
		private Bitmap loadThumbnail(String thumbnailPathPrefix) {
			Bitmap bitmap = null;
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				BaseResponse result = videoService.getConnector().getFile(
						thumbnailPathPrefix, out, null);
				if (result.getResultStatus() != BaseResponse.Result.Result_OK) {
					return null;
				}
				byte[] bitmapByte = out.toByteArray();
				AppLog.info(
						"ModaLog",
						"AlbumActivity GetCarVideoThumbnailImage bitmapByte:"
								+ bitmapByte + ", size:" + bitmapByte.length
								+ ",url:" + thumbnailPathPrefix);
				bitmap = ThumbnailUtil.decodeBytesThumbnail(bitmapByte, 80, 60);
			} catch (Exception e) {
				AppLog.error("ModaLog",
						"AlbumActivity GetCarVideoThumbnailImage e:" + e);
			}
			return bitmap;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			if (values != null) {
				adapter.notifyDataSetChanged();
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			canLoadThumbnail = true;
			adapter.notifyDataSetChanged();
		}

		@Override
		protected Void doInBackground(Void... params) {
			return loadThumbnails(params);
		}
	}

	/**
	 * Builds the local save path from the video's time and name. This same path is used when
	 * downloading the file and when checking afterwards whether the file arrived.
	 */
	private String getLocalFilePath(Video myVideo) {
		if (myVideo == null) {
			return null;
		}
		return VideoDataTypeListItem.genFileFullPathFromName(myVideo.getTime(),
				myVideo.getName());
	}

	/**
	 * Invoked by handler messages whose arg1 carries a speed in bytes per second. It expects the
	 * progress dialog to be open.
	 */
	protected void showDownloadSpeed(int speed) {
		String myTip = getString(R.string.saving_video_to_mobile)
				+ "( " + speed + " bytes/s)";
		progressDialog.setMessage(myTip);
	}

	/**
	 * Starts saving the selected videos only if external storage is mounted and its free space
	 * exceeds the estimated total size. Otherwise it queues a no-card or memory-full message. The
	 * screen is kept on for the download's duration, and the dialog's Cancel button stops the
	 * task.
	 */
	public void downloadVideos(List<Video> videos, long size) {
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			File file = new File(saveDir);
			if (!file.exists()) {
				file.mkdirs();
			}
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			if (availableBlocks * blockSize > size) {
				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				downloadTask = new DownloadTask(videos);
				downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				progressDialog = new ProgressDialog(getActivity(), size);
				progressDialog.setStyle(1);
				progressDialog.setMax(100);
				// The counter starts at "1/N" and DownloadTask.onProgressUpdate advances it as
				// each file begins.
				String preText = String.format("1/%s", videos.size());
				progressDialog.setProgressFormat(preText);
				progressDialog.setOnCancelListener(getString(R.string.ID_Cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (downloadTask != null) {
									downloadTask.cancelDownload();
								}
							}
						});
				progressDialog.setCancelable(false);
				progressDialog.setMessage(getString(R.string.saving_video_to_mobile));
				progressDialog.show();
			} else {
				DrApplication.saveCacheCode(R.string.ID_MemoryFull);
			}
		} else {
			DrApplication.saveCacheCode(R.string.ID_NoSDCard);
		}
	}

	/**
	 * Uses the single-video confirmation text unless more than one video is selected. The delete
	 * starts only when the user confirms.
	 */
	public void confirmDeleteVideos(final List<String> deleteUrlList, final List<String> deleteIDList) {
		int labelID = R.string.delete_single_video_conform;
		if(deleteUrlList != null && deleteUrlList.size()>1)
		{
			labelID = R.string.ID_AskDeleteVideo;
		}
		confirmDialog = DialogUtils.confirm(getActivity(), labelID,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialoginterface, int i) {
						deleteVideos(deleteUrlList, deleteIDList);
						dialoginterface.dismiss();
					}
				});
		confirmDialog.show();
	}

	/**
	 * Receives byte progress for one file and maps it onto an overall percentage across the whole
	 * batch. fileIndex is the 0-based position of the file in the batch. A cancel flag is exposed
	 * through isCancelled.
	 */
	class DownloadProgressTracker implements ProgressListener {
		private int fileIndex = 0;
		private int fileCount = 0;
		private long lastBytes = 0;
		private int retryCount = 0;
		private int errorCount = 0;
		private boolean cancelled = false;

		public DownloadProgressTracker(int idx, int cnt) {
			fileIndex = idx;
			fileCount = cnt;
		}

		public void cancel() {
			cancelled = true;
		}

		@Override
		public boolean isCancelled() {
			return cancelled;
		}

		/**
		 * Each file gets an equal 100/fileCount share of the bar. For example, file index 1 of 4
		 * at 50 of 100 bytes gives 25 + 0.5/4*100 = 37.5. When the total is unknown (zero or
		 * less), the file is shown as 20% through its share, giving 30 in that case. Both the
		 * per-file fraction and the result are capped so the bar never exceeds 100.
		 */
		private double calculatePercent(long progress, long total,
				int fileIndex, int fileCount) {
			double perFilePercent = -1;
			if (total > 0) {
				perFilePercent = ((double) progress) / total;
			} else {
				perFilePercent = 0.2;
			}
			perFilePercent = perFilePercent > 1.0 ? 1.0 : perFilePercent;
			perFilePercent /= fileCount;
			double basePercent = (fileIndex / (double) fileCount) * 100;
			double percent = basePercent + perFilePercent * 100;
			percent = percent > 100 ? 100 : percent;
			return percent;
		}

		@Override
		public void onProgress(long progress, long total) {
			double percent = calculatePercent(progress, total, fileIndex,
					fileCount);
			// Called on the download's thread: the dialog is made only after the task starts and
			// cancelTasks clears it, so it may not be there. setProgress may be called from any
			// thread.
			ProgressDialog dialog = progressDialog;
			if (dialog != null) {
				dialog.setProgress(percent);
			}
		}
	};

	class DownloadTask extends AsyncTask<Void, String, Void> {

		private List<Video> videos = null;
		private DownloadProgressTracker progressListener;

		public DownloadTask(List<Video> videos) {
			this.videos = videos;
		}

		/**
		 * The task's own flag is only checked between files, so the current file's tracker is
		 * flagged too. cancel(false) does not interrupt the worker thread.
		 */
		void cancelDownload() {
			if (progressListener != null) {
				progressListener.cancel();
			}
			cancel(false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Downloads the files one after another. A new tracker is made for each file, and the
			// 1-based counter is published before each file starts.
			int selectedFileCount = videos.size();
			int nIndex = 0;
			for (Video video : videos) {
				if (isCancelled()) {
					AppLog.error("ModaLog",
							"downLoadSelectionFiles isCancelled() !!!");
					break;
				}
				String fullPath = video.getUri();
				String fileName = getLocalFilePath(video);
				// A null local path ends the whole batch, not just this file.
				if (fileName == null) {
					return null;
				}
				progressListener = new DownloadProgressTracker(nIndex,
						selectedFileCount);
				publishProgress(Integer.toString(++nIndex),
						Integer.toString(selectedFileCount));
				// The response is only logged. Whether each file was saved is decided afterwards
				// from the files on disk.
				BaseResponse result = videoService.downloadFile(MediaType2.VIDEO,
						fullPath, fileName, progressListener);
				AppLog.info(
						"FragmentVideoPlayback",
						"downLoadSelectionFiles getFile:" + fileName
								+ " return:"
								+ (result != null ? result.getResultStatus() : "null")
								+ " videoUrl = " + fullPath);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			if (progressDialog != null) {
				progressDialog.setProgressFormat(values[0] + "/" + values[1]);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			// Judges the outcome by checking, for every item still checked in the list, whether
			// its local file now exists, and queues each saved file for media scanning. The result
			// is all saved, none saved, or some saved, with a matching analytics event. The
			// activity may be gone by now, so the window is reached through the cached activity
			// field.
			super.onPostExecute(result);
			Window win = null;
			if (activity != null) {
				win = activity.getWindow();
				if (win != null) {
					win.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (mainHandler == null) {
				mainHandler = new Handler();
			}
			int selectedFileCount = 0;
			int successCount = 0;
			for (int i = 0; i < videoList.size(); i++) {
				if (videoList.get(i).isChecked() == true) {
					selectedFileCount++;
					String fileName = getLocalFilePath(videoList.get(i));
					File file = new File(fileName);
					if (file.exists()) {
						successCount++;
						scanFile(fileName);
						AppLog.info("ModaLog",
								"downLoadSelectionFiles updateGallery CarVideoList index:"
										+ i + ",fileName:" + fileName);
					}
				}
			}
			if (selectedFileCount == successCount) {
				DrApplication.saveCacheCode(R.string.ID_FileSaveOK);
				StatAgentHelper.onEventWithParam(getContext(),"Download_Result","Result","success");
			} else if (successCount == 0) {
				DrApplication.saveCacheCode(R.string.ID_FileSaveFail);
				StatAgentHelper.onEventWithParam(getContext(),"Download_Result","Result","fail");
			} else {
				DrApplication.saveCacheCode(R.string.ID_FileSaveSomeOK);
				StatAgentHelper.onEventWithParam(getContext(),"Download_Result","Result","fail");
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (activity != null && activity.getWindow() != null) {
				activity.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
	}

	/**
	 * Sends the selected URLs and IDs to the camera in one request. Only an OK answer changes the
	 * list; any other result leaves the list and the selections untouched.
	 */
	public void deleteVideos(final List<String> videoUrls, final List<String> videoIds) {
		deleteTask = new AsyncTask<Void, Void, BaseResponse>() {
			@Override
			protected BaseResponse doInBackground(Void... params) {
				canLoadTotalFile = false;
				deleteResponse = videoService.sendRemoteControls(videoUrls, videoIds);
				return deleteResponse;
			}

			@Override
			protected void onPostExecute(BaseResponse result) {
				super.onPostExecute(result);
				canLoadTotalFile = true;
				if (result != null
						&& result.getResultStatus().equals(BaseResponse.Result.Result_OK)) {
					doDeleteSuccessResponse(result);
				}
			}

			// Removes the checked items under the list lock and recycles their bitmaps, then hides
			// the selection bar. It then tries to load the next page, so rows freed by the delete
			// can be filled from the camera.
			protected void doDeleteSuccessResponse(BaseResponse result) {
				AppLog.warn("ModaLog",
						"mDeleteLinearLayout deleteLists doOnSuccess result:"
								+ result + ",canLoadTotalFile:" + canLoadTotalFile);
				synchronized (videoList) {
					Iterator<VideoDataListItem> it = videoList.iterator();
					while (it.hasNext()) {
						VideoDataListItem myVideo = it.next();
						if (myVideo.isChecked() == true) {
							myVideo.recycle();
							it.remove();
						}
					}
				}
				adapter.notifyDataSetChanged();
				confirmLayout.setVisibility(View.GONE);
				tryLoadNextPage();
			}
		};
		deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Broadcasts a media-scanner request for an existing file so that it appears in the phone's
	 * gallery. Paths that do not exist are skipped.
	 */
	public void scanFile(String path) {
		File f = new File(path);
		if (f.exists()) {
			Uri data = Uri.fromFile(f);
			Intent scanFileIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data);
			getActivity().sendBroadcast(scanFileIntent);
		}
	}

	/**
	 * Converts a size label into bytes. The text is upper-cased first, and KB, MB and GB multiply
	 * by 1024, 1024², and 1024³. A bare "B" or a plain number is read as bytes. For example,
	 * "512kb" becomes 524288. Text that does not parse is logged and counts as 0, as does null.
	 */
	private float parseFileSize(String csizeInfo) {
		AppLog.warn("FragmentVideoPlayback", "AlbumActivity parseSizeInfo:" + csizeInfo);
		float m_size = 0;
		if (csizeInfo != null) {
			String csizeInfo2 = csizeInfo.toUpperCase();
			AppLog.warn("FragmentVideoPlayback", "AlbumActivity toUpperCase parseSizeInfo:" + csizeInfo2);
			// The KB, MB and GB cases are tested before the plain "B" case, because each of those
			// suffixes also contains "B".
			if (csizeInfo2.contains("KB") || csizeInfo2.contains("MB")
					|| csizeInfo2.contains("GB") || csizeInfo2.contains("B")) {
				if (csizeInfo2.contains("KB")) {
					csizeInfo2 = csizeInfo2.replace("KB", "");
					try {
						m_size = Float.parseFloat(csizeInfo2);
						m_size *= 1024;
					} catch (NumberFormatException e) {
						AppLog.error("ModaLog",
								"AlbumActivity parseSizeInfo e:" + e);
					}
				} else if (csizeInfo2.contains("MB")) {
					csizeInfo2 = csizeInfo2.replace("MB", "");
					try {
						m_size = Float.parseFloat(csizeInfo2);
						m_size *= 1024 * 1024;
					} catch (NumberFormatException e) {
						AppLog.error("ModaLog",
								"AlbumActivity parseSizeInfo e:" + e);
					}
				} else if (csizeInfo2.contains("GB")) {
					csizeInfo2 = csizeInfo2.replace("GB", "");
					try {
						m_size = Float.parseFloat(csizeInfo2);
						m_size *= 1024 * 1024 * 1024;
					} catch (NumberFormatException e) {
						AppLog.error("ModaLog",
								"AlbumActivity parseSizeInfo e:" + e);
					}
				} else {
					csizeInfo2 = csizeInfo2.replace("B", "");
					try {
						m_size = Float.parseFloat(csizeInfo2);
					} catch (NumberFormatException e) {
						AppLog.error("ModaLog",
								"AlbumActivity parseSizeInfo e:" + e);
					}

				}
			} else {
				try {
					m_size = Float.parseFloat(csizeInfo2);
				} catch (NumberFormatException e) {
					AppLog.error("ModaLog",
							"AlbumActivity parseSizeInfo e:" + e);
				}

			}
		}
		AppLog.warn("FragmentVideoPlayback", "AlbumActivity parseSizeInfo fileSize:" + m_size);
		return m_size;
	}
}
