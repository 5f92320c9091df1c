/*
 * Shows the photos in the local DCIM directory as a grid and lets the user select, delete and open
 * them. onCreateView builds the views and registers two broadcast receivers, then posts
 * loadPhotos, which starts a file observer and scans the shared LocalPhotoList; when the scan
 * completes, refreshView redraws the grid. The adapter reports each selection change back through
 * onSelectionChanged. That call sets selectedCount and, through setSelectionMode, the confirm bar,
 * the delete button and the host listener. New .jpg files seen by the observer are added after a
 * delay, and a photo-deleted broadcast removes its path from the adapter.
 */
package com.qihoo.drive;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.qihoo.dr.adapter.LocalPhotoStickyGridAdapter;
import com.qihoo.dr.pojo.LocalPhotoList;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.DialogUtils;
import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.utils.fresco.ThumbDraweeView;
import com.qihoo.dr.utils.ui.LazyFragment;

/**
 * OnKeyListener lets a hosting dialog route its back key here. PhotoGridListener receives
 * selection counts and thumbnail taps from LocalPhotoStickyGridAdapter.
 */
public class LocalPhotoDialogFragment extends LazyFragment implements DialogInterface.OnKeyListener, LocalPhotoStickyGridAdapter.PhotoGridListener {
    private static final String LOG_TAG = "LocalPhotoFragmentDialog";
    private View rootView;
    private Activity activity;
    /**
     * The same instance is passed to the adapter in initViews, so photoList.getCount() and
     * photoAdapter.getCount() are both used below to decide whether the grid is empty.
     */
    private LocalPhotoList photoList = new LocalPhotoList();
    private LocalPhotoStickyGridAdapter photoAdapter;
    private CheckBox selectAllCheckBox;
    private View confirmLayout;
    private TextView selectCountView;
    /**
     * Holds the last count reported by the adapter, and is reset to 0 whenever selection mode is
     * left. It chooses between the plural and singular delete prompts and decides whether the
     * delete button is enabled.
     */
    private int selectedCount;
    /**
     * Cleared only inside the scan-complete callback. Until that callback runs, every further
     * startScan call returns without scanning.
     */
    private boolean scanning;
    private View deleteButton;
    private GridView gridView;
    private boolean fromFastShare;
    private PhotoSelectionListener listener;
    /**
     * Built with the fragment itself. Watching starts in loadPhotos and stops in onDestroyView.
     */
    private PhotoFileObserver fileObserver = new PhotoFileObserver();
    private boolean visibleFlag = true;


