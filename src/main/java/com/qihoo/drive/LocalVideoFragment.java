/*
 * Shows the phone's local videos in a sticky grid, with a selection mode for deleting or picking
 * them. loadData takes a cached list from FragmentSetting if one exists, starts a FileObserver on
 * the DCIM directory and scans when asked to reload or when the list is empty; the scan callback
 * ends in refreshView. File events and a delete broadcast add or remove adapter items and switch
 * between the grid and the empty view. The adapter reports selection counts through
 * onSelectionChanged, which stores selectedCount and drives setSelectMode to swap the title-bar
 * buttons and the confirm bar. initViews reads the values given to the public setters, so those
 * setters must run before onCreateView.
 */
package com.qihoo.drive;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.qihoo.dr.ShareVideo.ActivityLocalVideo;
import com.qihoo.dr.adapter.LocalVideoStickyGridAdapter;
import com.qihoo.dr.pojo.LocalVideoList;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DialogUtils;
import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.utils.ui.LazyFragment;
import com.qihoo.dr.utils.ui.TextLoadingDialog;

import java.io.File;

public class LocalVideoFragment extends LazyFragment implements LocalVideoStickyGridAdapter.VideoGridListener {
    private String folderPath;
    private String sortField;
    private String sortOrder;
    private View backButton;
    private Activity activity;
    private TextView titleView;
    private View selectAllButton;
    private TextView selectAllText;
    private View deleteButton;
    private View rootView;
    private View cancelButton;
    private View deleteSelectedButton;
    private boolean pickMode;
    private TextView selectCountView;
    private View confirmLayout;
    private CheckBox selectAllCheck;
    private LocalVideoStickyGridAdapter adapter;
    /**
     * Cleared in onCreateView and set in onDestroyView; refreshView returns early while it is set,
     * so a scan that finishes after the view is gone touches no views.
     */
    private boolean destroyed;
    /**
     * Last count reported by the adapter. setSelectMode(false) resets it to 0, and isAllSelected
     * compares it with the list size.
     */
    private int selectedCount;
    /**
     * Makes the loading dialog appear at most once, on the first load that finds no cached list.
     */
    private boolean firstLoad = true;
    private TextLoadingDialog loadingDialog;
    /**
     * Used as the reload flag when the view is created; after onPause it is false, so a view
     * rebuilt later rescans only if the list is empty.
     */
    private boolean visible = true;
    /**
     * True while a scan is running; startScan returns at once if it is set, so scans never
     * overlap.
     */
    private boolean scanning = false;
    private boolean showConnectButton = true;

    /**
     * FileObserver delivers events on its own thread, so UI work goes through the handler, which
     * binds to the looper of the thread that constructs the fragment, since the observer is
     * created in a field initializer.
     */
    class VideoFileObserver extends FileObserver {

        class DeleteRunnable implements Runnable {
            String path;

            public DeleteRunnable(String path){
                this.path = path;
            }

            @Override
            public void run() {
                onFileRemoved(path);
            }
        }

        class CreateRunnable implements Runnable {
            String path;

            public CreateRunnable(String path){
                this.path = path;
            }

            @Override
            public void run() {
                // Runs one second after the event, so a file that was moved in and removed again
                // within that second is logged and skipped.
                if (! TextUtils.isEmpty(path) && new File(path).exists()) {
                    onFileAdded(path);
                } else {
                    AppLog.warn("FragmentLocalVideo", "UpdateUiTaskCreateFile is not exists mPath = " + path);
                }
            }
        }

        /**
         * Name from the last CREATE event; a CLOSE_WRITE counts as a new video only for that same
         * name, so rewrites of files that already existed are ignored.
         */
        String pendingPath;

        Handler handler = new Handler();

        public VideoFileObserver() {
            super(DirectoryConfig.getInstance().getDcimDir());
        }

