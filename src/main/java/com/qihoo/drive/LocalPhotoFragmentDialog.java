/*
 * Shows locally stored jpg photos in a grid with a select-and-delete mode, and keeps the grid in
 * step with the photo directory. One LocalPhotoList is shared with the adapter. onResume starts a
 * scan once and a FileObserver that adds newly written jpgs, while a broadcast receiver removes
 * photos deleted elsewhere. Tapping a photo opens a viewer with request code 3, and its result
 * code decides whether to animate the item, flag the recommend list, or drop missing files. The
 * adapter reports selection changes through onSelectionChanged, which drives selectedCount, the
 * title and which toolbar buttons show.
 */
package com.qihoo.drive;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.qihoo.dr.adapter.LocalPhotoStickyGridAdapter;
import com.qihoo.dr.community.FragmentRecommend;
import com.qihoo.dr.pojo.LocalPhotoList;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DialogUtils;
import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.utils.fresco.ThumbDraweeView;
import com.qihoo.dr.utils.ui.LazyFragment;

public class LocalPhotoFragmentDialog extends LazyFragment implements LocalPhotoStickyGridAdapter.PhotoGridListener{
	
	private Activity activity;
	/**
	 * Set in onPause and cleared in onResume; refreshView does nothing while it is true.
	 */
	private boolean paused;
	private View deleteButton;
	private LocalPhotoStickyGridAdapter adapter;
	private LocalPhotoList photoList = new LocalPhotoList();
	private Dialog deleteDialog;
	private View rootView;
	private TextView titleText, selectAllText;
	private View selectAllButton, backButton;
	private View deleteSelectedButton, cancelButton, confirmLayout;
	/**
	 * Selected count as last reported by the adapter. It is reset to 0 when selection mode ends,
	 * and it picks the singular or plural delete prompt and the select-all state.
	 */
	private int selectedCount;
	private boolean fromFastShare;
	private String tagId, tagName;
	private PhotoDirObserver photoObserver = new PhotoDirObserver();
	/**
	 * Set when the viewer returns result code 2; read in onDestroyView.
	 */
	private boolean needRefresh = false;
	private boolean showConnectButton = true;
	
	/**
	 * Read only in initViews, so it must be set before onCreateView to take effect.
	 */
	public void setShowConnectButton(boolean show){
		this.showConnectButton  = show;
	}
	
	/**
	 * Read while the views are built and again in setSelectMode. It turns off long clicks, hides
	 * the delete button and changes the title.
	 */
	public void setFromFastShare(boolean fromFastShare) {
		this.fromFastShare = fromFastShare;
	}

	public void setTagInfo(String tagId, String tagName) {
		this.tagId = tagId;
		this.tagName = tagName;
	}

	/**
	 * Registered in onCreateView and unregistered in onDestroyView, so the receiver lives exactly
	 * as long as the view.
	 */
	private void registerRefreshReceiver() {
		BroadcastUtils.registerPhotoDeletedReceiver(getActivity(), refreshReceiver);
	}
	
