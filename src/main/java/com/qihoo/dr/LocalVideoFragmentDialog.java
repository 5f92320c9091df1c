/*
 * Shows the `.mp4` files from the app's local media directory in a thumbnail list, with an edit
 * mode for selecting and deleting them. `onCreateView` inflates the layout and calls `initData`,
 * which wires the buttons and a `LocalVideoAdapter` over the shared `mAllVideo` list. `onResume`
 * re-reads the directory and resets the view. The adapter reports selection changes through
 * `onSelectedCountChanged`, and `mSelectedCount` controls both the delete button and the wording
 * of the delete prompt. The directory is not watched, so new files appear only on the next resume.
 */
package com.qihoo.dr;

import com.qihoo.drive.DrApplication;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.dr.adapter.LocalVideoAdapter;
import com.qihoo.dr.pojo.LocalVideoGroupList;

public class LocalVideoFragmentDialog extends BaseTabFragmentDialog implements
		LocalVideoAdapter.LocalVideoAdapterCallback, DialogInterface.OnKeyListener{

	private static final String TAG = "LocalPhotoFragmentDialog";
	private View mRootView;

	private CheckBox mCheckBoxSelectAll;

	private TextView mSelectCountView;
	private View mAlbumConfirmLinearLayout;
	private View mDeleteSelectedButton;
	private View mDeleteModeButton;
	private View mCancelButton;

	/**
	 * Shared with the adapter, so changes made here must be followed by `notifyDataSetChanged`.
	 */
	private LocalVideoGroupList mAllVideo = new LocalVideoGroupList();
	private LocalVideoAdapter mVideoAdapter;

	/**
	 * Set from the adapter callback and reset to 0 when edit mode ends; it picks the delete prompt
	 * text and enables delete-selected.
	 */
	private int mSelectedCount;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mRootView = inflater.inflate(R.layout.local_video_thumbnail_dialog,
				container, false);
		initData(mRootView);
		return mRootView;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
	
	private void loadDataFromLocalCache() {
		// Re-run on every `onResume`, so the list matches the directory each time the dialog comes
		// back.
		mAllVideo.parseDir(DrApplication.getApp().getLocalMediaDir(), ".mp4");
	}
	
	/**
	 * Unlike `GONE`, `INVISIBLE` hides the delete-mode button but keeps its space in the layout.
	 */
	void showEmptyView(View view, boolean showEmpty) {
		if (showEmpty) {
			view.findViewById(R.id.local_photo_empty_view).setVisibility(
					View.VISIBLE);
			view.findViewById(R.id.ListView_tumbnail).setVisibility(
					View.GONE);
			view.findViewById(R.id.button_delete).setVisibility(View.INVISIBLE);
		} else {
			view.findViewById(R.id.local_photo_empty_view).setVisibility(
					View.GONE);
			view.findViewById(R.id.ListView_tumbnail).setVisibility(
					View.VISIBLE);
			view.findViewById(R.id.button_delete).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Runs once from `onCreateView`; the handlers rely on the fields cached here.
	 */
	private void initData(View view) {
		mSelectedCount = 0;

		view.findViewById(R.id.button_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						dismiss();
					}
				});
		
		// The select-all box may be absent from the layout, so every use below is null-checked.
		mCheckBoxSelectAll = (CheckBox) view
				.findViewById(R.id.checkBoxSelectAll);
		if (mCheckBoxSelectAll != null) {
			mCheckBoxSelectAll.setChecked(false);
			mCheckBoxSelectAll.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (null == mAllVideo || null == mVideoAdapter)
						return;

					// `isChecked` already holds the new state at click time, so the model and the
					// adapter are both switched to match it.
					if (mCheckBoxSelectAll.isChecked()) {
						mAllVideo.selectAll();
						mVideoAdapter.selectAll();
					} else {
						mAllVideo.selectNone();
						mVideoAdapter.selectNone();
					}
				}
			});
		}

		mAlbumConfirmLinearLayout = view
				.findViewById(R.id.PageAlbum_Confirm_Layout);
		mSelectCountView = (TextView) view
				.findViewById(R.id.textView_select_count);

		mVideoAdapter = new LocalVideoAdapter(getActivity(), mAllVideo, this);
		ListView mVideoListView = (ListView) view
				.findViewById(R.id.ListView_tumbnail);
		mVideoListView.setAdapter(mVideoAdapter);
		mVideoAdapter.setVideoListView(mVideoListView);

		mDeleteSelectedButton = view.findViewById(R.id.button_delete_selected);
		mDeleteSelectedButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteSelectFileDilog();
			}
		});

		mDeleteModeButton = view.findViewById(R.id.button_delete);
		mDeleteModeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The count text is reset to 0, and delete-selected starts disabled because
				// `mSelectedCount` is 0 after any exit from edit mode.
				mSelectCountView.setText(getString(
						R.string.local_photo_select_count, 0));
				showEditMode(true);
			}
		});

		mCancelButton = view.findViewById(R.id.button_cancel);
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mAllVideo.selectNone();
				showEditMode(false);
				if (mCheckBoxSelectAll != null)
					mCheckBoxSelectAll.setChecked(false);
			}
		});
		
		// Sends the back key to `onKey` so it can leave edit mode first.
		getDialog().setOnKeyListener(LocalVideoFragmentDialog.this);
	}
	
	private void deleteSelectFileDilog() {
		// With 1 or fewer selected the single-video prompt is used; with 2 or more, for example 2,
		// the plural prompt is used.
		int strDelete = R.string.delete_single_video_conform;
		if (mSelectedCount > 1)
			strDelete = R.string.ID_AskDeleteVideo;

		DialogUtils.buildConfirmDialog(
						this.getActivity(),
						strDelete,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// This runs only on confirm: it deletes the selected files, leaves
								// edit mode, refreshes the list, and shows the empty view if no
								// videos remain.
								mAllVideo.deleteAllSelect();
								showEditMode(false);

								mVideoAdapter.notifyDataSetChanged();
								if (mAllVideo.size() == 0) {
									showEmptyView(mRootView, true);
								}
								dialog.dismiss();
							}
						}).show();

	}
	
	/**
	 * Entering edit mode shows the confirm bar and cancel button, hides delete-mode, and enables
	 * delete-selected only for a positive count. Leaving it restores delete-mode only when the
	 * adapter has items, clears the count and disables delete-selected.
	 */
	private void showEditMode(boolean isEdit) {
		mVideoAdapter.setEditMode(isEdit);
		if (isEdit) {
			mAlbumConfirmLinearLayout.setVisibility(View.VISIBLE);
			mDeleteModeButton.setVisibility(View.GONE);
			mCancelButton.setVisibility(View.VISIBLE);

			mDeleteSelectedButton.setEnabled(mSelectedCount > 0);

		} else {
			mAlbumConfirmLinearLayout.setVisibility(View.GONE);

			mDeleteModeButton
					.setVisibility((mVideoAdapter.getCount() == 0) ? View.GONE
							: View.VISIBLE);
			mCancelButton.setVisibility(View.GONE);
			mSelectedCount = 0;
			mDeleteSelectedButton.setEnabled(false);
		}

	}

	@Override
	public void onSelectedCountChanged(int count) {
		// The count is stored before `showEditMode` so the enable check sees the new value; a
		// count of 0 leaves edit mode and unchecks select-all.
		mSelectedCount = count;

		this.showEditMode(count > 0);

		if (count > 0) {
			if (mCheckBoxSelectAll != null)
				mCheckBoxSelectAll.setChecked(mAllVideo.isSelectAll());
			mSelectCountView.setText(getString(
					R.string.local_photo_select_count, count));
		} else {
			if (mCheckBoxSelectAll != null)
				mCheckBoxSelectAll.setChecked(false);
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean ret = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the first press acts. It consumes back only in edit mode, after clearing the
			// selection; otherwise it returns false so the dialog closes normally.
			if (event.getRepeatCount() == 0) {
				if (mVideoAdapter.isEditMode()) {
					if (mCheckBoxSelectAll != null)
						mCheckBoxSelectAll.setChecked(false);
					mAllVideo.selectNone();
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
		// The data loads first because `showEditMode(false)` reads the adapter count to decide
		// whether delete-mode is visible.
		loadDataFromLocalCache();

		boolean showEmpty = (null == mAllVideo || mAllVideo.size() < 1);
		showEmptyView(mRootView, showEmpty);
		showEditMode(false);

		mVideoAdapter.notifyDataSetChanged();

	}

}