        @Override
        public void onEvent(int event, String path) {
            // FileObserver gives paths relative to the DCIM directory, so each case prefixes
            // getDcimDir before posting, and only names ending in .mp4 (any case) are acted on.
            switch (event) {
                case FileObserver.DELETE: {
                    AppLog.warn("FragmentLocalVideo", "VideoFileObserver FileObserver.DELETE path = " + path);
                    if (path != null && path.toLowerCase().endsWith(".mp4")) {
                        handler.postDelayed(new DeleteRunnable(DirectoryConfig.getInstance().getDcimDir() + path), 1000);
                    }
                }
                break;

                case FileObserver.CREATE: {
                    // CREATE only records the name, because the file may still be written; the
                    // item is added once CLOSE_WRITE arrives.
                    pendingPath = path;
                }
                break;

                case FileObserver.CLOSE_WRITE: {
                    // only a file whose creation was seen is treated as a new video
                    if (pendingPath == null || pendingPath.compareToIgnoreCase(path) != 0) {
                        break;
                    }
                    // Clearing the name means a later CLOSE_WRITE on the same file is not treated
                    // as a second new video.
                    pendingPath = null;
                    AppLog.warn("Create", "path:" + path);
                }
                // falls through

                case FileObserver.MOVED_TO: {
                    AppLog.warn("FragmentLocalVideo", "VideoFileObserver FileObserver.MOVED_TO path = " + path);
                    // Reached both for a moved-in file and, by the fall-through, for a newly
                    // created file that has been closed; both post the same delayed add.
                    if (path != null && path.toLowerCase().endsWith(".mp4")) {
                        handler.postDelayed(new CreateRunnable(DirectoryConfig.getInstance().getDcimDir() + path), 1000);
                    }
                }
                break;
            }
        }
    }

    /**
     * Read in initViews to show or hide the connect button, so it takes effect only if set before
     * onCreateView.
     */
    public void setShowConnectButton(boolean show) {
        this.showConnectButton = show;
    }

    /**
     * Read in initTitleBar and passed to the adapter in initViews; in pick mode the delete button
     * stays hidden.
     */
    public void setPickMode(boolean mode) {
        pickMode = mode;
    }

    /**
     * loadData may swap this for FragmentSetting.cachedVideoList, and then hands the new instance
     * to the adapter through setVideoList.
     */
    private LocalVideoList videoList = new LocalVideoList();

    /**
     * One observer per fragment: loadData starts it and onDestroyView stops it.
     */
    private VideoFileObserver observer = new VideoFileObserver();

    /**
     * Passed to the adapter's setTagInfo in initViews, so it must be set before onCreateView.
     */
    public void setSort(String order, String field) {
        sortField = field;
        sortOrder = order;
    }