	private void unregisterRefreshReceiver(){
		BroadcastUtils.unregisterReceiver(getActivity(), refreshReceiver);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.local_photo_thumbnail_dialog, container,false);
		initViews(rootView);
		if (activity != null) {
			// Portrait is locked while the view exists and released in onDestroyView.
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		registerRefreshReceiver();
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unregisterRefreshReceiver();
		if (activity != null) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		// Closes a pending delete prompt so it does not outlive the view.
		if (deleteDialog != null) {
			deleteDialog.dismiss();
			deleteDialog = null;
		}
		if (needRefresh) {
			refreshRecommendList();
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();		
		this.activity = null;
	}
	
	/**
	 * Acts only when hosted by ActivityMain, and only sets a flag on the recommend fragment.
	 */
	private void refreshRecommendList() {
		if (getActivity() instanceof ActivityMain) {
			ActivityMain a = (ActivityMain) getActivity();
			if (a != null) {
				FragmentRecommend f = a.getRecommendFragment();
				if (f != null) {
					f.setNeedRefresh(true);		
				}
			}
		}
	}
	
	/**
	 * A non-empty list is taken to mean the scan already ran, so later resumes do not rescan.
	 * While the list is still empty, each resume starts a new scan.
	 */
	private void startScan(){
		if (photoList.getCount() > 0) {
			// already started
			return;
		}
		
		photoList.startScan(getActivity(), new LocalPhotoList.ScanCompleteCallBack() {
			
			@Override
			public void scanComplete() {
				refreshView();
			}
		});
	}
	
	/**
	 * ARG_DATA names the deleted photo for adapter.removeItem. When the last item goes, the empty
	 * view replaces the grid.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;
			
			String raw = intent.getStringExtra("ARG_DATA");
			
			
			if(adapter != null){
				adapter.removeItem(raw);
				
				if(adapter.getCount() <= 0){
					showEmptyView(rootView, true);
				}
			}
			

		}
	};
	
	/**
	 * Each refresh also leaves selection mode, so any selection in progress is dropped when a scan
	 * completes.
	 */
	public void refreshView() {
		if (paused) {
			return;
		}
		
		boolean isEmpty = (photoList.getCount() == 0);
		showEmptyView(rootView, isEmpty);
		this.setSelectMode(false);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Switches three views together: either the empty view, or the grid plus the delete button.
	 */
	void showEmptyView(View header, boolean show){
		if(show){
			header.findViewById(R.id.local_photo_empty_view).setVisibility(View.VISIBLE);
			header.findViewById(R.id.GridView_tumbnail).setVisibility(View.GONE);
			header.findViewById(R.id.button_delete).setVisibility(View.GONE);
		}else{
			header.findViewById(R.id.local_photo_empty_view).setVisibility(View.GONE);
			header.findViewById(R.id.GridView_tumbnail).setVisibility(View.VISIBLE);
			header.findViewById(R.id.button_delete).setVisibility(View.VISIBLE);
		}
			
	}
	
	void initViews(View rootView){
		selectedCount = 0;

		initTitleBar(rootView);
		confirmLayout = rootView.findViewById(R.id.PageAlbum_Confirm_Layout);
		GridView gv = (GridView) rootView.findViewById(R.id.GridView_tumbnail);
		// The adapter works on the same photoList, so scans and deletions through it appear after
		// notifyDataSetChanged.
		adapter = new LocalPhotoStickyGridAdapter(getActivity(), photoList, gv, this);
		gv.setAdapter(adapter);
		if (fromFastShare) {
			gv.setLongClickable(false);
		}
		deleteSelectedButton = rootView.findViewById(R.id.button_delete_selected);
		deleteSelectedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteSelected();
			}
		});
		
