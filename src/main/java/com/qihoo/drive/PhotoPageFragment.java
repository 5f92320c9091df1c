/*
 * Lists photos stored on a connected camera in a sticky-header grid and lets the user download
 * selected photos to local storage or delete them on the camera. Photos load in pages of 21
 * through requestPhotos, which replaces any running PhotoListTask; the task appends results to
 * photoItems, the list the adapter is built over. The loading flag keeps scroll events from
 * starting overlapping page requests. The adapter reports selection changes through
 * onSelectedCountChanged, which drives the confirm bar and reports counts and checked byte size to
 * the listener and callback. Downloads report to a ProgressDialog through DownloadListener, and
 * deletes run in DeleteTask, which drops checked items and then loads again.
 */
package com.qihoo.drive;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.GridView;

import com.qihoo.dr.adapter.PhotoGridAdapter;
import com.qihoo.dr.camera.DownloadCallback;
import com.qihoo.dr.camera.DownloadFileTask;
import com.qihoo.dr.connector.CameraConnector;
import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.ICameraFileDownloadItem;
import com.qihoo.dr.pojo.Photo;
import com.qihoo.dr.pojo.PhotoDataListItem;
import com.qihoo.dr.pojo.PhotoInfo;
import com.qihoo.dr.pojo.RemoteControlResponse;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DialogUtils;
import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.Analytics;
import com.qihoo.dr.utils.ui.TextLoadingDialog;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PhotoPageFragment extends VideoPanelFragment implements DialogInterface.OnKeyListener,
		PhotoGridAdapter.PhotoSelectionListener {
	/**
	 * Photos in the order the camera returned them. The adapter is constructed over this list, so
	 * each change here must be followed by notifyDataChanged for the grid to update.
	 */
	private List<PhotoDataListItem> photoItems = new ArrayList<PhotoDataListItem>();
	private PhotoGridAdapter adapter;
	private Activity activity;
	private LocalPhotoDialogFragment.PhotoSelectionListener listener;
	private View confirmLayout;
	private View saveButton, deleteButton;

	private ProgressDialog progressDialog;
	/**
	 * Last count reported by the adapter. It chooses the singular or plural delete prompt and
	 * decides whether the save and delete buttons are enabled.
	 */
	private int selectedCount;
	private DownloadFileTask downloadTask;
	private DeleteTask deleteTask;
	private GridView gridView;
	protected SwipeRefreshLayout swipeRefresh;
	private View rootView;
	private View footerView;
	/**
	 * True while a page request is in flight. loadNextPage returns early while it is set, and
	 * PhotoListTask clears it when it finishes or is cancelled.
	 */
	private boolean loading = false;
	/**
	 * When false, setEditMode only switches the adapter and the padding, leaving the confirm bar
	 * and buttons alone, and onKey never consumes the back key.
	 */
	private boolean editable = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The inflated view is kept across view recreation. Only the first inflate builds the
		// views and loads; later calls load again only if no photos are held.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_bluetooth_photo_thumbnail, container, false);
			initViews(rootView);
			startLoad();
		} else {
			if (photoItems == null || photoItems.size() <= 0) {
				startLoad();
			}

		}

		return rootView;
	}

	/**
	 * Shows the refresh spinner, then after 1000 ms reloads from the first page.
	 */
	public void startRefresh() {
		if (swipeRefresh != null) swipeRefresh.setRefreshing(true);
		swipeRefresh.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshList();
			}
		}, 1000);
	}

	/**
	 * Asks for the first page ("0", index 1) with reset, so the results replace the list instead
	 * of extending it. Setting loading stops scroll-triggered paging while this request runs.
	 */
	public void refreshList() {
		AppLog.warn("LocalPhotoFragmentDialog", "refresh");
		loading = true;
		requestPhotos("0", 1, true);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops list, delete and download work tied to this view. Clearing the dialog field makes
		// later download progress callbacks skip the update.
		cancelTasks();
		dismissProgressDialog();
	}

	public void setListener(LocalPhotoDialogFragment.PhotoSelectionListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows either the empty placeholder or the grid, never both.
	 */
	private void showEmptyView(View rootView, boolean show) {
		if (show) {
			rootView.findViewById(R.id.bluetooth_photo_empty_view).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.GridView_tumbnail).setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.bluetooth_photo_empty_view).setVisibility(View.GONE);
			rootView.findViewById(R.id.GridView_tumbnail).setVisibility(View.VISIBLE);
		}
	}

	private void initViews(View rootView) {
		selectedCount = 0;
		confirmLayout = rootView.findViewById(R.id.PageAlbum_Confirm_Layout);
		// The footer is visible only while a page is loading; setFooterVisible toggles it.
		footerView = View.inflate(rootView.getContext(), R.layout.item_footer, null);
		final StickyGridHeadersGridView gridView = (StickyGridHeadersGridView) rootView
				.findViewById(R.id.GridView_tumbnail);
		gridView.addFooterView(footerView);
		// Each time scrolling stops, the listener asks for the next page.
		gridView.setOnScrollListener(scrollListener);
		this.gridView = gridView;
		// The adapter calls back into this fragment, as its PhotoSelectionListener, when the
		// selection changes.
		adapter = new PhotoGridAdapter(activity, photoItems, this.gridView, this);
		gridView.setAdapter(adapter);
		saveButton = rootView.findViewById(R.id.PageAlbum_Save_Layout);
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				saveSelected();
			}
		});
		deleteButton = rootView.findViewById(R.id.button_delete_selected);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				deleteSelected();
			}
		});
		swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
		if (swipeRefresh != null) {
			swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					refreshList();
				}
			});
		}
	}

	private void startLoad() {

		loadNextPage();
	}

	/**
	 * Fires on every transition to idle, whatever the scroll position. Duplicate requests are
	 * avoided only by the loading flag. Field initialisers run before any method, so this listener
	 * exists by the time initViews installs it.
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_IDLE) {

				loadNextPage();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	};

	/**
	 * Continues after the last loaded photo. For example, with 21 items held it sends the 21st
	 * item's ID and start index 22, asking for up to 21 more. An empty list starts from ID "0",
	 * index 1.
	 */
	private void loadNextPage() {
		if (loading) {
			return;
		}
		loading = true;
		String id;
		int index;
		if (null != photoItems && photoItems.size() > 0) {
			id = photoItems.get(photoItems.size() - 1).getID();
			index = photoItems.size() + 1;
		} else {
			id = "0";
			index = 1;
		}
		requestPhotos(id, index, false);
		setFooterVisible(true);
	}

	/**
	 * Cancels the previous list request before starting a new one, so at most one PhotoListTask is
	 * tracked.
	 */
	private void requestPhotos(String id, int index, boolean reset) {
		if (photoListTask != null) {
			photoListTask.cancel(true);
			photoListTask = null;
		}
		// 21 is the page size used for every request.
		photoListTask = new PhotoListTask(id, index, 21, reset);
		photoListTask.execute();
	}

	private PhotoListTask photoListTask;

	private void cancelTasks() {
		if (photoListTask != null) {
			photoListTask.cancel(true);
			photoListTask = null;
		}
		if (deleteTask != null) {
			deleteTask.cancel(true);
			deleteTask = null;
		}
		if (downloadTask != null) {
			downloadTask.cancelDownload();
			downloadTask = null;
		}
	}

	/**
	 * Fetches one page from the camera connector off the main thread and merges it into photoItems
	 * on the main thread.
	 */
	protected class PhotoListTask extends AsyncTask<Void, Void, PhotoInfo> {
		private String startId;
		private int maxCount;
		private int startIndex;
		private boolean reset;

		protected PhotoListTask(String startID, int startIndex, int maxCount, boolean reset) {
			this.startId = startID;
			this.maxCount = maxCount;
			this.startIndex = startIndex;
			this.reset = reset;
		}

		@Override
		protected PhotoInfo doInBackground(Void... params) {
			BanmaClient connectService = DrApplication.getInstance().getCameraSession();
			if (connectService != null) {
				CameraConnector connector = connectService.getConnector();
				if (connector != null) {
					AppLog.warn("LocalPhotoFragmentDialog",  "GetBluetoothPhotoListTask doInBackground startIndex:" + startIndex + ",startID:" + startId + " mMaxCount = " + maxCount);
					return connector.getPhotoList(startId, startIndex, maxCount);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(PhotoInfo photoInfo) {
			if (swipeRefresh != null) {
				swipeRefresh.setRefreshing(false);
			}
			super.onPostExecute(photoInfo);
			// A null result keeps the existing items, so a failed refresh does not empty the grid.
			if (photoInfo != null) {
				// With reset set, the old items and the adapter's selection count are cleared
				// before the new page is appended.
				if (reset) {
					photoItems.clear();
					if (adapter != null) {
						adapter.resetSelectedCount();
					}
				}
				List<Photo> photos = photoInfo.getPhotoList();
				if (photos != null && photos.size() > 0) {
					for (int i = 0; i < photos.size(); i++) {
						photoItems.add(new PhotoDataListItem(photos.get(i)));
					}
				}
				notifyDataChanged();
			}

			// Runs whether or not data arrived, so paging can start again after a failed request.
			loading = false;
			setFooterVisible(false);
			if (photoItems == null || photoItems.size() == 0) {
				showEmptyView(rootView, true);
			} else {
				showEmptyView(rootView, false);
			}
		}

		@Override
		protected void onCancelled() {
			if (swipeRefresh != null) {
				swipeRefresh.setRefreshing(false);
			}

			super.onCancelled();
			loading = false;
			setFooterVisible(false);
		}

	}

	/**
	 * Sums parsed sizes of the checked items. Each addition is computed in float and narrowed back
	 * to long by the compound assignment. For example, one checked "1.5MB" item adds 1572864.
	 */
	private long getCheckedSize() {
		long checkedSize = 0;
		for (int i = 0; i < photoItems.size(); i++) {
			if (photoItems.get(i).isChecked()) {
				checkedSize += parseSizeInfo(photoItems.get(i).getSize());
			}
		}
		return checkedSize;
	}

	@Override
	public void saveSelected() {
		// Repeated taps caught by the double-click check are ignored.
		if (CommonUtils.isDoubleClick()) {
			return;
		}
		long totleCheckedSize = getCheckedSize();
		List<ICameraFileDownloadItem> items = new ArrayList<ICameraFileDownloadItem>();
		// Collects checked items in list order. This order is the order handed to the download
		// task.
		for (int i = 0; i < photoItems.size(); i++) {
			if (photoItems.get(i).isChecked()) {
				items.add(photoItems.get(i));
			}
		}
		if (items.isEmpty()) {
			DrApplication.saveCacheCode(R.string.ID_no_selected_files);
		} else {
			startDownload(items, totleCheckedSize);
		}
	}

	public void enterEditMode() {
		setEditMode(true);
	}

	@Override
	public void selectAll() {
		if (adapter != null) {
			adapter.selectAll();
		}

	}

	@Override
	public void deselectAll() {
		if (adapter != null) {
			adapter.deselectAll();
		}
	}

	/**
	 * Leaves edit mode only when editable, but always tells the callback that editing ended.
	 */
	public void resetEditState() {
		if (editable) {
			setEditMode(false);
		}
		if (callback != null) {
			callback.onEditModeChanged(false);
		}
	}

	@Override
	public boolean isEditing() {
		if (adapter != null) {
			return adapter.isSelectionMode();
		}
		return false;
	}

	/**
	 * Connects DownloadFileTask events to the progress dialog and the keep-screen-on flag. The int
	 * onProgress records the current file position and the file count, which the long onProgress
	 * combines with the current file's offset.
	 */
	class DownloadListener extends DownloadCallback {
		private int progressValue = 0;
		private int totalValue = 0;
		private boolean cancelled = false;

		@Override
		public void onCancel() {
			// The download task reads this flag through isCancelled.
			cancelled = true;

		}

		@Override
		public void onProgress(int prop, int total) {
			progressValue = prop;
			totalValue = total;

		}

		@Override
		public void onCancelled() {
			// Clears the app-wide downloading flag and releases the keep-screen-on flag. The try
			// block keeps a failure here from escaping the callback.
			AppLog.warn("LocalPhotoFragmentDialog", "onTaskCancelled");
			DrApplication.getInstance().setDownloadingFromCamera(false);
			try {
				if (activity != null && rootView != null) {
					activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			} catch (Exception e) {
				AppLog.warnWithTrace("LocalPhotoFragmentDialog", "onCancelled", e);
			}

		}

		@Override
		public void onProgressText(String... values) {
			if (null != progressDialog) {
				// Expects at least two values, shown as "current/total".
				progressDialog.setProgressFormat(values[0] + "/" + values[1]);
			}

		}

		@Override
		public void onFinish(String fullPathToFile) {
			AppLog.warn("LocalPhotoFragmentDialog", "onTaskPostExecute");
			// Clears the downloading flag, leaves edit mode and closes the dialog before releasing
			// the screen flag and showing the finished toast.
			DrApplication.getInstance().setDownloadingFromCamera(false);
			resetEditState();
			dismissProgressDialog();
			if (activity != null && activity.getWindow() != null && rootView != null) {
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			ToastUtil.showToastById(getContext(), R.string.download_finished);
		}

		/**
		 * Overall percent is (i + fraction of the current file) / n × 100, capped at 100. With an
		 * unknown total (≤ 0) the current file counts as 20% done. Example: i=1, n=4, offset 512
		 * of 1024 gives (0.25 + 0.125) × 100 = 37.5.
		 */
		private double computePercent(long offset, long total, int i, int n) {
			double offsetPercent = 0.2;
			if (total > 0) {
				offsetPercent = (double) offset / (double) total;
			}
			// An offset past the reported total counts as the file being complete.
			if (offsetPercent > 1) {
				offsetPercent = 1;
			}
			double percent = ((double) i / n + offsetPercent / n) * 100D;
			if (percent > 100) {
				percent = 100D;
			}
			return percent;
		}

		@Override
		public void onProgress(long prop, long total) {
			double percent =
					computePercent(prop, total, progressValue, totalValue);
			// Called on the download's thread: startDownload makes the dialog only after the task
			// starts and onDestroyView clears it, so it may not be there. setProgress may be called
			// from any thread.
			ProgressDialog dialog = progressDialog;
			if (dialog != null) {
				dialog.setProgress(percent);
			}

		}

		@Override
		public boolean isCancelled() {
			return cancelled;
		}

	}

	/**
	 * Downloads start only with mounted external storage and free space (available blocks * block
	 * size) strictly greater than the selected total. The screen is kept on until onFinish or
	 * onCancelled clears the flag.
	 */
	public void startDownload(List<ICameraFileDownloadItem> photoList, long totleSzie) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// The DCIM target directory is created first if it does not exist, before the space
			// check.
			String path = DirectoryConfig.getInstance().getDcimDir();
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			File sdcard = Environment.getExternalStorageDirectory();
			// Free space is measured on the external storage root. Example: 1,000,000 available
			// blocks × 4096 bytes = 4,096,000,000 bytes.
			StatFs sf = new StatFs(sdcard.getPath());
			long blockSize = sf.getBlockSize();
			long availCount = sf.getAvailableBlocks();
			long availSize = availCount * blockSize;
			if (availSize > totleSzie) {
				DrApplication.getInstance().setDownloadingFromCamera(true);
				downloadTask = new DownloadFileTask(getContext(), photoList, DownloadFileTask.MediaType2.PHOTO, new DownloadListener());
				// Uses the thread pool, so the download does not queue behind list and delete
				// tasks started with execute(), which share the serial executor.
				downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				showProgressDialog(photoList.size(), totleSzie);
				if (activity != null && activity.getWindow() != null) {
					activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			} else {
				DrApplication.saveCacheCode(R.string.ID_MemoryFull);
			}
		} else {
			DrApplication.saveCacheCode(R.string.ID_NoSDCard);
		}
	}

	/**
	 * Builds the download dialog on a 0–100 scale to match computePercent. The initial "1/N" text
	 * is replaced as onProgressText reports each file.
	 */
	private void showProgressDialog(int size, long totleSize) {

		progressDialog = new ProgressDialog(activity, totleSize);
		progressDialog.setStyle(1);
		progressDialog.setMax(100);
		progressDialog.setProgressFormat("1/" + size);
		progressDialog.setOnCancelListener(activity.getString(R.string.ID_Cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// The Cancel button stops the download and drops the reference, so cancelTasks
				// will not cancel it again.
				if (downloadTask != null) {
					downloadTask.cancelDownload();
					downloadTask = null;
				}
			}
		});
		progressDialog.setCancelable(false);
		progressDialog.setMessage(activity.getString(R.string.download_photo_progress_dialog_title));
		progressDialog.show();
	}

	/**
	 * Nulling the field makes onProgress and onProgressText skip later updates.
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Sends every checked photo's URI and ID to the camera in one remote-control call, with a
	 * loading dialog shown during the call.
	 */
	protected class DeleteTask extends AsyncTask<Void, Void, BaseResponse> {
		private TextLoadingDialog loadingDialog;
		private List<String> uris;
		private List<String> ids;

		protected DeleteTask(List<String> uris, List<String> ids) {
			// The loading dialog is built when the task is constructed, using the attached
			// activity.
			this.loadingDialog = TextLoadingDialog.createWithResId(activity, R.string.deleting);
			this.uris = uris;
			this.ids = ids;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog.show();
		}

		@Override
		protected BaseResponse doInBackground(Void... params) {
			BanmaClient service = DrApplication.getInstance().getCameraSession();
			RemoteControlResponse response = null;
			if (service != null) {
				try {
					// Any exception leaves the response null, which onPostExecute reports as a
					// failed delete.
					response = service.sendRemoteControls(uris, ids);
				} catch (Exception e) {
				}
			}
			return response;
		}

		@Override
		protected void onPostExecute(BaseResponse response) {
			super.onPostExecute(response);
			// Only a Result_OK status removes items. Anything else keeps the list and reports the
			// failure message.
			if (response != null && response.getResultStatus().equals(BaseResponse.Result.Result_OK)) {
				removeCheckedItems(response);
			} else {
				DrApplication.saveCacheCode(R.string.delete_online_video_fail);
			}
			loadingDialog.dismiss();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			loadingDialog.dismiss();
		}

		/**
		 * Removes every locally checked item; it does not read the response's contents. The reload
		 * then pages onward from the last remaining item rather than from the start.
		 */
		protected void removeCheckedItems(BaseResponse response) {
			Iterator<PhotoDataListItem> iterator = photoItems.iterator();
			while (iterator.hasNext()) {
				PhotoDataListItem item = iterator.next();
				if (item.isChecked()) {
					iterator.remove();
				}
			}
			refreshAfterDelete();
		}
	}

	@Override
	public void deleteSelected() {
		// The prompt uses the plural text when more than one photo is selected.
		DialogUtils.confirm(getActivity(), (selectedCount > 1 ? R.string.delete_photo_conform : R.string.delete_single_photo_conform),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A newer confirmed delete replaces any delete still running.
						if (deleteTask != null) {
							deleteTask.cancel(true);
							deleteTask = null;
						}
						List<String> uris = new ArrayList<String>();
						List<String> ids = new ArrayList<String>();
						// uris and ids are parallel lists: entry k in both belongs to the same
						// checked photo.
						for (PhotoDataListItem photo : photoItems) {
							if (photo.isChecked()) {
								uris.add(photo.getUri());
								ids.add(photo.getID());
							}
						}
						deleteTask = new DeleteTask(uris, ids);
						deleteTask.execute();
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Leaves edit mode, notifies the callback, then loads the next page. That load is skipped if a
	 * list request is already running.
	 */
	private void resetAndReload() {
		setEditMode(false);
		resetEditState();
		startLoad();
	}

	@Override
	public void setEditMode(boolean showEditMode) {
		// In edit mode the grid gets bottom padding equal to the option-layout dimension, which is
		// removed on exit. Right padding becomes 0 either way.
		adapter.setSelectionMode(showEditMode);
		if (showEditMode) {
			if (gridView != null) {
				AppLog.warn("LocalPhotoFragmentDialog",  "showEditMode " + gridView.getPaddingBottom()
						+ " " + gridView.getPaddingRight());
				gridView.setPadding(gridView.getPaddingLeft(), gridView.getPaddingTop(), 0, gridView.getResources()
						.getDimensionPixelSize(R.dimen.activity_video_option_layout));
			}
			// The buttons are enabled and marked selected only when at least one photo is checked.
			if (editable) {
				boolean enable = selectedCount > 0;
				animateConfirmLayout(true, true);
				if (saveButton != null) {
					saveButton.setEnabled(enable);
					saveButton.setSelected(enable);
				}
				deleteButton.setEnabled(enable);
				deleteButton.setSelected(enable);

			}

		} else {
			if (gridView != null) {
				AppLog.warn("LocalPhotoFragmentDialog", "showEditMode " + gridView.getPaddingBottom()
						+ " " + gridView.getPaddingRight());
				gridView.setPadding(gridView.getPaddingLeft(), gridView.getPaddingTop(), 0, 0);
			}
			if (editable) {
				animateConfirmLayout(false, false);
				// Leaving edit mode resets the count, so the plural prompt and the enable checks
				// start from zero.
				selectedCount = 0;
				if (saveButton != null) {
					saveButton.setEnabled(false);
					saveButton.setSelected(false);
				}
				deleteButton.setEnabled(false);
				deleteButton.setSelected(false);
			}
		}
		// The listener hears every mode change, whether or not the fragment is editable.
		if (listener != null) {
			listener.onSelectionModeChanged(showEditMode);
		}
	}

	/**
	 * Does nothing if the bar already has the target visibility, so repeated shows do not restart
	 * the slide-in. An animated hide sets GONE only when the slide-out ends, so the bar stays
	 * drawn while it moves.
	 */
	private void animateConfirmLayout(boolean show, boolean animate) {
		if (confirmLayout == null) return;
		boolean isConfirmShow = confirmLayout.getVisibility() == View.VISIBLE;
		if (isConfirmShow == show) {
			return;
		}

		if (animate) {
			if (show) {
				confirmLayout.setVisibility(View.VISIBLE);
				confirmLayout.startAnimation(AnimationUtils.loadAnimation(confirmLayout.getContext(),
						R.anim.slide_in_from_bottom));
			} else {
				Animation animation = AnimationUtils.loadAnimation(confirmLayout.getContext(), R.anim.slide_out_to_bottom);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						confirmLayout.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
				confirmLayout.startAnimation(animation);
			}

		} else {
			confirmLayout.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * When editable, the selection count drives the mode. Checking the first photo (count 1)
	 * enters edit mode and enables the buttons; unchecking the last (count 0) leaves it and hides
	 * the bar. The callback also gets the checked byte total, recomputed by scanning all items.
	 */
	@Override
	public void onSelectedCountChanged(int count) {
		selectedCount = count;
		if (editable) {
			setEditMode(count > 0);
		}
		if (listener != null) {
			listener.onSelectedCountChanged(count);
		}
		if (callback != null) {
			callback.onSelectionChanged(count, getCheckedSize());
		}
	}

	@Override
	public int getSelectedCount() {
		return selectedCount;

	}

	/**
	 * Compares the loaded item count with the reported selection count, so an empty list with
	 * nothing selected counts as all selected.
	 */
	@Override
	public boolean isAllSelected() {
		return photoItems.size() == selectedCount;
	}

	/**
	 * Returns 0 before the adapter exists.
	 */
	@Override
	public int getTotalCount() {
		if (adapter != null) {
			return adapter.getCount();
		}
		return 0;
	}

	/**
	 * A long-press selection change is passed on to the callback as an edit-mode change.
	 */
	@Override
	public void onLongSelectStateChanged(boolean show) {
		if (callback != null) {
			callback.onEditModeChanged(show);
		}
	}

	@Override
	public boolean isSelectDisabled() {
		return photoItems == null || photoItems.size() <= 0;
	}

	/**
	 * The viewer starts through the host activity with request code 1, so onActivityResult below
	 * sees the result only if the activity passes it on.
	 */
	@Override
	public void onItemSelected(String thumb_path, String path) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), LocalPhotoViewActivity.class);
		intent.putExtra("ARG_PARAM_ONLINE_PHOTO", true);
		intent.putExtra("thumbnail_Path", thumb_path);
		intent.putExtra("Path", path);
		intent.putExtra("ARG_PARAM_NO_NEED_SHARE", true);
		getActivity().startActivityForResult(intent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A viewer result can ask for a reload; the returned URI is always passed to the adapter's
		// selection animation. When no data comes back, that URI is the empty string.
		if (1 == requestCode) {
			boolean isNeedRefreshList = false;
			String currentUri = "";
			if (data != null) {
				isNeedRefreshList = data.getBooleanExtra("RESULT_ARG_NEED_REFRESH_LIST", false);
				currentUri = data.getStringExtra("RESULT_ARG_CURRENT_URI");
			}
			AppLog.warn("LocalPhotoFragmentDialog",  "onActivityResult isNeedRefreshList = "
					+ isNeedRefreshList + " currentUri = " + currentUri);
			if (isNeedRefreshList) {
				refreshList();
			}
			if (adapter != null) {
				adapter.startSelectedAnimation(currentUri);
			}
		}
	}

	public void refreshAfterDelete() {
		resetAndReload();
	}

	/**
	 * The adapter is notified first, then its new count goes to the listener and the callback.
	 */
	private void notifyDataChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (listener != null) {
			listener.onPhotoCountChanged(adapter.getCount());
		}
		if (callback != null) {
			callback.onItemCountChanged(adapter.getCount());
		}
	}

	@Override
	public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
		// Consumes only the first back press (repeat count 0), and only when editable and in
		// selection mode, by leaving edit mode. All other keys pass through.
		if (editable) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				if (adapter.isSelectionMode()) {
					setEditMode(false);
					return true;
				}
			}
		}
		return false;

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity stored here is used to build the adapter and dialogs. The fragment
		// lifecycle calls onAttach before onCreateView.
		this.activity = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		activity = null;
	}

	@Override
	public void onLazyLoad() {
		super.onLazyLoad();
		// Loads only when nothing is held yet, but records the analytics event on every lazy load.
		if (null == photoItems || photoItems.size() == 0) {
			startLoad();
		}
		Analytics.StatAgentHelper.onEvent(getContext(), "Bluetooth_Photo");
	}

	private void setFooterVisible(boolean visible) {
		if (footerView != null) {
			footerView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	// Converts a size text such as "1.5MB" into bytes; unparsable input yields 0.
	private float parseSizeInfo(String size) {
		float fileSize = 0f;
		AppLog.warn("LocalPhotoFragmentDialog", "AlbumActivity parseSizeInfo:" + size);
		if (size != null) {
			size = size.toUpperCase();
			AppLog.warn("LocalPhotoFragmentDialog", "AlbumActivity toUpperCase parseSizeInfo:" + size);
			// Units are checked in the order KB, MB, GB, then B, on uppercased text, so "1.5mb" is
			// handled too. Because every unit contains "B", the outer else is reached only for
			// text with no unit, which is read as bytes.
			if (size.contains("KB") || size.contains("MB") || size.contains("GB") || size.contains("B")) {
				if (size.contains("KB")) {
					size = size.replace("KB", "");
					try {
						fileSize = Float.parseFloat(size) * 1024;
					} catch (NumberFormatException e) {
						AppLog.error("ModaLog", "AlbumActivity parseSizeInfo e:" + e);
					}
				} else if (size.contains("MB")) {
					size = size.replace("MB", "");
					try {
						fileSize = Float.parseFloat(size) * 1024 * 1024;
					} catch (NumberFormatException e) {
						AppLog.error("ModaLog", "AlbumActivity parseSizeInfo e:" + e);
					}
				} else if (size.contains("GB")) {
					size = size.replace("GB", "");
					try {
						// Example: "2.5GB" becomes 2.5 × 1024³ = 2684354560.
						fileSize = Float.parseFloat(size) * 1024 * 1024 * 1024;
					} catch (NumberFormatException e) {
						AppLog.error("ModaLog", "AlbumActivity parseSizeInfo e:" + e);
					}
				} else {
					// Strips every "B" from the text, so "512B" parses as 512 bytes.
					size = size.replace("B", "");
					try {
						fileSize = Float.parseFloat(size);
					} catch (NumberFormatException e) {
						AppLog.error("ModaLog", "AlbumActivity parseSizeInfo e:" + e);
					}
				}
			} else {
				try {
					fileSize = Float.parseFloat(size);
				} catch (NumberFormatException e) {
					AppLog.error("ModaLog", "AlbumActivity parseSizeInfo e:" + e);
				}
			}
		}
		AppLog.warn("LocalPhotoFragmentDialog", "AlbumActivity parseSizeInfo fileSize:" + fileSize);
		return fileSize;
	}

	/**
	 * Must be set before selection begins to take effect, since setEditMode,
	 * onSelectedCountChanged and onKey read it on each call.
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

}
