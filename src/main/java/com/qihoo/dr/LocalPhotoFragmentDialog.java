/*
 * Shows the `.jpg` files from the app's local media directory in a thumbnail list, with an edit
 * mode for selecting and deleting them and a full-screen viewer for single photos. `onCreateView`
 * inflates the layout and calls `initData`, which wires the buttons and builds a
 * `LocalPhotoAdapter` over the same `mAllPhoto` list this class edits. `onResume` re-reads the
 * directory, resets the view and starts a `FileObserver`; `onPause` stops it. The adapter reports
 * selection changes through `onSelectedCountChanged` and taps through `showPhoto`.
 * `mSelectedCount` decides whether delete-selected is enabled.
 */
package com.qihoo.dr;

import com.qihoo.drive.DrApplication;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.Jalvotro.smartphone.util.Log;
import com.qihoo.dr.adapter.LocalPhotoAdapter;
import com.qihoo.dr.pojo.LocalPhotoGroupList;

public class LocalPhotoFragmentDialog extends BaseTabFragmentDialog implements
		LocalPhotoAdapter.LocalPhotoAdapterCallback, DialogInterface.OnKeyListener{
	private static final String TAG = "LocalPhotoFragmentDialog";
	private View mRootView;

	/**
	 * Shared with the adapter, so every selection or deletion made here must be followed by
	 * `notifyDataSetChanged` before the list shows it.
	 */
	private LocalPhotoGroupList mAllPhoto = new LocalPhotoGroupList();
	private LocalPhotoAdapter mPhotoAdapter;

	/**
	 * Created with the fragment, so it watches the media directory as returned at that moment; it
	 * is active only between `onResume` and `onPause`.
	 */
	private PhotoFileObserver mFileObserver = new PhotoFileObserver();

	private CheckBox mCheckBoxSelectAll;
	private TextView mSelectCountView;
	private View mAlbumConfirmLinearLayout;

	private View mDeleteSelectedButton;
	private View mDeleteModeButton;
	private View mCancelButton;

	/**
	 * Set from the adapter callback and read by `showEditMode`; it drops back to 0 whenever edit
	 * mode is left.
	 */
	private int mSelectedCount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mRootView = inflater.inflate(R.layout.local_photo_thumbnail_dialog,
				container, false);
		initData(mRootView);
		return mRootView;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	private void loadDataFromLocalCache() {
		// Runs on every `onResume`, so files added or removed while the dialog was hidden are
		// picked up.
		mAllPhoto.parseDir(DrApplication.getApp().getLocalMediaDir(), ".jpg");
	}

	/**
	 * When empty, the placeholder replaces the list and the delete-mode button is removed from the
	 * layout (`GONE`).
	 */
	void showEmptyView(View view, boolean showEmpty) {
		if (showEmpty) {
			view.findViewById(R.id.local_photo_empty_view).setVisibility(
					View.VISIBLE);
			view.findViewById(R.id.ListView_tumbnail)
					.setVisibility(View.GONE);
			view.findViewById(R.id.button_delete).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.local_photo_empty_view).setVisibility(
					View.GONE);
			view.findViewById(R.id.ListView_tumbnail).setVisibility(
					View.VISIBLE);
			view.findViewById(R.id.button_delete).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs once from `onCreateView` against the freshly inflated layout; every later handler uses
	 * the fields cached here.
	 */
	void initData(View view) {
		mSelectedCount = 0;

		view.findViewById(R.id.button_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

		mCheckBoxSelectAll = (CheckBox) view
				.findViewById(R.id.checkBoxSelectAll);
		if (mCheckBoxSelectAll != null) {
			mCheckBoxSelectAll.setChecked(false);
			mCheckBoxSelectAll.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (null == mAllPhoto || null == mPhotoAdapter)
						return;

					// `isChecked` already holds the new state when the click arrives, so checking
					// selects all and unchecking clears all, in both the model and the adapter.
					if (mCheckBoxSelectAll.isChecked()) {
						mAllPhoto.selectAll();
						mPhotoAdapter.selectAll();
					} else {
						mAllPhoto.selectNone();
						mPhotoAdapter.selectNone();
					}
				}
			});

		}

		mAlbumConfirmLinearLayout = view
				.findViewById(R.id.PageAlbum_Confirm_Layout);
		mSelectCountView = (TextView) view
				.findViewById(R.id.textView_select_count);

		mPhotoAdapter = new LocalPhotoAdapter(getActivity(), mAllPhoto, this);
		ListView mPhotoListView = (ListView) view
				.findViewById(R.id.ListView_tumbnail);
		mPhotoListView.setAdapter(mPhotoAdapter);
		mPhotoAdapter.setPhotoListView(mPhotoListView);

		mDeleteSelectedButton = view.findViewById(R.id.button_delete_selected);
		mDeleteSelectedButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteSelectFileDilog();
			}
		});

		mDeleteModeButton = view.findViewById(R.id.button_delete);
		mDeleteModeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Entering edit mode by hand always starts from 0 selected, because leaving edit
				// mode resets `mSelectedCount`, so delete-selected begins disabled.
				mSelectCountView
						.setText(getString(R.string.local_photo_select_count, 0));
				LocalPhotoFragmentDialog.this.showEditMode(true);
			}
		});

		mCancelButton = view.findViewById(R.id.button_cancel);
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the model's selection is cleared here; `showEditMode(false)` then hides the
				// confirm bar and resets the count.
				mAllPhoto.selectNone();
				showEditMode(false);
				if (mCheckBoxSelectAll != null)
					mCheckBoxSelectAll.setChecked(false);
			}
		});
		
		// Routes the back key to `onKey`, so back can leave edit mode instead of closing the
		// dialog.
		getDialog().setOnKeyListener(LocalPhotoFragmentDialog.this);
	}

	public void deleteSelectFileDilog() {
		// The deletion runs only if the user confirms: selected files are deleted, edit mode ends,
		// the list refreshes, and the empty view appears if nothing is left.
		DialogUtils.buildConfirmDialog(this.getActivity(),
						R.string.delete_photo_conform,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mAllPhoto.deleteAllSelect();
								showEditMode(false);

								mPhotoAdapter.notifyDataSetChanged();
								if (mAllPhoto.size() == 0) {
									showEmptyView(mRootView, true);
								}

								dialog.dismiss();
							}
						}).show();

	}

	/**
	 * Edit mode shows the confirm bar and cancel button and hides delete-mode; delete-selected is
	 * enabled only when at least one item is selected. Leaving edit mode shows delete-mode again
	 * only if the adapter has items, then clears the count and disables delete-selected.
	 */
	public void showEditMode(boolean isEdit) {
		mPhotoAdapter.setEditMode(isEdit);
		if (isEdit) {
			mAlbumConfirmLinearLayout.setVisibility(View.VISIBLE);
			mDeleteModeButton.setVisibility(View.GONE);
			mCancelButton.setVisibility(View.VISIBLE);

			mDeleteSelectedButton.setEnabled(mSelectedCount > 0);
		} else {
			mAlbumConfirmLinearLayout.setVisibility(View.GONE);

			mDeleteModeButton
					.setVisibility((mPhotoAdapter.getCount() == 0) ? View.GONE
							: View.VISIBLE);
			mCancelButton.setVisibility(View.GONE);
			mSelectedCount = 0;
			mDeleteSelectedButton.setEnabled(false);
		}
	}

	@Override
	public void onSelectedCountChanged(int count) {
		mSelectedCount = count;
		this.showEditMode(count > 0);

		if (count > 0) {
			if (mCheckBoxSelectAll != null)
				mCheckBoxSelectAll.setChecked(mAllPhoto.isSelectAll());
			mSelectCountView.setText(getString(
					R.string.local_photo_select_count, count));
		} else {
			if (mCheckBoxSelectAll != null)
				mCheckBoxSelectAll.setChecked(false);
		}
	}

	@Override
	public void showPhoto(String path) {
		Intent it = new Intent();
		it.setClass(getActivity(), LocalPhotoViewActivity.class);
		it.putExtra("Path", path);
		it.putExtra("path_array", mAllPhoto.getAllPathList());
		startActivityForResult(it, 3);
	}
	
	@Override
	public void onActivityResult(int request, int result, Intent data) {

		// Only the viewer's request is handled; the photos are re-checked because files may have
		// been removed while it was open.
		if (3 == request) {
			DrApplication.getApp().setRetrunFromInnerActivityFlag(true);
			reloadData();
		}
	}
	
	void reloadData() {
		// Drops entries whose files no longer exist; if none remain, the empty view is shown
		// instead of refreshing the list.
		mAllPhoto.removeNotExistItem();

		if (mAllPhoto.size() > 0) {
			mPhotoAdapter.notifyDataSetChanged();
		} else
			showEmptyView(mRootView, true);
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean ret = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the first press (repeat count 0) acts. In edit mode it exits and consumes the
			// key; otherwise it returns false so the dialog handles back normally.
			if (event.getRepeatCount() == 0) {
				if (mPhotoAdapter.isEditMode()) {
					if (mCheckBoxSelectAll != null)
						mCheckBoxSelectAll.setChecked(false);
					mAllPhoto.selectNone();
					showEditMode(false);
					ret = true;
				}
			}
		}
		
		return ret;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Order matters: the data is loaded before the empty view and edit mode are set, because
		// `showEditMode(false)` reads the adapter count to decide whether delete-mode is visible.
		loadDataFromLocalCache();

		boolean showEmpty = (null == mAllPhoto || mAllPhoto.size() < 1);
		showEmptyView(mRootView, showEmpty);
		
		showEditMode(false);

		mPhotoAdapter.notifyDataSetChanged();

		mFileObserver.startWatching();
	}

	@Override
	public void onPause() {
		super.onPause();

		mFileObserver.stopWatching();
	}

	/**
	 * Runs on the handler's thread after a delay. The view is refreshed only when `onAddFile`
	 * reports the path was added. Delete-mode is hidden again in edit mode because
	 * `showEmptyView(false)` has just made it visible.
	 */
	private void onCreateFile(String path) {

		if (null != mAllPhoto) {
			boolean add = mAllPhoto.onAddFile(path);
			if (add) {
				mPhotoAdapter.notifyDataSetChanged();
				showEmptyView(mRootView, false);
				if (mPhotoAdapter.isEditMode())
					mDeleteModeButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Observer events arrive off the UI thread, so updates are posted through `mHandler`, which is
	 * bound to the thread that created the fragment.
	 */
	class PhotoFileObserver extends FileObserver {
		/**
		 * Holds only the most recent CREATE, so a second file created before the first is closed
		 * replaces it, and only the later one is tracked.
		 */
		String mPathCreate;
		Handler mHandler = new Handler();

		public PhotoFileObserver() {
			super(DrApplication.getApp().getLocalMediaDir());
		}

		// A newly created file is only picked up once its writer has closed it
		@Override
		public void onEvent(int e, String path) {
			switch (e) {
			case FileObserver.CREATE:
				mPathCreate = path;
				break;
			case FileObserver.CLOSE_WRITE:
				// The names are compared ignoring case, and the pending name is cleared so a
				// repeated `CLOSE_WRITE` for the same file is ignored.
				if ((null != mPathCreate)
						&& (0 == mPathCreate.compareToIgnoreCase(path))) {
					mPathCreate = null;
					Log.d("Create", "path:" + path);

					// The suffix check is case-sensitive, so only lowercase `.jpg` names are
					// added.
					if (path.endsWith(".jpg")) {
						Runnable run = new UpdateUiTaskCreateFile(DrApplication
								.getApp().getLocalMediaDir() + path);

						// Waits 1000 ms before adding the file to the list.
						mHandler.postDelayed(run, 1000);

					}
				}
				break;
			default:
				break;
			}
		}

		/**
		 * Carries the full path from the observer to the posted UI update.
		 */
		class UpdateUiTaskCreateFile implements Runnable {
			String mPath;

			public UpdateUiTaskCreateFile(String path) {
				super();
				mPath = path;
			}

			@Override
			public void run() {
				onCreateFile(mPath);
			}
		}
	}

}