		View connectButton = rootView.findViewById(R.id.btn_connect_cardvr);
		connectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Falls back to the view's context when the fragment is detached. A bound device
				// opens the device page, otherwise the car DVR page. The host is then finished
				// unless it is ActivityMain.
				Activity a = LocalPhotoFragmentDialog.this.getActivity();
				Context context = a;
				if (a == null) {
					context = v.getContext();
				}
				if (CommonUtils.hasBoundDevice(context)) {
					ActivityMain.startMyDevicePage(context);
				} else {
					ActivityCarDvr.start(context);
				}
				if (a != null && !(a instanceof ActivityMain)) {
					a.finish();
				}
			}
		});
		if(showConnectButton){
			connectButton.setVisibility(View.VISIBLE);
		}else{
			connectButton.setVisibility(View.GONE);
		}
	}
	
	private void initTitleBar(View header) {
		backButton = header.findViewById(R.id.button_back);
		titleText = (TextView) header.findViewById(R.id.textTitle);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LocalPhotoFragmentDialog.this.getActivity() instanceof ActivityLocalPhoto) {
					LocalPhotoFragmentDialog.this.getActivity().finish();
				}
			}
		});
		
		selectAllButton = header.findViewById(R.id.btn_select_all);
		selectAllText = (TextView) header.findViewById(R.id.text_select_all);
		selectAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag holds whether everything is selected. setSelectMode(true) sets it before
				// making this button visible, so the unboxing here does not meet a null tag.
				boolean all = (Boolean) v.getTag();
				if (!all) {
					selectAll();
				} else {
					deselectAll();
				}
			}
		});
		
		deleteButton = header.findViewById(R.id.button_delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Enters selection mode with the zero-selected title.
				String title = getString(R.string.select_count_0) + getString(R.string.photo_title);
				setTitle(title);
				setSelectMode(true);
			}
		});
		if (fromFastShare) {
			titleText.setText(getResources().getString(R.string.select_count_0) + getResources().getString(R.string.photo_title));
			deleteButton.setVisibility(View.GONE);
		}
		cancelButton = header.findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelSelect();
			}
		});
	}
	
	public void setTitle(String text) {
		if (titleText != null) {
			titleText.setText(text);
		}
	}
	
	private void selectAll() {
		if (adapter != null) {
			adapter.selectAll();
		}
		if (selectAllButton != null) {
			selectAllButton.setTag(true);
		}
	}
	
	private void deselectAll() {
		if (adapter != null) {
			adapter.deselectAll();
		}
		if (selectAllButton != null) {
			selectAllButton.setTag(false);
		}
	}
	
	public void cancelSelect() {
		setSelectMode(false);
	}
	
	/**
	 * Uses the singular prompt for 0 or 1 selected and the plural one above that; 3 selected gives
	 * delete_photo_conform. On confirm it deletes through the adapter, leaves selection mode and
	 * redraws. It shows the empty view if nothing is left.
	 */
	public void deleteSelected() {
		int messageId = R.string.delete_single_photo_conform;
		if (selectedCount > 1) {
			messageId = R.string.delete_photo_conform;
		} 
		deleteDialog = DialogUtils.confirm(getActivity(), messageId, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (adapter != null) {
					adapter.deleteSelected();
				}
				LocalPhotoFragmentDialog.this.setSelectMode(false);
				adapter.notifyDataSetChanged();
				if (photoList.getCount() == 0) {
					showEmptyView(rootView, true);
				}
				dialog.dismiss();
				deleteDialog = null;
			}
		});
		deleteDialog.show();
	}
	
	/**
	 * Turning the mode on shows select-all, cancel and the confirm bar and hides back and delete.
	 * The select-all text and tag follow isAllSelected. Turning it off resets selectedCount to 0
	 * and disables the delete-selected button.
	 */
	public void setSelectMode(boolean selectMode) {
		adapter.setSelectionMode(selectMode);
		if (selectMode) {
			if (selectAllButton != null) {
				selectAllButton.setVisibility(View.VISIBLE);
			}
			if (selectAllButton != null) {
				selectAllButton.setTag(isAllSelected());
			}
			if (backButton != null) {
				backButton.setVisibility(View.GONE);
			}
			if (selectAllText != null) {
				selectAllText.setText(activity.getString(isAllSelected() ? R.string.select_none : R.string.select_all));
			}
			confirmLayout.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);
			setDeleteEnabled(selectedCount > 0);
		} else {
			if (selectAllButton != null) {
				selectAllButton.setVisibility(View.GONE);
			}
			if (selectAllButton != null) {
				selectAllButton.setTag(false);
			}
			if (selectAllText != null) {
				selectAllText.setText(activity.getString(R.string.photo_title));
			}
			if (backButton != null) {
				backButton.setVisibility(View.VISIBLE);
			}
			confirmLayout.setVisibility(View.GONE);
			// The delete button shows only with items present and outside fast-share: 5 items and
			// not fast-share gives VISIBLE, and 0 items gives GONE.
			deleteButton.setVisibility(adapter.getCount() == 0 ? View.GONE : fromFastShare ? View.GONE : View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
			selectedCount = 0;
			setDeleteEnabled(false);
		}
	}
	
	private void setDeleteEnabled(boolean enable) {
		if (deleteSelectedButton != null) {
			deleteSelectedButton.setEnabled(enable);
			deleteSelectedButton.setSelected(enable);
		}
	}
	
	/**
	 * True only for a non-empty list with every item selected: 4 photos with 4 selected is true,
	 * and 0 photos is always false.
	 */
	public boolean isAllSelected() {
		return photoList != null && photoList.getCount() != 0 && photoList.getCount() == selectedCount;
	}
	
	/**
	 * The count alone drives the mode, so dropping to 0 leaves selection mode. For a count of 2
	 * the title is select_count formatted with 2, then the unit, then multi_photo_title. A count
	 * of 1 uses photo_title instead.
	 */
	@Override
	public void onSelectionChanged(int count) {
		selectedCount = count;
		setSelectMode(selectedCount > 0);
		if (selectedCount > 0) {
			String unit = getString(R.string.photo_select_unit);
			String title = getString(selectedCount > 1 ? R.string.multi_photo_title : R.string.photo_title);
			setTitle(getString(R.string.select_count, selectedCount) + unit + title);
		} else {
			setTitle(getString(R.string.photo_title));
		}		
	}
	
	@Override
	public void loadThumbnail(String path, ThumbDraweeView view) {
		photoList.startGetAllPathList();
		// The tapped thumbnail is the shared element of the scene transition into the viewer.
		ActivityOptionsCompat op = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),view,
				getResources().getString(R.string.transition_share_img_name));
		Intent intent = new Intent();
		intent.setClass(getActivity(), LocalPhotoViewActivity.class);
		intent.putExtra("Path", path);
		intent.putExtra("from_fast_share", fromFastShare);
		intent.putExtra("ARG_TAG_ID",tagId);
		intent.putExtra("ARG_TAG_NAME",tagName);
		// On API 16 and above the transition bundle is passed and the viewer is told to animate.
		// Request code 3 matches onActivityResult.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			intent.putExtra("ARG_PARM_IS_NEED_ANIM",true);
			getActivity().startActivityForResult(intent,3,op.toBundle());
		}else{
			getActivity().startActivityForResult(intent,3);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK animates the item at RESULT_ARG_CURRENT_URI, which is an empty string when no
		// data came back. Code 2 flags the recommend list. Any other code, including a cancel,
		// drops files that no longer exist. isNeedRefreshList is only logged.
		if (3 == requestCode) {
			switch (resultCode) {
				case Activity.RESULT_OK:
					boolean isNeedRefreshList = false;
					String currentUri = "";
					if (data != null) {
						isNeedRefreshList = data.getBooleanExtra("RESULT_ARG_NEED_REFRESH_LIST", false);
						currentUri = data.getStringExtra("RESULT_ARG_CURRENT_URI");
					}
					AppLog.warn("LocalPhotoFragmentDialog", "onActivityResult isNeedRefreshList = " + isNeedRefreshList + " currentUri = " + currentUri);
					if (adapter != null) {
						adapter.startSelectedAnimation(currentUri);
					}
					break;
				
				case 2:
					needRefresh = true;
					break;
					
				default:
					removeMissingPhotos();
					break;
			}
		}
	}
	
	/**
	 * After pruning, an empty adapter shows the empty view instead of redrawing the grid.
	 */
	void removeMissingPhotos(){
		if(adapter != null){
			adapter.removeNotExistItems();
			if (adapter.getCount() > 0) {
				adapter.notifyDataSetChanged();
			} else {
				showEmptyView(rootView, true);
			}
			
		}
	}
	
	@Override
	public boolean handleKeyEvent(int keyCode, KeyEvent event) {
		// On a back key-down, it first leaves selection mode. Otherwise it finishes only an
		// ActivityLocalPhoto host. Returning false lets the host handle the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN ) {
			if (adapter.isSelectionMode()) {
				AppLog.warn("LocalPhotoFragmentDialog", "onKey mPhotoAdapter.isEditMode()");
				cancelSelect();
				return true;
			} else if (getActivity() instanceof ActivityLocalPhoto) {
				AppLog.warn("LocalPhotoFragmentDialog", "onKey instanceof ActivityLocalPhot");
				getActivity().finish();
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void onResume() {

		super.onResume();
		paused = false;
		startScan();
		// The directory is watched only while resumed, so files written while paused are not added
		// by the observer.
		photoObserver.startWatching();
	}
	
	@Override
	public void onPause() {

		paused = true;
		photoObserver.stopWatching();
		super.onPause();
	}
	
	/**
	 * Runs on the observer's handler thread, not on the FileObserver event thread.
	 */
	private void onPhotoCreated(String path) {
		if (adapter != null) {
			adapter.addFile(path);
			boolean isEmpty = (photoList.getCount() == 0);
			showEmptyView(rootView, isEmpty);			
		}
		
	}
	
	/**
	 * FileObserver delivers events on its own background thread. The Handler binds to the looper
	 * of the thread that creates the fragment, and new photos are posted there.
	 */
	class PhotoDirObserver extends FileObserver {
		Handler handler = new Handler();
		public PhotoDirObserver() {
			super(DirectoryConfig.getInstance().getDcimDir());
		}
		
		String pendingFileName;
		
		@Override
		public void onEvent(int event, String path) {
			// A file counts only when CLOSE_WRITE follows CREATE for the same name, ignoring case.
			// A CREATE for another file in between replaces the pending name. For example, CREATE
			// a.jpg then CLOSE_WRITE a.jpg posts a refresh of the DCIM directory string plus a.jpg
			// one second later.
			switch (event) {
			case CREATE:
				pendingFileName = path;
				break;
			case CLOSE_WRITE:
				if (pendingFileName != null && pendingFileName.compareToIgnoreCase(path) == 0) {
					pendingFileName = null;
					AppLog.warn("Create", "path:" + path);
					if (path.toLowerCase().endsWith(".jpg")) {
						handler.postDelayed(new RefreshPhotoTask(DirectoryConfig.getInstance().getDcimDir() + path), 1000);
					}
					break;
				}
			}
		}
		
		class RefreshPhotoTask implements Runnable {
			String path;
			
			public RefreshPhotoTask(String path) {
				this.path = path;
			}

			@Override
			public void run() {
				LocalPhotoFragmentDialog.this.onPhotoCreated(path);
			}
			
		}
	}
	
}
