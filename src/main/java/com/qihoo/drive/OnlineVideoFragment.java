/*
 * Shows a paged grid of videos with sticky headers, fetched from a camera session, and lets the
 * user refresh, page, open, save to the phone or delete the checked ones. LoadVideoTask fetches a
 * page in the background and merges it into videoList, which the adapter draws from directly;
 * after each usable page it tries the next one. isLoading and noMoreData gate paging, so loadMore
 * asks for a page only when the last row is visible, nothing is loading and data remains. Saving
 * runs a DownloadFileTask whose progress reaches a dialog through VideoDownloadCallback, while
 * deleting runs a background request and drops the checked rows on success. cancelTasks and
 * dismissDialogs stop all of this work when the view goes away.
 */
package com.qihoo.drive;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.TextView;

import com.qihoo.dr.adapter.VideoStickyGridAdapter;
import com.qihoo.dr.camera.DownloadFileTask;
import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.ICameraFileDownloadItem;
import com.qihoo.dr.pojo.TodoTask;
import com.qihoo.dr.pojo.Video;
import com.qihoo.dr.pojo.VideoDataTypeListItem;
import com.qihoo.dr.pojo.VideoInfo;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DialogUtils;
import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.utils.ui.TextLoadingDialog;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class OnlineVideoFragment extends VideoPanelFragment {
    /**
     * Static DCIM directory from DirectoryConfig, set again on every onCreateView; downloadFiles
     * creates it if it is missing before a download starts.
     */
    private static String saveDir;
    /**
     * Camera session taken from the application in onAttach; it provides the video API for page
     * fetches, the delete call and the connection check in onActivityResult.
     */
    private BanmaClient dataManager;
    private StickyGridHeadersGridView videoGridView;
    protected SwipeRefreshLayout refreshLayout;
    private View noRecordLayout;
    private TextView noRecordText;
    private VideoStickyGridAdapter adapter;
    /**
     * Backing list of the grid. The same instance goes to the adapter and to the player, so page
     * loads and deletes change it in place (clear/addAll, iterator removal) rather than replacing
     * it.
     */
    private List<VideoDataTypeListItem> videoList = new ArrayList<>();
    /**
     * True while a page fetch or a delete is running; it is changed only through setDeleting.
     * loadMore will not start another page while it is set and the list is not empty.
     */
    private boolean isLoading = false;
    /**
     * Set once the collected rows reach the server's total or the server reports no videos;
     * loadMore then does nothing until a refresh page clears it.
     */
    private boolean noMoreData = false;
    /**
     * Picks the API call fetchVideos uses (2 to 7 each have their own, anything else uses the
     * default list); types 6 and 7 also turn off selection in the adapter.
     */
    private int videoType = 1;
    /**
     * Rebuilt in every onCreateView; it routes download messages to handleDownloadMessage.
     */
    private Handler messageHandler = null;
    private android.os.Handler handler;
    /**
     * Posts to the UI thread; used to delay the reload until the adapter's selection animation has
     * run.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * ID of the last video in the most recent non-empty page. It is passed as the start ID of the
     * next page and reset by clearVideoList.
     */
    private String lastVideoId = "";
    /**
     * Kept when the view is destroyed, so a recreated view reuses the inflated layout, the adapter
     * and the loaded rows instead of fetching from scratch.
     */
    private View rootView;
    private ProgressDialog progressDialog;
    private DownloadFileTask downloadTask;
    private AsyncTask<Void, Void, BaseResponse> deleteTask;
    private LoadVideoTask loadTask;
    /**
     * Deferred action, run and cleared on the next onResume; a what of 1 triggers a delayed
     * refresh.
     */
    private TodoTask pendingTask;
    private BaseResponse deleteResponse;
    private Dialog dialog;
    /**
     * Set in onDestroyView and cleared in onCreateView; the download callback checks it before
     * touching the window flags.
     */
    boolean isViewDestroyed;

    /**
     * Holds the fragment only through a weak reference, so queued messages do not keep it
     * reachable. If the fragment has been collected, get() returns null, and the resulting
     * exception is caught and printed instead of escaping the looper.
     */
    private static class FragmentHandler extends Handler {
        private final WeakReference<OnlineVideoFragment> fragmentRef;

        public FragmentHandler(OnlineVideoFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            try {
                fragmentRef.get().handleDownloadMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void selectAll() {
        adapter.selectAll();
    }

    @Override
    public void deselectAll() {
        adapter.deselectAll();
    }

    @Override
    public boolean isAllSelected() {
        return adapter.isAllSelected();
    }

    @Override
    public int getSelectedCount() {
        return adapter.getSelectedCount();
    }

    @Override
    public int getTotalCount() {
        return adapter.getCount();
    }

    @Override
    public boolean isEditing() {
        // Null-safe because the adapter exists only after initViews; edit mode means the adapter
        // is showing its checkboxes.
        return adapter != null && adapter.getShowChecked();
    }

    @Override
    public boolean isSelectDisabled() {
        // Selection is off while the empty-state layout is shown.
        return noRecordLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Receives progress from the download task and drives progressDialog. The file counts from
     * onProgress(int, int) are combined with the byte progress of the current file into a single
     * percentage.
     */
    class VideoDownloadCallback extends com.qihoo.dr.camera.DownloadCallback {
        private int completedCount = 0;

        private int totalCount = 0;

        private long lastUpdateTime = 0;

        private int lastProgress = 0;

        private int lastPercent = 0;

        /**
         * Set by onCancel and reported through isCancelled.
         */
        private boolean cancelled = false;

        public VideoDownloadCallback() {
        }

        @Override
        public void onCancel() {
            cancelled = true;
            AppLog.warn("FragmentOnlineVideoNormal", "cancel");
        }

        @Override
        public void onProgress(int completed, int total) {
            // Stores the file counts so the byte-progress callback can place the current file's
            // share within the whole batch.
            completedCount = completed;
            totalCount = total;
        }

        @Override
        public void onCancelled() {
            AppLog.warn("FragmentOnlineVideoNormal", "onTaskCancelled");
            // Clears the flag that downloadFiles set before starting the task.
            DrApplication.getInstance().setDownloadingFromCamera(false);
            try {
                if (getActivity() != null && !isViewDestroyed) {
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            } catch (Exception e) {
                AppLog.warn("FragmentOnlineVideoNormal", "onCancelled", e);
            }
        }

        @Override
        public void onProgressText(String... values) {
            AppLog.warn("FragmentOnlineVideoNormal", "onTaskProgressUpdate values = " + values);
            if (progressDialog != null) {
                // values[0] and values[1] form the "current/total" label, the same shape as the
                // "1/N" text downloadFiles sets before any update.
                progressDialog.setProgressFormat(values[0] + "/" + values[1]);
            }
        }

        @Override
        public void onFinish(String s) {
            AppLog.warn("FragmentOnlineVideoNormal", "onTaskPostExecute");
            DrApplication.getInstance().setDownloadingFromCamera(false);
            // Leaves edit mode once the batch ends and shows the delete-mode button again.
            resetEditState();
            if (getActivity() != null && getActivity().getWindow() != null && !isViewDestroyed) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (handler == null) {
                handler = new android.os.Handler();
            }
        }

        /**
         * Overall percent is the finished files plus the current file's fraction, each file worth
         * 1/total of the bar. With completed 1, total 3, progress 50 and length 100, p is 0.5 and
         * the result is (1/3 + 0.5/3) * 100 = 50. An unknown length (0 or less) counts the current
         * file as 20% done, and p and the result are capped at 1 and 100.
         */
        private double computeProgress(long progress, long length, int completed, int total) {
            double p = 0.2;
            if (length > 0) {
                p = (double) progress / length;
            }
            if (p > 1) {
                p = 1;
            }
            double result = ((double) completed / total + p / total) * 100;
            if (result > 100) {
                return 100;
            }
            return result;
        }

        @Override
        public void onProgress(long progress, long length) {
            // Called on the download's thread: the dialog is made only after the task starts and
            // dismissDialogs clears it, so it may not be there. setProgress may be called from any
            // thread.
            ProgressDialog dialog = progressDialog;
            if (dialog != null) {
                dialog.setProgress(computeProgress(progress, length, completedCount, totalCount));
            }
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }

    /**
     * Host-side hooks that this fragment calls through callback to keep the selection count, the
     * edit mode and the delete, bottom-bar and options controls in step.
     */
    public interface OnVideoActionListener {
        void onSelectionChanged(int count, long totalSize);

        void onItemCountChanged(int count);

        void onEditModeChanged(boolean isEditing);

        void setDeleteVisible(boolean visible);

        void setDeleteModeVisible(boolean visible);

        void setBottomBarVisible(boolean visible);

        void setOptionsVisible(boolean visible);
    }

    /**
     * Types 6 and 7 are the only ones without selection; the value feeds
     * adapter.setSelectionEnabled.
     */
    private boolean isNewShow() {
        return videoType != 6 && videoType != 7;
    }

    /**
     * fetchVideos reads the type on every fetch, but initViews reads it only once to enable
     * selection, so a later change alters the API used but not selection.
     */
    public void setVideoType(int type) {
        videoType = type;
    }

    /**
     * Null messages and every code other than the speed update are ignored.
     */
    private void handleDownloadMessage(Message message) {
        if (null == message)
            return;
        switch (message.what) {
            // download speed update, arg1 holds bytes per second
            case 183:
                int currentDownloadSize = message.arg1;
                showSavingProgress(currentDownloadSize);
                break;

            default:
                break;
        }
    }

    protected void showSavingProgress(int currentSaveSize) {
        // Replaces the dialog text with the saving message plus the speed; arg1 2048, for example,
        // appends "( 2048 bytes/s)".
        String progressStr = getString(R.string.saving_video_to_mobile) + "( " + currentSaveSize + " bytes/s)";
        progressDialog.setMessage(progressStr);
    }

    /**
     * Shows the swipe spinner at once, then runs refresh one second later from the layout's
     * message queue.
     */
    public void startRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }, 1000);
    }

    public void refresh() {
        AppLog.warn("FragmentOnlineVideoNormal", "refresh");
        // A refresh starts at index 1 with no start ID and replaces the list instead of appending
        // to it.
        loadVideos(null, 1, true);
    }

    private void clearVideoList() {
        // Forgets the paging cursor along with the rows.
        lastVideoId = "";
        if (videoList != null) {
            videoList.clear();
        }
    }

    private void runPendingTask() {
        // The task runs at most once, because it is cleared after the check; codes other than 1
        // are dropped.
        if (pendingTask == null) return;
        if (pendingTask.what == 1) {
            startRefresh();
        }
        pendingTask = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        runPendingTask();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        AppLog.warn("FragmentOnlineVideoNormal", "onDestroyView mType = " + videoType);
        // Running tasks are stopped first; dismissDialogs then cancels again and closes both
        // dialogs before the view is marked destroyed.
        cancelTasks();
        super.onDestroyView();
        dismissDialogs(true);
        isViewDestroyed = true;
        if (getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Pairs with the registration made in onCreateView.
        unregisterReceiver();
    }

    @Override
    public void onAttach(Activity activity) {
        AppLog.warn("FragmentOnlineVideoNormal", "onAttach mType = " + videoType);
        super.onAttach(activity);
        // Taken here so that it is ready before onCreateView starts the first load.
        dataManager = DrApplication.getInstance().getCameraSession();
    }

    @Override
    public void onDetach() {
        AppLog.warn("FragmentOnlineVideoNormal", "onDetach mType = " + videoType);
        super.onDetach();
        dismissDialogs(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one openPlayer uses. The refresh extra is only logged; when the
        // camera is connected, the adapter animates the item with the returned URI and the list
        // reloads once the animation's duration has passed.
        if (1 == requestCode) {
            boolean isNeedRefreshList = false;
            String currentUri = "";
            if (data != null) {
                isNeedRefreshList = data.getBooleanExtra("RESULT_ARG_NEED_REFRESH_LIST", false);
                currentUri = data.getStringExtra("RESULT_ARG_CURRENT_URI");
            }
            AppLog.warn("FragmentOnlineVideoNormal", "onActivityResult isNeedRefreshList = " + isNeedRefreshList + " currentUri = " + currentUri);


            if (dataManager.isConnected()) {
                if (adapter != null) {
                    adapter.startSelectedAnimation(currentUri);

                }
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reload();
                    }
                }, VideoStickyGridAdapter.animationDuration);
            }
        } else {
            // Any other request code only tries to load the next page.
            loadMore();
        }
    }

    private void registerReceiver() {
        BroadcastUtils.registerRefreshReceiver(getActivity(), refreshReceiver);
    }

    private void unregisterReceiver() {
        BroadcastUtils.unregisterRefreshReceiver(getActivity(), refreshReceiver);

    }

    /**
     * A refresh broadcast carries a video URL in ARG_DATA. If the adapter held that item and
     * removed it, the grid redraws and another page may be requested to fill the gap.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String uri = intent.getStringExtra("ARG_DATA");
            if (adapter != null && adapter.removeItemByUrl(uri)) {
                refreshAdapter();
                tryLoadMore();
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isViewDestroyed = false;
        AppLog.warn("FragmentOnlineVideoNormal", "onCreateView savedInstanceState = " + savedInstanceState + " mType = " + videoType);
        super.onCreateView(inflater, container, savedInstanceState);
        // A new handler for each view, bound weakly to this fragment.
        messageHandler = new FragmentHandler(this);

        saveDir = DirectoryConfig.getInstance().getDcimDir();
        // On first creation the layout is inflated, the views are wired and page one is loaded. A
        // recreated view keeps its old rows; only when that list is empty are the paging flags
        // reset and the footer rebuilt so loadMore can run again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_online_video, container, false);
            initViews();
            reload();
        } else {
            if (videoList == null || videoList.size() <= 0) {
                noMoreData = false;
                isLoading = false;
                videoGridView.removeAllFooterViews();
                addFooterView();
                tryLoadMore();
            }
        }
        registerReceiver();
        return rootView;
    }

    /**
     * Loads the next page under the same guards as scrolling; it does not clear the list.
     */
    public void reload() {
        tryLoadMore();
    }

    @Override
    public void setEditMode(boolean showChecked) {
        // adapter is used before the grid's null check, so initViews must already have run.
        adapter.setShowChecked(showChecked);
        View videoGridView = this.videoGridView;
        if (videoGridView == null) return;
        AppLog.warn("FragmentOnlineVideoNormal", "showEditMode " + videoGridView.getPaddingBottom() + " " + videoGridView.getPaddingRight());
        // In edit mode the bottom padding grows by the options-layout dimension; in both modes the
        // right padding is reset to 0.
        if (showChecked) {
            videoGridView.setPadding(videoGridView.getPaddingLeft(), videoGridView.getPaddingTop(), 0, getResources().getDimensionPixelSize(R.dimen.activity_video_option_layout));
        } else {
            videoGridView.setPadding(videoGridView.getPaddingLeft(), videoGridView.getPaddingTop(), 0, 0);
        }
    }

    public void notifySelectionChanged(int selected) {
        if (callback != null) {
            // Reports the count together with the summed size of every checked row from
            // totalCheckedSize.
            callback.onSelectionChanged(selected, totalCheckedSize());
        }
    }

    /**
     * The player gets the whole list through a static setter rather than through the intent, and
     * its result comes back in onActivityResult with request code 1.
     */
    private void openPlayer(String url, List<VideoDataTypeListItem> videoList) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ActivityOnlineVideoPlayer.class);
        intent.putExtra("has_thumbnail", true);
        intent.putExtra("is_online_video", true);
        intent.putExtra("Url", url);
        ActivityOnlineVideoPlayer.setSharedVideoList(videoList);
        startActivityForResult(intent, 1);
        // dismissDialogs also cancels any running load, download or delete.
        dismissDialogs(false);
    }

    /**
     * Each task is cancelled and its reference cleared, so loadVideos sees no task and can start a
     * new one. Downloads stop through cancelDownload; the load and delete tasks get cancel(true),
     * which may interrupt their threads.
     */
    public void cancelTasks() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (downloadTask != null) {
            downloadTask.cancelDownload();
            downloadTask = null;
        }
        if (deleteTask != null) {
            deleteTask.cancel(true);
            deleteTask = null;
        }
    }

    /**
     * Cancels every task first, then closes the progress and confirm dialogs. Errors from dismiss
     * are swallowed, so both fields are cleared either way.
     */
    public void dismissDialogs(boolean isFragmentPause) {
        cancelTasks();
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {

            }
            progressDialog = null;
        }

        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
            dialog = null;
        }
    }


    /**
     * The footer row shows that more pages can load. It is removed once noMoreData is set and
     * added back by a refresh page.
     */
    private void addFooterView() {
        View footer = View.inflate(getContext(), R.layout.item_footer, null);
        videoGridView.addFooterView(footer);
    }

    private void initViews() {
        AppLog.warn("FragmentOnlineVideoNormal", "initView mNoMoreDataNormal = " + noMoreData);
        noRecordLayout = rootView.findViewById(R.id.PageAlibum_NoRecord_Layout);
        noRecordText = (TextView) rootView.findViewById(R.id.PageAlibum_NoRecord);

        videoGridView = (StickyGridHeadersGridView) rootView.findViewById(R.id.video_playback_listview);
        // Reused state with no more data gets no footer, and if its list is also empty the empty
        // layout is shown at once.
        if (!noMoreData) {
            addFooterView();
        } else {
            if (videoList == null || videoList.isEmpty()) {
                updateEmptyView(true, true);
            }
        }


        // The adapter draws from videoList directly. Its callbacks report selection changes along
        // with the size, open the player on a tap and pass edit-mode changes to the host.
        adapter = new VideoStickyGridAdapter(getActivity(), videoList, videoGridView, new VideoStickyGridAdapter.GridCallback() {
            @Override
            public void onSelectedCountChanged(int count) {
                notifySelectionChanged(count);
            }

            @Override
            public void onVideoClick(String url, String id) {
                openPlayer(url, videoList);
            }

            @Override
            public void onSelectionModeChanged(boolean editing) {
                if (callback != null) {
                    callback.onEditModeChanged(editing);
                }
            }
        });
        adapter.setSelectionEnabled(isNewShow());

        videoGridView.setAdapter(adapter);

        AbsListView.OnScrollListener scrollListenerURI = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                AppLog.warn("FragmentOnlineVideoNormal", "onScrollStateChanged scrollState = " + scrollState + " isLoadVideoData() = " + isLoadingMore());
                // Paging is checked only when scrolling comes to rest, not on every scroll frame.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (isLoadingMore()) {

                        return;
                    }
                    loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

        };

        videoGridView.setOnScrollListener(scrollListenerURI);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refresh();
                }
            });
        }
    }

    /**
     * Guards run in order: no grid, no more data, a load already running on a non-empty list, or
     * the last row not yet visible. An empty list skips the last two, so the first page is
     * requested even when nothing is on screen.
     */
    private void loadMore() {
        if (videoGridView == null) return;
        if (isNoMoreData()) {
            return;
        }
        if (!videoList.isEmpty() && isLoadingMore()) {
            return;
        }
        AppLog.warn("FragmentOnlineVideoNormal", "readMore mVideoListViewNormal.getLastVisiblePosition() = " + videoGridView
                .getLastVisiblePosition() + " mVideoListViewNormal.getCount() = " + videoGridView.getCount() + "mVideoListViewNormal"
                + ".getFooterViewCount() = " + videoGridView.getFooterViewCount() + " mVideoListViewNormal.getNumColumns() = "
                + videoGridView.getNumColumns());

        // only load the next page once the last item is visible
        if (!videoList.isEmpty() && videoGridView.getLastVisiblePosition() < videoGridView.getCount() - 1) {
            return;
        }
        // The start index is 1-based: with 20 rows loaded, the next page starts at 21 after
        // lastVideoId.
        int startIndex = (videoList.size() + 1);
        String startID = lastVideoId;

        AppLog.warn("FragmentOnlineVideoNormal", " mVideoListView OnScroll startIndex:" + startIndex + ",startID:" + startID);
        loadVideos(startID, startIndex, false);
    }

    /**
     * Only one load runs at a time: a new task starts only when none exists or the previous one
     * has finished, and each one asks for 10 videos.
     */
    private void loadVideos(String startID, int startIndex, boolean isRefresh) {
        if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
            loadTask = new LoadVideoTask(startID, startIndex, 10, isRefresh);
            loadTask.execute();
            updateEmptyView(false, true);
        }
    }

    /**
     * One page fetch. The constructor marks loading, doInBackground picks the API by videoType,
     * and on the UI thread handleVideoInfo merges the page while onLoadFinished decides whether to
     * clear loading, fetch the same page again or try the next one.
     */
    protected class LoadVideoTask extends AsyncTask<Void, Void, VideoInfo> {
        private String startId = null;
        private int startIndex = 0;
        private int pageSize = 0;
        /**
         * True for a refresh: the page replaces the list rather than being appended to it.
         */
        private boolean resetList;

        public LoadVideoTask(String startId, int startIndex, int pageSize, boolean resetList) {
            // Loading is marked as soon as the task is built, before execute is called.
            setDeleting(true);
            this.startId = startId;
            this.startIndex = startIndex;
            this.pageSize = pageSize;
            this.resetList = resetList;
        }

        protected VideoInfo fetchVideos(Void[] objects) {
            AppLog.warn("FragmentOnlineVideoNormal", "GetCarVideoList doInBackground startID=" + startId + ", mStartIndex="
                    + startIndex + " mType = " + videoType);
            VideoInfo mCarVideoInfo;
            // With no video API the result is null and the task cancels itself, so AsyncTask calls
            // onCancelled instead of onPostExecute.
            if (dataManager.getVideoApi() != null) {
                if (videoType == 2) {
                    mCarVideoInfo = dataManager.getVideoApi().getType2Videos(startId, startIndex, pageSize);
                } else if (videoType == 3) {
                    mCarVideoInfo = dataManager.getVideoApi().getType3Videos(startId, startIndex, pageSize);
                } else if (videoType == 4) {
                    mCarVideoInfo = dataManager.getVideoApi().getType4Videos(startId, startIndex, pageSize);
                } else if (videoType == 5) {
                    mCarVideoInfo = dataManager.getVideoApi().getType5Videos(startId, startIndex, pageSize);
                } else if (videoType == 6) {
                    mCarVideoInfo = dataManager.getVideoApi().getType6Videos(startId, startIndex, pageSize);
                } else if (videoType == 7) {
                    mCarVideoInfo = dataManager.getVideoApi().getType7Videos(startId, startIndex, pageSize);
                } else {
                    mCarVideoInfo = dataManager.getVideoApi().getDefaultVideos(startId, startIndex, pageSize);
                }
                AppLog.info("FragmentOnlineVideoNormal", "mCarVideoInfo=" + mCarVideoInfo + " startID=" + startId
                        + ", mStartIndex=" + startIndex);
            } else {
                mCarVideoInfo = null;
                cancel(false);
            }

            return mCarVideoInfo;
        }

        @Override
        protected VideoInfo doInBackground(Void... objects) {
            return fetchVideos(objects);
        }

        protected void onLoadFinished(VideoInfo mCarVideoInfo) {
            // Stops the swipe spinner whatever the result.
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            super.onPostExecute(mCarVideoInfo);
            AppLog.warn("FragmentOnlineVideoNormal", "onPostExecute");

            boolean hasFullData = handleVideoInfo(mCarVideoInfo);

            if (AppLog.isLoggable()) {
                AppLog.warn("FragmentOnlineVideoNormal", "GetCarVideoList HasFullData=" + hasFullData);
            }

            // isLoading is released when the page was usable or no info came back; otherwise the
            // retry below keeps it set.
            if (hasFullData || mCarVideoInfo == null) {
                setDeleting(false);
            }
            refreshAdapter();

            if (hasFullData) {
                tryLoadMore();
            } else if (mCarVideoInfo != null) {
                AppLog.warn("FragmentOnlineVideoNormal", "GetCarVideoList onPostExecute GetCarVideoList");
                // No item on this page carried a resolution, so the same page is requested again
                // in the same mode. isLoading stays set until a usable page arrives.
                loadTask = new LoadVideoTask(startId, startIndex, pageSize, resetList);
                loadTask.execute();
            }
        }

        @Override
        protected void onPostExecute(VideoInfo mCarVideoInfo) {
            onLoadFinished(mCarVideoInfo);
        }

        /**
         * Merges a page and reports whether it is usable. videoList is replaced only when some
         * item has a resolution, or when an appended page reaches the total; the return value is
         * also true when the collected list is empty or reaches the total. For example, with a
         * total of 25 and 20 rows held, 5 new rows make 25, so the list is replaced, the footer
         * goes, noMoreData is set and true is returned.
         */
        protected boolean handleVideoInfo(VideoInfo mCarVideoInfo) {
            boolean hasFullData = false;
            if (mCarVideoInfo != null) {
                int totalCount = mCarVideoInfo.getTotalVideo();
                if (totalCount > 0) {
                    if (!mCarVideoInfo.getVideoList().isEmpty()) {
                        // The cursor for the next page comes from the raw page, before sorting.
                        lastVideoId = mCarVideoInfo.getVideoList().get(mCarVideoInfo.getVideoList().size() - 1).getID();
                    }

                    List<VideoDataTypeListItem> list;
                    if (resetList) {
                        if (videoGridView.getFooterViewCount() == 0) {
                            addFooterView();
                        }
                        noMoreData = false;
                        list = new ArrayList<>();
                    } else {
                        // Appending works on a copy, so videoList stays untouched if the page is
                        // not taken.
                        list = new ArrayList<>(videoList);
                    }
                    for (Video tempDef : mCarVideoInfo.getVideoList()) {
                        VideoDataTypeListItem item = new VideoDataTypeListItem(tempDef);
                        list.add(item);
                        if (item.getResolution() != null) {
                            hasFullData = true;
                        }
                    }

                    if (list.isEmpty()) {
                        hasFullData = true;
                    } else if (hasFullData || (!resetList && totalCount <= list.size())) {
                        // Updating in place keeps the adapter and the player on the same list
                        // object.
                        videoList.clear();
                        videoList.addAll(list);
                    }

                    AppLog.warn("FragmentOnlineVideoNormal", "GetCarVideoList doOnSuccess mCarVideoTotal=" + totalCount +
                            ",list.size()=" + list.size());
                    // With a total of 25 and 25 collected rows, the footer goes, paging stops and
                    // the page counts as usable, so no repeat fetch is made.
                    if (totalCount <= list.size() || list.isEmpty()) {
                        videoGridView.removeAllFooterViews();
                        noMoreData = true;
                        hasFullData = true;
                    }

                } else {
                    // A total of 0 or less shows the empty state, hides the options, removes the
                    // footer and clears the list and cursor.
                    noMoreData = true;

                    setOptionsVisible(false);
                    updateEmptyView(true, true);
                    videoGridView.removeAllFooterViews();

                    clearVideoList();

                    hasFullData = true;
                }
                // A refresh clears the adapter's selection count whatever the page held.
                if (resetList) {
                    if (adapter != null) {
                        adapter.resetSelectedCount();
                    }
                }
            }

            // This runs even when the info is null, re-sorting the rows already held.
            sortVideoList();
            return hasFullData;
        }

        // newest first
        private void sortVideoList() {
            if (videoList != null && videoList.size() > 0) {
                // Orders by getTime, larger values first; null entries compare as equal.
                Collections.sort(videoList, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        VideoDataTypeListItem v1 = (VideoDataTypeListItem) o1;
                        VideoDataTypeListItem v2 = (VideoDataTypeListItem) o2;
                        if (v1 == null || v2 == null) {
                            return 0;
                        }
                        if (v1.getTime() > v2.getTime()) {
                            return -1;
                        } else if (v1.getTime() < v2.getTime()) {
                            return 1;
                        }
                        return 0;
                    }
                });
            }
        }

        /**
         * Also reached when fetchVideos cancels itself; clearing loading lets later scrolls page
         * again.
         */
        @Override
        protected void onCancelled() {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            AppLog.warn("FragmentOnlineVideoNormal", "onCancelled ");
            setDeleting(false);
            refreshAdapter();
        }
    }


    private void notifyDeleteEnabled(final boolean enabled) {
        if (callback != null) {
            callback.setDeleteVisible(enabled);
        }
    }

    /**
     * Acts only when this fragment is the one the activity reports as current. Any error,
     * including a host activity that is not an ActivityVideo, is logged and ignored.
     */
    private void showDeleteModeBtn(final boolean isShow) {
        try {
            Fragment fragment = ((ActivityVideo) getActivity()).getCurrentVideoFragment();
            if (fragment != null && fragment.equals(this)) {
                AppLog.warn("FragmentOnlineVideoNormal", "showDeleteModeBtn isShow = " + isShow);
                if (callback != null) {
                    callback.setDeleteModeVisible(isShow);
                }
            }
        } catch (Throwable throwable) {
            AppLog.warn("FragmentOnlineVideoNormal", "showDeleteModeBtn", throwable);
        }
    }

    private void setBottomBarVisible(final boolean isShow) {
        if (callback != null) {
            callback.setBottomBarVisible(isShow);
        }
    }

    private void setOptionsVisible(boolean isShow) {
        if (callback != null) {
            callback.setOptionsVisible(isShow);
        }
    }

    /**
     * Redraws, then shows the empty layout only if the adapter is empty and no load is running, so
     * an empty grid during a fetch does not show the no-videos text.
     */
    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
        boolean isEmpty = adapter.getCount() == 0;
        updateEmptyView(isLoadingMore() && isEmpty ? false : isEmpty, true);
    }

    private boolean isNoMoreData() {
        return noMoreData;
    }

    private boolean isLoadingMore() {
        return isLoading;
    }

    /**
     * Sets isLoading for page loads and deletes alike, and hides the empty layout on every call.
     */
    private void setDeleting(boolean isRefreshingOk) {
        isLoading = isRefreshingOk;
        updateEmptyView(false, true);
    }

    /**
     * When empty is true, the no-videos text is shown and delete is disabled. Separately, an empty
     * adapter hides the delete-mode button and the bottom bar, while a non-empty one outside edit
     * mode shows the button.
     */
    private void updateEmptyView(boolean empty, boolean paged) {
        if (empty) {
            int index = videoType;

            noRecordText.setText(R.string.ID_NoVideos);

            noRecordLayout.setVisibility(View.VISIBLE);
            notifyDeleteEnabled(false);
        } else {
            noRecordLayout.setVisibility(View.GONE);
        }

        if (adapter.getCount() == 0) {
            showDeleteModeBtn(false);
            setBottomBarVisible(false);
        } else if (!adapter.getShowChecked()) {
            showDeleteModeBtn(true);
        }
    }

    /**
     * When the page becomes visible, the delete-mode button follows whether the empty layout is
     * showing.
     */
    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        AppLog.warn("FragmentOnlineVideoNormal", "onRealVisible");
        if (isSelectDisabled()) {
            showDeleteModeBtn(false);
        } else {
            showDeleteModeBtn(true);
        }
        AppLog.warn("FragmentOnlineVideoNormal", "onRealVisible getSelectedItemPosition = " + videoGridView.getFirstVisiblePosition() + " mType = " + videoType);

    }

    /**
     * Converts a size label to bytes in multiples of 1024, ignoring case. KB is tested before MB
     * and GB, then a plain B; text without a unit is read as bytes. "512kb" gives 524288 and
     * "1.5MB" gives 1572864; null or unparsable text gives 0.
     */
    private float parseSizeInfo(String sizeinfo) {
        AppLog.warn("FragmentOnlineVideoNormal", "AlbumActivity parseSizeInfo:" + sizeinfo);
        float fileSize = 0;
        if (sizeinfo != null) {
            sizeinfo = sizeinfo.toUpperCase();
            AppLog.warn("FragmentOnlineVideoNormal", "AlbumActivity toUpperCase parseSizeInfo:" + sizeinfo);
            // Any label with KB, MB or GB also contains B, so this test is true for every label
            // that has a unit.
            if (sizeinfo.contains("KB") || sizeinfo.contains("MB") || sizeinfo.contains("GB") || sizeinfo.contains("B")) {
                String str;
                if (sizeinfo.contains("KB")) {
                    str = sizeinfo.replace("KB", "");
                    try {
                        fileSize = Float.parseFloat(str) * 1024;
                    } catch (NumberFormatException e) {
                        fileSize = 0;
                        AppLog.error("ModaLog", "AlbumActivity parseSizeInfo e:" + e);

                    }
                } else if (sizeinfo.contains("MB")) {
                    str = sizeinfo.replace("MB", "");
                    try {
                        fileSize = Float.parseFloat(str) * 1024 * 1024;
                    } catch (NumberFormatException e) {
                        fileSize = 0;
                        AppLog.error("ModaLog", "AlbumActivity parseSizeInfo e:" + e);

                    }
                } else if (sizeinfo.contains("GB")) {
                    str = sizeinfo.replace("GB", "");
                    try {
                        fileSize = Float.parseFloat(str) * 1024 * 1024 * 1024;
                    } catch (NumberFormatException e) {
                        fileSize = 0;
                        AppLog.error("ModaLog", "AlbumActivity parseSizeInfo e:" + e);

                    }
                } else {
                    str = sizeinfo.replace("B", "");
                    try {
                        fileSize = Float.parseFloat(str);
                    } catch (NumberFormatException e) {
                        fileSize = 0;
                        AppLog.error("ModaLog", "AlbumActivity parseSizeInfo e:" + e);

                    }
                }
            } else {
                try {
                    fileSize = Float.parseFloat(sizeinfo);
                } catch (NumberFormatException e) {
                    fileSize = 0;
                    AppLog.error("ModaLog", "AlbumActivity parseSizeInfo e:" + e);

                }
            }
        }
        AppLog.warn("FragmentOnlineVideoNormal", "AlbumActivity parseSizeInfo fileSize:" + fileSize);
        return fileSize;
    }

    /**
     * Each checked row's size is parsed and added, and the sum is truncated to whole bytes at
     * every step.
     */
    private long totalCheckedSize() {
        long videoTotalFileSize = 0;
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).isChecked()) {
                videoTotalFileSize = (long) (videoTotalFileSize + parseSizeInfo(videoList.get(i).getSize()));
            }
        }
        return videoTotalFileSize;
    }


    @Override
    public void saveSelected() {
        // Repeated taps within the double-click window are dropped.
        if (CommonUtils.isDoubleClick()) {
            return;
        }
        AppLog.warn("ModaLog", "mSaveLinearLayout albumStatus:" + "");
        // The total is passed on for the free-space check and the progress dialog.
        long videoTotalFileSize = totalCheckedSize();
        List<ICameraFileDownloadItem> downloadList = new ArrayList<>();
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).isChecked()) {
                downloadList.add(videoList.get(i));
            }
        }

        // With nothing checked, a message is queued and no download starts.
        if (downloadList.isEmpty()) {
            DrApplication.saveCacheCode(R.string.ID_no_selected_files);
            return;
        }

        AppLog.warn("ModaLog", "mSaveLinearLayout downloadCarVideoFiles:" + downloadList.size() + ",videoTotalFileSize:" + videoTotalFileSize + ",mCarVideoDownLoadList.size():" + downloadList.size());
        downloadFiles(downloadList, videoTotalFileSize);
    }

    public void resetEditState() {
        showDeleteModeBtn(true);
        setBottomBarVisible(false);
        if (callback != null) {
            callback.onEditModeChanged(false);
        }
    }


    /**
     * Needs mounted external storage and more free bytes than the total; otherwise a message is
     * queued. Free space is block size times available blocks, so 4096-byte blocks with 1000 free
     * give 4096000.
     */
    public void downloadFiles(List<ICameraFileDownloadItem> list, long videoTotalFileSize) {
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            File file = new File(saveDir);
            if (!file.exists()) {
                file.mkdirs();
            }

            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            long availableSize = blockSize * availableBlocks;

            if (availableSize > videoTotalFileSize) {
                // This is cleared again in onFinish and onCancelled of VideoDownloadCallback.
                DrApplication.getInstance().setDownloadingFromCamera(true);
                // executeOnExecutor with the thread pool means the download does not queue behind
                // load or delete tasks, which use execute and so the default serial executor.
                downloadTask = new DownloadFileTask(getContext(), list, DownloadFileTask.MediaType2.VIDEO, new VideoDownloadCallback());
                downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                progressDialog = new ProgressDialog(getActivity(), videoTotalFileSize);
                progressDialog.setStyle(1);
                // The dialog's scale runs from 0 to 100, the same range as computeProgress; the
                // label starts at file 1 of the list's size.
                progressDialog.setMax(100);
                String text = String.format("1/%s", list.size());
                progressDialog.setProgressFormat(text);
                // The cancel button asks the running task to stop through cancelDownload.
                progressDialog.setOnCancelListener(getString(R.string.ID_Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (downloadTask != null) {
                            downloadTask.cancelDownload();
                        }
                    }
                });
                // The back key does not close the dialog while files are saving.
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.saving_video_to_mobile));
                progressDialog.show();
                if (getActivity() != null && getActivity().getWindow() != null) {
                    // The screen stays on during the download. The flag is cleared in onFinish,
                    // onCancelled and onDestroyView.
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            } else {
                DrApplication.saveCacheCode(R.string.ID_MemoryFull);
            }
        } else {
            DrApplication.saveCacheCode(R.string.ID_NoSDCard);
        }
    }

    @Override
    public void deleteSelected() {
        AppLog.warn("ModaLog", "mDeleteLinearLayout ");

        // uriList and ids grow together, so index i in both lists refers to the same video.
        List<String> uriList = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        AppLog.warn("ModaLog", "mDeleteLinearLayout mVideoList.size():" + videoList.size());
        for (VideoDataTypeListItem item : videoList) {
            if (item.isChecked()) {
                uriList.add(item.getUri());
                ids.add(item.getID());
            }
        }
        if (uriList.isEmpty()) {
            DrApplication.saveCacheCode(R.string.ID_no_selected_files);
            return;
        }

        showDeleteConfirm(uriList, ids);
    }

    /**
     * One video gets the single-item text and any other count the multi-item text. The dialog is
     * kept in dialog so that dismissDialogs can close it.
     */
    public void showDeleteConfirm(final List<String> uriList, final List<String> ids) {
        int resId = R.string.delete_single_video_conform;
        if (uriList != null && uriList.size() > 1) {
            resId = R.string.ID_AskDeleteVideo;
        }
        dialog = DialogUtils.confirm(getActivity(), resId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteVideos(uriList, ids);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void deleteVideos(final List<String> uriList, final List<String> ids) {
        // Loading is set for the delete, so loadMore holds off on a non-empty list while the
        // request is out.
        setDeleting(true);
        deleteTask = new AsyncTask() {
            // Built along with the task object, shown in onPreExecute, and dismissed on finish or
            // cancel.
            private TextLoadingDialog loadingDialog = TextLoadingDialog.createWithResId(getActivity(), R.string.deleting);

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                return deleteInBackground((Void[]) objects);
            }

            @Override
            protected void onPostExecute(Object o) {
                onDeleteFinished((BaseResponse) o);
            }

            protected BaseResponse deleteInBackground(Void[] objects) {
                // The response is also kept in deleteResponse.
                deleteResponse = dataManager.deleteVideos(uriList, ids);
                return deleteResponse;
            }

            protected void onDeleteFinished(BaseResponse baseResult) {
                super.onPostExecute(baseResult);
                setDeleting(false);
                // Only a Result_OK status counts; a null or any other response shows a failure
                // message and keeps the checked rows.
                if (baseResult != null && baseResult.getResultStatus().equals(BaseResponse.Result.Result_OK)) {
                    onDeleteSuccess(baseResult);
                } else {
                    DrApplication.saveCacheCode(R.string.delete_online_video_fail);
                }
                loadingDialog.dismiss();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                setDeleting(false);
                loadingDialog.dismiss();
            }

            // Removes every checked row from videoList in place, leaves edit mode, redraws, and
            // requests another page to fill the space.
            protected void onDeleteSuccess(BaseResponse result) {
                AppLog.warn("ModaLog", "mDeleteLinearLayout deleteLists doOnSuccess result:" + result);
                Iterator<VideoDataTypeListItem> iterator = videoList.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().isChecked()) {
                        iterator.remove();
                    }
                }
                resetEditState();
                refreshAdapter();
                tryLoadMore();
            }
        };
        deleteTask.execute();
    }

    /**
     * Every caller goes through loadMore's guards, so calling this while loading or at the end of
     * the data does nothing.
     */
    private void tryLoadMore() {
        loadMore();
    }
}