    /**
     * Handles the photo-deleted broadcast by removing the path in the ARG_DATA extra from the
     * adapter, and switches to the empty view once nothing is left.
     */
    private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {


            if (intent == null) {
                return;
            }
            String path = intent.getStringExtra("ARG_DATA");
            if (photoAdapter != null) {
                photoAdapter.removeItem(path);
                if (photoAdapter.getCount() <= 0) {
                    showEmptyView(rootView, true);
                }
            }

        }
    };

    public LocalPhotoDialogFragment() {
    }

    private void registerMediaReceiver() {
        BroadcastUtils.registerPhotoDeletedReceiver(getActivity(), mediaReceiver);
    }

    private void unregisterMediaReceiver() {
        BroadcastUtils.unregisterReceiver(getActivity(), mediaReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(
                R.layout.fragment_local_photo_thumbnail, container, false);
        initViews(rootView);
        registerScanReceiver();
        registerMediaReceiver();
        // Deferring loadPhotos to a posted runnable means it runs after onCreateView has returned,
        // when rootView and photoAdapter are already assigned; loadPhotos returns early if
        // rootView is null.
        rootView.post(new Runnable() {

            @Override
            public void run() {
                loadPhotos(true);
            }
        });


        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registrations made in onCreateView. Stopping the observer ends new file
        // events, but tasks it has already posted to its handler still run.
        unregisterScanReceiver();
        fileObserver.stopWatching();
        unregisterMediaReceiver();
    }

    public void registerScanReceiver() {
        BroadcastUtils.registerPhotoRefreshReceiver(getActivity(), scanReceiver);
    }

    /**
     * Any photo-refresh broadcast requests a rescan; it is dropped while a scan is already
     * running.
     */
    BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startScan();
        }
    };

    public void unregisterScanReceiver() {
        BroadcastUtils.unregisterReceiver(getActivity(), scanReceiver);
    }


    public void setListener(PhotoSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * The observer is started even when the method returns early. A scan runs when fullRefresh is
     * true or the list is empty; for example, loadPhotos(false) with 5 photos already listed only
     * starts watching.
     */
    public void loadPhotos(boolean fullRefresh) {
        fileObserver.startWatching();
        if (photoList == null || rootView == null) {
            return;
        }

        if (fullRefresh || photoList.getCount() <= 0) {
            startScan();
        }
    }

    /**
     * Uses rootView's context, so it relies on onCreateView having run. The callback clears the
     * flag before refreshView, so a refresh broadcast arriving afterwards can start a new scan.
     */
    private void startScan() {
        if (scanning) {
            return;
        }
        scanning = true;
        photoList.startScan(rootView.getContext(),
                new LocalPhotoList.ScanCompleteCallBack() {
                    @Override
                    public void scanComplete() {
                        scanning = false;
                        refreshView();
                    }
                });
    }

    /**
     * Requires photoAdapter from initViews. Leaving selection mode here also resets selectedCount
     * to 0, hides the confirm bar without animation and disables the delete button.
     */
    public void refreshView() {
        boolean isEmpty = photoList.getCount() == 0;
        showEmptyView(rootView, isEmpty);
        setSelectionMode(false);
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * The empty view and the grid are always given opposite visibilities.
     */
    void showEmptyView(View rootView, boolean isShow) {
        AppLog.warn(LOG_TAG, "showEmptyView show = " + isShow);
        if (isShow) {
            rootView.findViewById(R.id.local_photo_empty_view).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.GridView_tumbnail).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.local_photo_empty_view).setVisibility(View.GONE);
            rootView.findViewById(R.id.GridView_tumbnail).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates the adapter over the shared photoList, with this fragment as its listener, so it
     * must run before any method that touches photoAdapter or deleteButton.
     */
    void initViews(View rootView) {
        selectedCount = 0;

        selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.checkBoxSelectAll);
        if (selectAllCheckBox != null) {
            selectAllCheckBox.setChecked(false);
            selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox's state after the click picks the action. The adapter then
                    // reports the new count back through onSelectionChanged, which updates the
                    // checkbox and the counter text.
                    if (photoAdapter != null) {
                        if (selectAllCheckBox.isChecked()) {
                            selectAll();
                        } else {
                            deselectAll();
                        }
                    }
                }
            });
        }
        confirmLayout = rootView.findViewById(R.id.PageAlbum_Confirm_Layout);
        selectCountView = (TextView) rootView.findViewById(R.id.textView_select_count);
        gridView = (GridView) rootView.findViewById(R.id.GridView_tumbnail);
        photoAdapter = new LocalPhotoStickyGridAdapter(getActivity(), photoList, gridView, this);
        gridView.setAdapter(photoAdapter);

        // When fromFastShare is set, long presses on the grid are turned off.
        if (fromFastShare) {
            gridView.setLongClickable(false);
        }

        deleteButton = rootView.findViewById(R.id.button_delete_selected);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
    }

    /**
     * Shows a count of 0 and enters selection mode. The delete button is enabled only if
     * selectedCount is already above 0.
     */
    public void resetSelection() {

        if (selectCountView != null) {
            selectCountView.setText(getString(R.string.local_photo_select_count, 0));
        }
        setSelectionMode(true);
    }

    public void selectAll() {
        if (photoAdapter != null) {
            photoAdapter.selectAll();
        }
    }

    public void deselectAll() {
        if (photoAdapter != null) {
            photoAdapter.deselectAll();
        }
    }

    public void clearSelection() {
        setSelectionMode(false);
        if (selectAllCheckBox != null) {
            selectAllCheckBox.setChecked(false);
        }
    }

    public boolean hasSelection() {
        return photoAdapter != null && photoAdapter.isSelectionMode();
    }

    /**
     * The plural prompt is used when more than one photo is selected. After the user confirms,
     * selection mode is left (resetting selectedCount), the grid is redrawn, and the empty view is
     * shown if no photos remain.
     */
    public void confirmDelete() {
        DialogUtils.confirm(
                getActivity(),
                selectedCount > 1 ? R.string.delete_photo_conform : R.string.delete_single_photo_conform,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (photoAdapter != null) {
                            photoAdapter.deleteSelected();
                        }
                        setSelectionMode(false);
                        photoAdapter.notifyDataSetChanged();
                        if (photoList.getCount() == 0) {
                            showEmptyView(rootView, true);
                        }
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * The adapter's mode is set first. Entering the mode slides the confirm bar in and enables and
     * highlights the delete button only when selectedCount is above 0. Leaving it hides the bar at
     * once and clears the count. The listener is notified on every call, even when the mode does
     * not change.
     */
    public void setSelectionMode(boolean selectionMode) {
        photoAdapter.setSelectionMode(selectionMode);
        if (selectionMode) {
            animateConfirmLayout(true, true);
            boolean handleEnable = (selectedCount > 0);
            deleteButton.setEnabled(handleEnable);
            deleteButton.setSelected(handleEnable);
        } else {
            animateConfirmLayout(false, false);
            selectedCount = 0;
            deleteButton.setEnabled(false);
            deleteButton.setSelected(false);
        }
        if (listener != null) {
            listener.onSelectionModeChanged(selectionMode);
        }
    }

    /**
     * Does nothing when the bar already has the requested visibility. On an animated hide, the bar
     * is set to GONE only when the slide-out ends, so it stays visible while it moves.
     */
    private void animateConfirmLayout(boolean visible, boolean animate) {
        if (confirmLayout == null) {
            return;
        }
        boolean isVisible = confirmLayout.getVisibility() == View.VISIBLE;
        if (isVisible == visible) {
            return;
        }
        if (animate) {
            if (visible) {
                confirmLayout.setVisibility(View.VISIBLE);
                confirmLayout.startAnimation(AnimationUtils.loadAnimation(confirmLayout.getContext(),
                        R.anim.slide_in_from_bottom));
            } else {
                Animation animation = AnimationUtils.loadAnimation(confirmLayout.getContext(),
                        R.anim.slide_out_to_bottom);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        confirmLayout.setVisibility(View.GONE);
                    }
                });
                confirmLayout.startAnimation(animation);
            }
        } else {
            confirmLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Example: with 10 photos and 10 selected, the select-all box is checked and the counter shows
     * 10; with 3 selected it is unchecked and shows 3. With 0 selected, selection mode is left,
     * the box is cleared and the counter text is left as it was.
     */
    @Override
    public void onSelectionChanged(int selectedCount) {
        this.selectedCount = selectedCount;
        setSelectionMode(selectedCount > 0);
        if (selectedCount > 0) {
            if (selectAllCheckBox != null) {
                selectAllCheckBox.setChecked(photoList.getCount() == this.selectedCount);
            }
            selectCountView.setText(getString(
                    R.string.local_photo_select_count, selectedCount));
        } else {
            if (selectAllCheckBox != null) {
                selectAllCheckBox.setChecked(false);
            }
        }
        if (listener != null) {
            listener.onSelectedCountChanged(selectedCount);
        }
    }

    /**
     * Also true when the list is empty and nothing is selected, since 0 equals 0.
     */
    public boolean isAllPhotosSelected() {
        return photoList.getCount() == selectedCount;
    }

    /**
     * A null list counts as empty.
     */
    public boolean isPhotoListEmpty() {
        return photoList == null || photoList.getCount() <= 0;
    }

    /**
     * Opens the tapped photo in LocalPhotoViewActivity, using the thumbnail as the shared element
     * of a scene transition. Below Jelly Bean, the activity starts without the options bundle or
     * the animation flag. Request code 3 is matched in onActivityResult.
     */
    @Override
    public void loadThumbnail(String path, ThumbDraweeView thumbDraweeView) {
        photoList.startGetAllPathList();
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), thumbDraweeView, getResources().getString(R.string.transition_share_img_name));
        Intent intent = new Intent();
        intent.setClass(getActivity(), LocalPhotoViewActivity.class);
        intent.putExtra("Path", path);
        intent.putExtra("from_fast_share", fromFastShare);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getActivity().startActivityForResult(intent, 3);
        } else {
            intent.putExtra("ARG_PARM_IS_NEED_ANIM", true);
            getActivity().startActivityForResult(intent, 3, options.toBundle());
        }
    }

    /**
     * For RESULT_OK, the adapter animates the item at the returned URI; the refresh flag is only
     * logged, and the URI stays an empty string when no data comes back. Result code 2 is ignored.
     * Any other code, including cancel, prunes photos whose files are gone.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (3 == requestCode) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    boolean isNeedRefreshList = false;
                    String currentUri = "";
                    if (data != null) {
                        isNeedRefreshList = data.getBooleanExtra("RESULT_ARG_NEED_REFRESH_LIST", false);
                        currentUri = data.getStringExtra("RESULT_ARG_CURRENT_URI");
                    }
                    AppLog.warn(LOG_TAG, "onActivityResult isNeedRefreshList = " + isNeedRefreshList + " currentUri = " + currentUri);
                    if (photoAdapter != null) {
                        photoAdapter.startSelectedAnimation(currentUri);
                    }
                    break;

                case 2:
                    break;

                default:

                    refreshAfterReturn();
                    break;
            }
        }
    }

    /**
     * Drops items whose files no longer exist. The grid is redrawn if any items remain; otherwise
     * the empty view is shown.
     */
    void refreshAfterReturn() {

        if (photoAdapter != null) {
            photoAdapter.removeNotExistItems();
            if (photoAdapter.getCount() > 0) {
                photoAdapter.notifyDataSetChanged();
            } else {
                showEmptyView(rootView, true);
            }
        }

    }

    /**
     * Consumes only the first back press (repeat count 0) made while in selection mode, clearing
     * the select-all box and leaving the mode. Otherwise it returns false so the dialog handles
     * back as usual.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean consume = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && photoAdapter.isSelectionMode()) {
            selectAllCheckBox.setChecked(false);
            setSelectionMode(false);
            consume = true;
        }
        return consume;
    }

    /**
     * Implemented by the host to follow selection mode and the selected count as they change.
     */
    public interface PhotoSelectionListener {
        public void onSelectionModeChanged(boolean selectionMode);

        public void onSelectedCountChanged(int selectedCount);

        public void onPhotoCountChanged(int photoCount);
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
        // Kept only between attach and detach; it is set to null again in onDetach.
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
    }

    /**
     * Watches the DCIM directory that DirectoryConfig returns when the observer is built.
     * FileObserver delivers events on its own thread. The handler is created on the thread that
     * built this object, so refresh tasks run on that thread's looper.
     */
    class PhotoFileObserver extends FileObserver {
        public PhotoFileObserver() {
            super(DirectoryConfig.getInstance().getDcimDir());
        }

        String pendingFileName;
        Handler handler = new Handler();

        // A created file is remembered and only reported once it has been fully written.
        @Override
        public void onEvent(int event, String path) {
            switch (event) {
                case FileObserver.CLOSE_WRITE:
                    // A close-after-write counts only for the name most recently recorded by
                    // CREATE, compared ignoring case. Because only one name is held, a second
                    // CREATE before the first file closes replaces the first name. The .jpg check
                    // lowercases the name, so .JPG also matches.
                    if (pendingFileName != null && pendingFileName.compareToIgnoreCase(path) == 0) {
                        pendingFileName = null;
                        AppLog.warn("Create", "path:" + path);
                        if (path.toLowerCase().endsWith(".jpg")) {
                            // The file is added after a 1000 ms delay, with its name appended to
                            // the DCIM directory path.
                            handler.postDelayed(new PathRefreshTask(DirectoryConfig.getInstance().getDcimDir() + path), 1000);
                        }
                    }
                    return;

                // A file moved into the directory is reported right away, without waiting for a
                // CREATE/CLOSE_WRITE pair.
                case FileObserver.MOVED_TO:
                    AppLog.warn(LOG_TAG, "MOVED_TO path = " + path);
                    if (path != null && path.toLowerCase().endsWith(".jpg")) {
                        handler.postDelayed(new PathRefreshTask(DirectoryConfig.getInstance().getDcimDir() + path), 1000);
                    }
                    return;

                // Only the name is recorded here; the file is reported once it has been closed
                // after writing.
                case FileObserver.CREATE:
                    pendingFileName = path;
                    return;

                default:
                    return;
            }
        }

        /**
         * Runs on the handler's looper and passes the full path to removePhoto.
         */
        class PathRefreshTask implements Runnable {
            String path;

            public PathRefreshTask(String path) {
                this.path = path;
            }

            @Override
            public void run() {
                removePhoto(path);
            }

        }
    }

    /**
     * Adds the file to the adapter, then shows either the grid or the empty view depending on
     * whether the adapter now holds any items.
     */
    private void removePhoto(String path) {
        if (photoAdapter != null) {
            photoAdapter.addFile(path);
            boolean isEmpty = photoAdapter.getCount() == 0;
            showEmptyView(rootView, isEmpty);
        }
    }


}