    public void setFolderPath(String path) {
        folderPath = path;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // For request code 3 the returned extras pick the item to animate; with no data the uri
        // stays empty and the refresh flag is only logged. Every result, including this one, is
        // then passed on to the adapter.
        if (3 == requestCode) {
            String strCurrentUri = "";
            boolean isNeedRefreshList = false;
            if (data != null) {
                isNeedRefreshList = data.getBooleanExtra("RESULT_ARG_NEED_REFRESH_LIST", false);
                strCurrentUri = data.getStringExtra("RESULT_ARG_CURRENT_URI");
            }

            AppLog.warn("FragmentLocalVideo", "onActivityResult isNeedRefreshList = " + isNeedRefreshList + " currentUri = " + strCurrentUri);

            if (adapter != null) {
                adapter.startSelectedAnimation(strCurrentUri);
            }
        }

        if (adapter != null) {
            adapter.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void registerDeleteReceiver() {
        BroadcastUtils.registerVideoDeleteReceiver(getActivity(), deleteReceiver);
    }

    private void unregisterDeleteReceiver() {
        // Unregister the receiver.
        BroadcastUtils.unregisterVideoDeleteReceiver(getActivity(), deleteReceiver);
    }

    /**
     * Removes the item named by ARG_DATA; when that leaves the adapter empty, the empty view is
     * shown and select mode ends.
     */
    private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;

            final String url = intent.getStringExtra("ARG_DATA");

            if (adapter != null) {
                adapter.removeItem(url);

                if (adapter.getCount() <= 0) {
                    showEmptyView(rootView, true);
                    setSelectMode(false);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_local_video_thumbnail, container, false);

        // Reset here so a rebuilt view lets refreshView update it again.
        destroyed = false;

        initViews(rootView);

        registerDeleteReceiver();

        // Posted so loading starts after the view is returned and attached. When the host is
        // ActivityMain this post loads nothing, and loading waits for a direct call to loadData.
        rootView.post(new Runnable() {

            @Override
            public void run() {
                if (!(activity instanceof ActivityMain)) {
                    loadData(visible);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dismisses the dialog, unregisters the receiver, marks the view destroyed and stops the
        // observer, so no later event or scan callback updates the dead views.
        dismissLoading();

        unregisterDeleteReceiver();

        destroyed = true;

        observer.stopWatching();
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * A cached list is used at once and refreshed. With no cache, the first call outside
     * ActivityMain shows a loading dialog that refreshView later closes. A scan follows when
     * bReload is true or the list is empty: for example, a cached list of 5 with bReload false
     * shows those 5 without scanning.
     */
    public void loadData(boolean bReload) {
        AppLog.warn("FragmentLocalVideo", "loadDataFromLocalCache bReload = " + bReload);
        if (FragmentSetting.cachedVideoList != null) {
            videoList = FragmentSetting.cachedVideoList;
            adapter.setVideoList(videoList);
            scanning = false;
            refreshView();

        } else if (firstLoad && !(getActivity() instanceof ActivityMain)) {
            firstLoad = false;
            if (rootView != null && rootView.getContext() != null) {
                loadingDialog = TextLoadingDialog.createWithResId(rootView.getContext(), R.string.ID_Loading);
                loadingDialog.show();
            }
        }

        observer.startWatching();

        // startScan uses rootView's context, so no scan starts before the view exists.
        if (videoList != null && rootView != null) {
            if (bReload || videoList.getCount() <= 0) {
                startScan();
            }
        }
    }

    private void startScan() {
        if (scanning) {
            return;
        }

        scanning = true;

        // The callback clears scanning before refreshView, so a later loadData can scan again.
        videoList.startScan(rootView.getContext(), new LocalVideoList.ScanCompleteCallBack() {

            @Override
            public void scanComplete() {
                scanning = false;
                refreshView();
            }
        });
    }

    public void refreshView() {
        // The dialog is dismissed before the destroyed check, so it closes even when the views are
        // gone.
        dismissLoading();

        if (destroyed) {
            return;
        }

        boolean empty = (videoList.getCount() == 0);
        showEmptyView(rootView, empty);

        // Every refresh leaves select mode, which also resets selectedCount to 0.
        setSelectMode(false);

        adapter.notifyDataSetChanged();
    }

    /**
     * Shows exactly one of the empty view and the grid.
     */
    void showEmptyView(View rootView, boolean bEmptyView) {
        if (bEmptyView) {
            rootView.findViewById(R.id.local_video_empty_view).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.GridView_tumbnail).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.local_video_empty_view).setVisibility(View.GONE);
            rootView.findViewById(R.id.GridView_tumbnail).setVisibility(View.VISIBLE);
        }
    }

    public void setTitleText(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    private void initTitleBar(View view) {
        backButton = view.findViewById(R.id.button_back);
        titleView = (TextView) view.findViewById(R.id.textTitle);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back finishes the host only when it is ActivityLocalVideo; under any other host
                // the click does nothing.
                if (getActivity() instanceof ActivityLocalVideo) {
                    getActivity().finish();
                }
            }
        });

        selectAllButton = view.findViewById(R.id.btn_select_all);
        selectAllText = (TextView) view.findViewById(R.id.text_select_all);

        selectAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag is the Boolean that setSelectMode stores from isAllSelected: false means
                // select all, true means deselect all.
                if (!(Boolean) v.getTag()) {
                    selectAll();
                } else {
                    deselectAll();
                }
            }
        });

        deleteButton = view.findViewById(R.id.button_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Enters select mode with the zero-count title before any item is chosen.
                setTitleText(getString(R.string.select_count_0) + getString(R.string.local_video_title));
                setSelectMode(true);
            }
        });

        // for pick mode, doesn't allow to jump into select mode.
        if (pickMode) {
            titleView.setText(getResources().getString(R.string.select_count_0) + getResources().getString(R.string.local_video_title));
            deleteButton.setVisibility(View.GONE);
        }

        cancelButton = view.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelSelection();
            }
        });
    }

    /**
     * Builds the title bar first, because the adapter and select mode need its buttons in place.
     */
    private void initViews(View view) {
        selectedCount = 0;
        initTitleBar(view);

        selectAllCheck = (CheckBox) view.findViewById(R.id.checkBoxSelectAll);

        if (null != selectAllCheck) {
            // select all.
            selectAllCheck.setChecked(false);
            selectAllCheck.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // when no file, click select all checkbox, do nothing.
                    if (null != adapter) {
                        if (selectAllCheck.isChecked()) {
                            selectAll();
                        } else {
                            deselectAll();
                        }
                    }
                }
            });
        }

        confirmLayout = view.findViewById(R.id.PageAlbum_Confirm_Layout);

        selectCountView = (TextView) view.findViewById(R.id.textView_select_count);

        GridView gridView = (GridView) view.findViewById(R.id.GridView_tumbnail);
        // The adapter gets this fragment as its listener and the pick mode, sort tags and folder
        // keyword as they stand now; changing them later does not reach this adapter.
        adapter = new LocalVideoStickyGridAdapter(getActivity(), videoList, gridView, this, this.pickMode);
        adapter.setTagInfo(sortField, sortOrder);
        adapter.setKeyword(folderPath);
        gridView.setAdapter(adapter);

        deleteSelectedButton = view.findViewById(R.id.button_delete_selected);
        deleteSelectedButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                confirmDelete();
            }
        });

        // Opens the device page when CommonUtils.isInternational is true and the car DVR page
        // otherwise. It then finishes the host unless that host is ActivityMain.
        View btnConnectCardvr = view.findViewById(R.id.btn_connect_cardvr);
        btnConnectCardvr.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                Context context;
                if (activity == null) {
                    context = v.getContext();
                } else {
                    context = activity;
                }

                if (CommonUtils.isInternational(context)) {
                    ActivityMain.startMyDevicePage(context);
                } else {
                    ActivityCarDvr.start(context);
                }

                if (activity != null) {
                    if (!(activity instanceof ActivityMain)) {
                        activity.finish();
                    }
                }
            }
        });
        // showConnectButton is read once here, so later calls to setShowConnectButton do not
        // change the view already built.
        if (showConnectButton) {
            btnConnectCardvr.setVisibility(View.VISIBLE);
        } else {
            btnConnectCardvr.setVisibility(View.GONE);
        }
    }

    public void selectAll() {
        if (adapter != null) {
            adapter.selectAll();
        }
    }

    public void deselectAll() {
        if (adapter != null) {
            adapter.deselectAll();
        }
    }

    public void cancelSelection() {
        setSelectMode(false);

        if (selectAllCheck != null) {
            selectAllCheck.setChecked(false);
        }
    }

    /**
     * True when the counts match; an empty list with nothing selected (0 == 0) also counts as all
     * selected.
     */
    public boolean isAllSelected() {
        return videoList.getCount() == selectedCount;
    }

    /**
     * More than one selected item uses the plural question; one or zero uses the single-video
     * text. After confirmation the adapter deletes the selection, select mode ends and the empty
     * view appears if the list is now empty.
     */
    private void confirmDelete() {
        int msg;
        if (selectedCount > 1) {
            msg = R.string.ID_AskDeleteVideo;
        } else {
            msg = R.string.delete_single_video_conform;
        }
        DialogUtils.confirm(getActivity(), msg, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                if (adapter != null) {
                    adapter.deleteSelected();
                }

                setSelectMode(false);
                adapter.notifyDataSetChanged();

                // Checks the fragment's videoList, not the adapter count, to decide on the empty
                // view.
                if (videoList.getCount() == 0) {
                    showEmptyView(rootView, true);
                }
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Enabled and selected are set together, so the button's state and look always match.
     */
    private void setDeleteEnabled(boolean enable) {
        if (deleteSelectedButton != null) {
            deleteSelectedButton.setEnabled(enable);
            deleteSelectedButton.setSelected(enable);
        }
    }

    /**
     * Requires the adapter, the views from initViews and an attached activity, whose getString is
     * used here. Entering shows select-all, cancel and the confirm bar, hides back and delete, and
     * enables delete only when selectedCount is above 0. Leaving reverses this, resets
     * selectedCount to 0, and hides delete when the adapter is empty or in pick mode.
     */
    public void setSelectMode(boolean select) {
        adapter.setSelectionMode(select);
        if (select) {
            if (selectAllButton != null) {
                selectAllButton.setVisibility(View.VISIBLE);
            }

            if (selectAllButton != null) {
                // Stores the all-selected state that the select-all click reads back from the tag.
                selectAllButton.setTag(isAllSelected());
            }

            if (backButton != null) {
                backButton.setVisibility(View.GONE);
            }

            if (selectAllText != null) {
                String strText = activity.getString(isAllSelected() ? R.string.select_none : R.string.select_all);
                selectAllText.setText(strText);
            }

            confirmLayout.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);

            setDeleteEnabled(selectedCount > 0 ? true : false);

        } else {
            if (selectAllButton != null) {
                selectAllButton.setVisibility(View.GONE);
            }

            if (selectAllButton != null) {
                selectAllButton.setTag(false);
            }

            if (selectAllText != null) {
                selectAllText.setText(activity.getString(R.string.local_video_title));
            }

            if (backButton != null) {
                backButton.setVisibility(View.VISIBLE);
            }

            confirmLayout.setVisibility(View.GONE);
            deleteButton.setVisibility(adapter.getCount() == 0 || pickMode ? View.GONE : View.VISIBLE);
            cancelButton.setVisibility(View.GONE);

            selectedCount = 0;
            setDeleteEnabled(false);
        }
    }

    /**
     * Drives select mode from the count. For 3 the title reads select_count with 3, then the unit
     * and the plural title; for 1 it uses the singular title. For 0 select mode ends, so
     * deselecting the last item leaves selection.
     */
    @Override
    public void onSelectionChanged(int selectCount) {
        selectedCount = selectCount;
        setSelectMode(selectCount > 0);
        if (selectCount > 0) {
            String selectUnit = getString(R.string.video_select_unit);
            String title = getString(selectCount > 1 ? R.string.local_multi_video_title : R.string.local_video_title);
            setTitleText(getString(R.string.select_count, selectCount) + selectUnit + title);
        } else {
            setTitleText(getString(R.string.local_video_title));
        }
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Back key down in selection mode is consumed: the select-all box is cleared and select
        // mode ends; any other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && adapter.isSelectionMode()) {
            selectAllCheck.setChecked(false);
            setSelectMode(false);
            return true;
        }

        return super.handleKeyEvent(keyCode, event);
    }

    @Override
    public void onResume() {
        AppLog.warn("FragmentLocalVideo", "onResume");
        super.onResume();
    }

    @Override
    public void onLazyLoad() {
        AppLog.warn("FragmentLocalVideo", "onRealVisible");
        super.onLazyLoad();
    }

    @Override
    public void onPause() {
        AppLog.warn("FragmentLocalVideo", "onPause");
        // Makes a view rebuilt after this pause load without forcing a rescan.
        visible = false;
        super.onPause();
    }

    @Override
    public void onStop() {
        AppLog.warn("FragmentLocalVideo", "onStop");
        super.onStop();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the getString calls in setSelectMode and cleared on detach.
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    /**
     * Runs from the observer's delayed task; it refreshes only the empty view and leaves select
     * mode as it is.
     */
    private void onFileAdded(String filePath) {
        if (adapter != null) {
            adapter.addFile(getContext(), filePath);

            boolean empty = adapter.getCount() == 0;
            showEmptyView(rootView, empty);
        }
    }

    /**
     * Same as the broadcast path: when the last item goes, the empty view shows and select mode
     * ends.
     */
    private void onFileRemoved(String filePath) {
        if (adapter != null) {
            adapter.removeItem(filePath);

            boolean empty = false;

            if (adapter.getCount() == 0) {
                empty = true;
            }

            showEmptyView(rootView, empty);

            if (empty) {
                setSelectMode(false);
            }
        }
    }
}
