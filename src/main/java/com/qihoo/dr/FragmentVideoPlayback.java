/*
 * Shows the videos stored on a connected camera in a dialog and lets the user page through them,
 * play one, select rows, download them to external storage or delete them on the camera. After
 * onCreateView builds the views and both handlers, showPage starts a Timer whose ticks go through
 * TimerHander to GetTotalFileNumber. That result decides whether GetCarVideoList reloads the first
 * page, and scrolling to the bottom pages on through readMore. Shared flags such as
 * canLoadTotalFile and isLoadVideoData keep requests of one kind from overlapping. Downloads and
 * deletes pause the timer, and hidePage tears everything down.
 */
package com.qihoo.dr;

import com.qihoo.drive.DrApplication;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Jalvotro.smartphone.util.Log;
import com.qihoo.dr.adapter.VideoAdapter;
import com.qihoo.dr.exception.ResponseException;
import com.qihoo.dr.http.ConnectionException;
import com.qihoo.dr.http.SmartphoneHttpClient;
import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.CameraFileInfo;
import com.qihoo.dr.pojo.Video;
import com.qihoo.dr.pojo.VideoInfo;
import com.qihoo.dr.util.ItemUtil;
import com.qihoo.dr.util.SmartPhoneAsyncTask;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class FragmentVideoPlayback extends BaseTabFragmentDialog
        implements DialogInterface.OnKeyListener {

    /**
     * Resolved once when the class loads, under the DCIM folder of external storage.
     */
    private static final String DEBUG_SAVEFILE_PATH = Environment
            .getExternalStorageDirectory().getPath() + "/DCIM" + "/"
            + "Sample Recorder" + "/DebugLog.txt";

    /**
     * An existing file is deleted and recreated before writing, so the file only ever holds the
     * text of the latest call even though the writer opens in append mode. I/O errors are printed
     * and otherwise swallowed.
     */
    public static void appendLog(String text) {
        File logFile = new File(DEBUG_SAVEFILE_PATH);
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                logFile.delete();
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // true to set append to file flag
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile,
                    true));
            buf.append(text);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static final String TAG = "FragmentVideoPlayback";
    private static final int TIME_DURATION_GET_TOTAL_FILE_NUMBRE = 5000;
    private View mNoRecord;
    private View mVideoFooter;

    /**
     * Total reported by the latest successful poll; readMore stops requesting pages once the
     * adapter holds this many rows.
     */
    private int totalCarVideo;

    /**
     * Static fields initialise before instance fields, so loadData is already 10 here and the
     * first range is 1 to 11.
     */
    private int mVideoStart = 1;
    private int mVideoEnd = mVideoStart + loadData;
    /**
     * True from the moment a GetCarVideoList is constructed until it finishes or is cancelled;
     * readMore and the unchanged-files reload both wait on it.
     */
    private boolean isLoadVideoData = false;
    /**
     * Counts polls that reported zero videos: the first resets the list, and polls up to the fifth
     * stop early in doOnSuccess.
     */
    private int getTotalFileCnt = 0;
    /**
     * Range for the first page requested after a poll; reset to 1..11 whenever the camera reports
     * that its files changed.
     */
    private int mCarVideoStart = 1;
    private int mCarVideoEnd = mCarVideoStart + loadData;

    /**
     * Null while polling is stopped; the delete task tests for null before making a new one.
     */
    private Timer timer;
    private ListView mVideoListView;
    private CameraServiceMgr mCameraService;

    private List<Video> mVideoList;
    private List<Video> mRefreshCarVideoList;

    private VideoAdapter mVideoAdapter;

    private Handler handler;
    /**
     * Cleared while a total-count request runs, so timer ticks during that time build a task that
     * cancels itself.
     */
    private boolean canLoadTotalFile;
    /**
     * Cleared while a page request runs in the background; a GetCarVideoList built meanwhile
     * cancels itself.
     */
    private boolean canLoadCarVideoApi;
    /**
     * Cleared while a thumbnail pass runs, so a second GetCarVideoThumbnailImage cancels itself.
     */
    private boolean canLoadCarVideoImage;
    /**
     * Checked before each thumbnail item and each retry pass; hidePage sets it so the loop ends.
     */
    private boolean cancelCarVideoThum;
    private VideoInfo mCarVideoInfo;
    /**
     * Snapshot of the checked videos taken by the save button; the download task walks it by
     * index.
     */
    private List<Video> mCarVideoDownLoadList;
    /**
     * Total from the latest page response; when the adapter count matches it, the loading footer
     * is removed.
     */
    private int mCarVideoTotal;
    /**
     * Page size; each page request spans start to start plus this value.
     */
    private static int loadData = 10;
    private SmartPhoneAsyncTask<Void, Void, VideoInfo> mAlbumCarVideoTask;
    private SmartPhoneAsyncTask<Void, Void, CameraFileInfo> mGetCameraFileTask;
    private SmartPhoneAsyncTask<Void, Void, BaseResponse> mAlbumDeleteFileTask;
    private SmartPhoneAsyncTask<Void, Void, VideoInfo> mGetAllVideoList;
    private SmartPhoneAsyncTask<Void, String, Void> mDownLoadVideo;
    private SmartPhoneAsyncTask<Void, Object, Void> mGetCarVideoThumImageTask;

    private SmartphoneHttpClient mSmartphoneHttpClient;
    private Dialog mDialog;
    private BaseResponse mBaseResponse;
    private LinearLayout mAlbumConfirmLinearLayout;
    private LinearLayout mSelectAllLinearLayout;
    private LinearLayout mDeSelectAllLinearLayout;
    /**
     * Same value DownloadCallback puts in msg.what when it reports a speed.
     */
    private static final int MSG_DOWNAD_PROGRESS = 183;
    /**
     * Package-visible so DownloadCallback can set progress on it; null whenever no download dialog
     * is open.
     */
    DrProgressDialog mProgressDialog;

    /**
     * Total bytes of the selected videos, compared with the free space on external storage before
     * downloading.
     */
    private long maxSize;
    private int downLoadData;
    private String fileName;
    private String videoUrl;
    /**
     * Download folder on external storage, set in onCreateView before any download can start.
     */
    private static String IMAGEPATH;

    /**
     * Reopens every request gate and clears the thumbnail stop flag before starting polling, so
     * tasks created by the first ticks are not cancelled by leftover state.
     */
    public void showPage() {
        canLoadCarVideoApi = true;
        canLoadTotalFile = true;
        canLoadCarVideoImage = true;
        cancelCarVideoThum = false;
        ReadVideoListAsync();

    }

    /**
     * Stops polling, cancels each running task, closes the download client and dismisses dialogs.
     * Each reference is set to null so a later showPage or download starts from fresh objects.
     */
    public void hidePage() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mGetCameraFileTask != null) {
            mGetCameraFileTask.cancel(true);
            mGetCameraFileTask = null;
        }
        if (mAlbumCarVideoTask != null) {
            mAlbumCarVideoTask.cancel(true);
            mAlbumCarVideoTask = null;
        }
        // The keep-screen-on flag is only set while a download runs, so it is only cleared here
        // when a download task existed.
        if (mDownLoadVideo != null) {
            mDownLoadVideo.cancel(true);
            mDownLoadVideo = null;
            if (getActivity() != null) {
                getActivity().getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        if (mAlbumDeleteFileTask != null) {
            mAlbumDeleteFileTask.cancel(true);
            mAlbumDeleteFileTask = null;
        }
        if (mGetAllVideoList != null) {
            mGetAllVideoList.cancel(true);
            mGetAllVideoList = null;
        }
        // The thumbnail loop reads this flag between items, so the flag ends the loop at its next
        // check.
        cancelCarVideoThum = true;

        if (mGetCarVideoThumImageTask != null) {
            mGetCarVideoThumImageTask.cancel(true);
            mGetCarVideoThumImageTask = null;
        }

        if (mSmartphoneHttpClient != null) {
            mSmartphoneHttpClient.closeHttpClient();
            mSmartphoneHttpClient = null;
        }

        // Any exception from dismissing is ignored and the reference is dropped either way.
        if (mProgressDialog != null) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                // ingore
            }
            mProgressDialog = null;
        }

        if (mDialog != null) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
                // ingore
            }
            mDialog = null;
        }
    }

    /**
     * Parses a "WIDTHxHEIGHT" string and reports true only when both sides exceed 1080. Example:
     * "1920x1080" gives false because 1080 is not above 1080, while "2560x1440" gives true. A null
     * string or one without "x" gives false, and a non-numeric side throws NumberFormatException.
     */
    private boolean isSuperHD(String resolution) {
        boolean result = false;
        if (resolution != null) {
            int x = resolution.indexOf("x");
            if (x != -1) {
                String strW = resolution.substring(0, x);
                String strH = resolution.substring(x + 1, resolution.length());
                int w = Integer.valueOf(strW);
                int h = Integer.valueOf(strH);
                if (w > 1080 && h > 1080) {
                    result = true;
                }
            }
        }

        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Created before any download can run, because DownloadCallback posts speed updates
        // through this handler.
        mMyMessageHandler = new MyMessageHandler(this);

        View view = inflater.inflate(R.layout.fragment_video_playback,
                container, false);

        // Runs before showPage because it calls setCameraView, which creates the handler the
        // timer's first tick, 100 ms later, sends to.
        initVideoListView(view);
        IMAGEPATH = Environment.getExternalStorageDirectory().getPath()
                + "/DCIM/"
                + getResources().getString(R.string.mediafolder_label) + "/";
        showPage();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Stops all background work before the dialog finishes dismissing.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        hidePage();
        super.onDismiss(dialog);
    }

    private void initVideoListView(View view) {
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

        // The adapter shares this list, so later additions and removals show once
        // notifyDataSetChanged is called.
        mVideoList = new ArrayList<Video>();
        mRefreshCarVideoList = new ArrayList<Video>();
        mAlbumConfirmLinearLayout = (LinearLayout) view
                .findViewById(R.id.PageAlbum_Confirm_Layout);
        LinearLayout mSaveLinearLayout = (LinearLayout) view
                .findViewById(R.id.PageAlbum_Save_Layout);
        LinearLayout mDeleteLinearLayout = (LinearLayout) view
                .findViewById(R.id.PageAlbum_Delete_Layout);
        mSelectAllLinearLayout = (LinearLayout) view
                .findViewById(R.id.PageAlbum_SelectAll_Layout);
        mDeSelectAllLinearLayout = (LinearLayout) view
                .findViewById(R.id.PageAlbum_DeSelectAll_Layout);
        mNoRecord = view.findViewById(R.id.PageAlibum_NoRecord);
        LinearLayout mBackLinearLayout = (LinearLayout) view
                .findViewById(R.id.PageAlbum_Back_Layout);

        mVideoAdapter = new VideoAdapter(getActivity(), mVideoList,
                mAlbumConfirmLinearLayout, mDeSelectAllLinearLayout);
        mVideoListView = (ListView) view
                .findViewById(R.id.video_playback_listview);
        mVideoFooter = View.inflate(view.getContext(), R.layout.item_footer,
                null);
        // The footer is not selectable and serves as a loading row; it is removed once every video
        // is loaded.
        mVideoListView.addFooterView(mVideoFooter, null, false);
        mVideoListView.setAdapter(mVideoAdapter);

        setCameraView();

        mVideoListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.d("ModaLog",
                        "AlbumActivity mVideoListView OnScroll mVideoAdapter.getCount():"
                                + mVideoAdapter.getCount()
                                + ",isLoadVideoData:" + isLoadVideoData);
                Log.i("ModaLog",
                        "AlbumActivity mVideoListView OnScroll mVideoTotal:"
                                + totalCarVideo);
                // Only an idle scroll state triggers paging, so one fling causes at most one page
                // request.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    readMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

            }

        });

        mVideoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    final int position, long id) {
                // Clicks on the footer row are ignored.
                if (view != mVideoFooter) {
                    // Videos above 1080 on both sides get a warning dialog first; the player opens
                    // only after the user confirms.
                    if (isSuperHD(mVideoList.get(position).getResolution())) {
                        mDialog = ItemUtil
                                .showAlert(
                                        getActivity(),
                                        getString(R.string.ID_MobileMayNotSupportSuperHD),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.cancel();
                                                showVideoPlayer(position);
                                            }
                                        });
                    } else {
                        showVideoPlayer(position);
                    }
                }

            }

            // Stops polling and all tasks before opening the player, and passes the chosen URL
            // plus the URLs of every loaded video. Request code 1 is what onActivityResult checks
            // to resume.
            private void showVideoPlayer(final int position) {
                List<Video> mVideoListTemp = new ArrayList<Video>();
                for (Video tempList : mVideoList) {
                    mVideoListTemp.add(tempList);
                }
                hidePage();
                Intent it = new Intent();
                it.setClass(getActivity(), VideoPlayerActivity.class);

                it.putExtra("Url", ApiConstant.SP_DOMAIN
                        + mVideoList.get(position).getUri());
                ArrayList<String> urlList = new ArrayList<String>();
                for (Video item : mVideoList) {
                    urlList.add(ApiConstant.SP_DOMAIN + item.getUri());
                }
                it.putExtra("url_array", urlList);
                startActivityForResult(it, 1);
            }
        });

        mSaveLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) /* save files */{
                // Clicks arriving too soon after the previous one are ignored.
                if (!DrApplication.isFastDoubleClick()) {
                    Log.d("ModaLog", "mSaveLinearLayout albumStatus:");
                    showSaveSelectLayout();

                    int downloadCarVideoFiles = 0;
                    long videoTotalFileSize = 0;

                    if (mCarVideoDownLoadList != null) {
                        // Replaced on each press, so a running download keeps its own reference
                        // only through this field.
                        mCarVideoDownLoadList = null;
                    }
                    mCarVideoDownLoadList = new ArrayList<Video>();
                    mCarVideoDownLoadList.clear();

                    for (int i = 0; i < mVideoList.size(); i++) {
                        if (mVideoList.get(i).getVideoChecked() == true) {
                            mCarVideoDownLoadList.add(mVideoList.get(i));
                            downloadCarVideoFiles++;
                            // parseSizeInfo returns a float, and the compound assignment truncates
                            // it into the long total. Example: "1.5KB" adds 1536.
                            videoTotalFileSize += parseSizeInfo(mVideoList
                                    .get(i).getSize());
                        }
                    }
                    // Nothing checked means no download and only a toast.
                    if (downloadCarVideoFiles == 0) {
                        DrApplication.showToast(R.string.ID_no_selected_files);
                    } else {

                        Log.d("ModaLog",
                                "mSaveLinearLayout downloadCarVideoFiles:"
                                        + downloadCarVideoFiles
                                        + ",videoTotalFileSize:"
                                        + videoTotalFileSize
                                        + ",mCarVideoDownLoadList.size():"
                                        + mCarVideoDownLoadList.size());
                        downLoadSelectionFiles(videoTotalFileSize,
                                downloadCarVideoFiles);

                    }
                }

            }
        });

        // Builds one "<File>uri</File>" element per checked video and sends the joined string as
        // the delete token.
        mDeleteLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) /* delete file */{

                Log.d("ModaLog", "mDeleteLinearLayout ");

                showDeleteSelectLayout();

                StringBuilder sb = new StringBuilder();

                Log.d("ModaLog",
                        "mDeleteLinearLayout mVideoList.size():"
                                + mVideoList.size());
                for (int i = 0; i < mVideoList.size(); i++) {
                    if (mVideoList.get(i).getVideoChecked() == true) {
                        sb.append("<File>").append(mVideoList.get(i).getUri())
                                .append("</File>");
                    }
                }

                String strXML = sb.toString();

                Log.d("ModaLog", "mDeleteLinearLayout strXML.length():"
                        + strXML.length() + ",strXML:" + strXML);
                // Strings longer than 4000 characters are also written to the debug log file.
                if (strXML.length() > 4000) {
                    appendLog(strXML);
                }

                // An empty string means no video was checked.
                if (!strXML.equals(""))
                    deleteSelectFileDilog(strXML);
                else {
                    DrApplication.showToast(R.string.ID_no_selected_files);
                }
            }
        });

        mDeSelectAllLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                disSelectAll();
            }
        });

        // Marks every loaded video checked and swaps the select-all button for the deselect-all
        // one.
        mSelectAllLinearLayout.setOnClickListener(new View.OnClickListener() /* select all */{

            @Override
            public void onClick(View v) {
                Log.d("ModaLog", "mSelectAllLinearLayout mVideoList.size():"
                        + mVideoList.size() + ",mVideoAdapter.getCount():"
                        + mVideoAdapter.getCount());

                showSelectAllLayout();

                for (int i = 0; i < mVideoList.size(); i++) {

                    Log.d("ModaLog",
                            "mDeSelectAllLinearLayout i:" + i
                                    + ",mVideoList.getVideoChecked():"
                                    + mVideoList.get(i).getVideoChecked());
                    mVideoList.get(i).setVideoChecked(true);
                }
                mVideoAdapter.selectAll();
            }
        });

        // Hides the confirm bar and clears every check.
        mBackLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("ModaLog", "mBackLinearLayout mVideoList.size():"
                        + mVideoList.size() + ",mVideoAdapter.getCount():"
                        + mVideoAdapter.getCount());

                showBackAndCancelSelectLayout();

                for (int i = 0; i < mVideoList.size(); i++) {
                    Log.d("ModaLog",
                            "mBackLinearLayout i:" + i
                                    + ",mVideoList.getVideoChecked():"
                                    + mVideoList.get(i).getVideoChecked());
                    mVideoList.get(i).setVideoChecked(false);
                }
                mVideoAdapter.disSelectAll();
            }
        });

        // Routes dialog key events to onKey so the back key can clear a selection first.
        this.getDialog().setOnKeyListener(this);
    }

    /**
     * Clears every check, restores the select-all button and tells the adapter to redraw unchecked
     * rows.
     */
    private void disSelectAll() {
        Log.d("ModaLog",
                "mDeSelectAllLinearLayout mVideoList.size():"
                        + mVideoList.size() + ",mVideoAdapter.getCount():"
                        + mVideoAdapter.getCount());

        showDisSelectAllLayout();

        Log.d("ModaLog", "mDeSelectAllLinearLayout:" + mVideoList
                + ",mVideoList.size():" + mVideoList.size());
        for (int i = 0; i < mVideoList.size(); i++) {
            Log.d("ModaLog",
                    "mDeSelectAllLinearLayout i:" + i
                            + ",mVideoList.getVideoChecked():"
                            + mVideoList.get(i).getVideoChecked());
            mVideoList.get(i).setVideoChecked(false);
        }
        mVideoAdapter.disSelectAll();
    }

    private void showSaveSelectLayout() {

    }

    private void showDeleteSelectLayout() {

        showDisSelectAllLayout();

    }

    private void showBackAndCancelSelectLayout() {
        mAlbumConfirmLinearLayout.setVisibility(View.GONE);

        showDisSelectAllLayout();
    }

    /**
     * Makes select-all the visible button and hides deselect-all.
     */
    private void showDisSelectAllLayout() {
        mDeSelectAllLinearLayout.setVisibility(View.GONE);
        mSelectAllLinearLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Request code 1 is the player. Polling restarts only when the camera service is still logged
     * in, while readMore runs after any result and may fetch a page if the list sits at its
     * bottom.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (1 == requestCode) {
            DrApplication.getApp().setRetrunFromInnerActivityFlag(true);
            if (mCameraService.isLogined()) {
                showPage();
            }
        }
        readMore();
    }

    /**
     * Requests the next page only when the last row, counting the footer, is visible, no page is
     * in flight, and the adapter holds fewer rows than the reported total. Example: with 10 videos
     * loaded, the request covers 11 to 21.
     */
    private void readMore() {
        if (mVideoListView.getLastVisiblePosition() == mVideoListView
                .getCount() - 1
                && isLoadVideoData == false
                && mVideoAdapter.getCount() != totalCarVideo) {
            mVideoStart = mVideoList.size() + 1;
            mVideoEnd = mVideoList.size() + loadData + 1;
            Log.d("ModaLog",
                    "AlbumActivity mVideoListView OnScroll mVideoStart:"
                            + mVideoStart + ",mVideoEnd:" + mVideoEnd);
            // Set here as well as in the task constructor, so a second idle scroll before the task
            // starts cannot queue another page.
            isLoadVideoData = true;
            mAlbumCarVideoTask = new GetCarVideoList(getActivity(),
                    mVideoStart, mVideoEnd);
            mAlbumCarVideoTask
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Creates a fresh Timer and schedules the repeating total-count poll on it.
     */
    private void ReadVideoListAsync() {
        timer = new Timer();
        setTimerTask(1);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fetched on attach, before onCreateView, because the tasks created there pass it to their
        // constructors.
        mCameraService = DrApplication.getApp().getCameraService();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Detaching also stops everything, as dismissing does.
        hidePage();
    }

    /**
     * First tick after 100 ms, then every 5000 ms. The timer thread only posts message 1, so the
     * task is created on the handler's thread.
     */
    private void setTimerTask(int sid) {
        if (sid == 1) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }, 100, 5000);
        }
    }

    /**
     * Same message as the one-argument form, but with caller-chosen timing; the delete task uses
     * zero delay to poll at once.
     */
    private void setTimerTask(int sid, int delayTime, int periodTime) {
        if (sid == 1) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }, delayTime, periodTime);
        }
    }

    /**
     * Message 1 starts a total-count request only while polling is allowed and the fragment is
     * attached. A tick arriving while a request is running creates a task that cancels itself in
     * its constructor.
     */
    public void handleMessageOfTimer(Message msg) {
        int msgId = msg.what;
        switch (msgId) {
        case 1:
            if (canLoadTotalFile && getActivity() != null) {
                mGetCameraFileTask = new GetTotalFileNumber(getActivity());
                mGetCameraFileTask
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Holds the fragment weakly so queued timer messages do not keep it alive. If it has been
     * collected, get() returns null and the resulting exception is caught and printed.
     */
    private static class TimerHander extends Handler {
        private final WeakReference<FragmentVideoPlayback> mParent;

        public TimerHander(FragmentVideoPlayback parent) {
            mParent = new WeakReference<FragmentVideoPlayback>(parent);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                mParent.get().handleMessageOfTimer(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setCameraView() {
        // Must exist before the timer's first tick, which sends to this handler.
        handler = new TimerHander(this);
    };

    /**
     * Package-visible because DownloadCallback posts its speed messages here.
     */
    Handler mMyMessageHandler = null;

    /**
     * Forwards messages to the fragment's private handleMessage through a weak reference, with the
     * same catch-and-print behaviour as TimerHander.
     */
    private static class MyMessageHandler extends Handler {
        private final WeakReference<FragmentVideoPlayback> mParent;

        public MyMessageHandler(FragmentVideoPlayback parent) {
            mParent = new WeakReference<FragmentVideoPlayback>(parent);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                mParent.get().handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the download-speed message is acted on; every other code is ignored.
     */
    private void handleMessage(Message msg) {

        if (msg != null) {
            switch (msg.what) {
            case MSG_DOWNAD_PROGRESS: /* update download speed on progress dialog */
                onDownloadFileSpeed(msg.arg1);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Fetches one page of videos for a start and end index. The constructor marks a page as in
     * flight and cancels itself when another page request is still in its background step. Each of
     * success, completion and cancellation reopens the gates.
     */
    protected class GetCarVideoList extends SmartPhoneAsyncTask<Void, Void, VideoInfo> {
        private int start;
        private int end;

        public GetCarVideoList(Activity context, int start, int end) {
            super(context, mCameraService);
            isLoadVideoData = true;
            this.start = start;
            this.end = end;
            if (canLoadCarVideoApi == false) {
                cancel(true);
            }

        }

        @Override
        protected VideoInfo doInBackground(Void params) throws Exception {
            // Closes the gate for the rest of the background step, so pages requested meanwhile
            // cancel themselves.
            canLoadCarVideoApi = false;
            Log.d("ModaLog", "GetCarVideoList doInBackground start=" + start
                    + ", end=" + end);
            // This local hides the field of the same name, so the shared field is left untouched.
            VideoInfo mCarVideoInfo = mCameraService.getCarVideoList(start, end);
            Log.i("ModaLog", "mCarVideoInfo=" + mCarVideoInfo + " start=" + start
                    + " end=" + end);
            return mCarVideoInfo;
        }

        /**
         * Appends the page to the shared list and drops the footer once the count reaches the
         * total. For one camera model it also starts a thumbnail pass. A zero total shows the
         * empty-state view instead.
         */
        @Override
        protected void doOnSuccess(VideoInfo result) {
            canLoadCarVideoApi = true;
            if (result != null) {
                mRefreshCarVideoList.clear();
                mCarVideoTotal = result.getTotalVideo();
                if (result.getTotalVideo() > 0) {
                    // The clear above empties the previous page's list; this line swaps in the new
                    // page's list.
                    mRefreshCarVideoList = result.getVideoList();
                    mVideoList.addAll(mRefreshCarVideoList);
                    mVideoAdapter.notifyDataSetChanged();
                    Log.d("ModaLog", "GetCarVideoList doOnSuccess mCarVideoTotal="
                            + mCarVideoTotal + ",mCarVideoAdapter.getCount():"
                            + mVideoAdapter.getCount());
                    if (mVideoAdapter.getCount() == mCarVideoTotal) {
                        mVideoListView.removeFooterView(mVideoFooter);
                    }
                    if (DrApplication.getApp().isCameraJ501()) {
                        mGetCarVideoThumImageTask = new GetCarVideoThumbnailImage(
                                getActivity());
                        mGetCarVideoThumImageTask
                                .execute();
                    }
                } else {
                    mAlbumConfirmLinearLayout.setVisibility(View.GONE);
                    mNoRecord.setVisibility(View.VISIBLE);
                    mVideoListView.removeFooterView(mVideoFooter);
                }

            }
        }

        /**
         * Clears the in-flight flag so readMore can request again, whether or not the page
         * succeeded.
         */
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            canLoadCarVideoApi = true;
            isLoadVideoData = false;
            mVideoAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onCancelled(Object o) {
            super.onCancelled(o);
            canLoadCarVideoApi = true;
            isLoadVideoData = false;
            mVideoAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Polls the camera for its file total and a changed flag. The constructor cancels the task if
     * another poll is still running.
     */
    protected class GetTotalFileNumber extends
            SmartPhoneAsyncTask<Void, Void, CameraFileInfo> {

        public GetTotalFileNumber(Activity context) {
            super(context, mCameraService, false);
            Log.i("ModaLog",
                    "AlbumActivity GetTotalFileNumber currentAlbumStatus:"
                            + 3 + " albumStatus:" + 3 + " canLoadTotalFile:"
                            + canLoadTotalFile);
            if (!canLoadTotalFile) {
                cancel(true);
            }
        }

        @Override
        protected CameraFileInfo doInBackground(Void params) throws Exception {
            // Closed for the request's duration; every completion path below reopens it.
            canLoadTotalFile = false;
            return mCameraService.totalCarFileNumber();
        }

        /**
         * A response error with code "-10" is dropped without further action. A connection error
         * shows a toast and removes the footer. A refused connection or a connect timeout shows a
         * toast and closes the whole dialog. All other errors go to the base handling.
         */
        @Override
        protected boolean handleException(Exception ex) {
            Log.i("ModaLog", "AlbumActivity handleException ex:" + ex);
            canLoadTotalFile = true;
            if (ex instanceof com.qihoo.dr.exception.ResponseException) {
                ResponseException responseException = (ResponseException) ex;
                if (responseException.getErrorResponse().getErrorCode()
                        .equals("-10")) {
                    return false;
                }
            } else if (ex instanceof com.qihoo.dr.http.ConnectionException) {
                ConnectionException ce = (com.qihoo.dr.http.ConnectionException) ex;
                Log.i("ModaLog",
                        "AlbumActivity handleException, ce status code: "
                                + ce.getStatusCode());

                DrApplication.showToast(R.string.connect_error);
                mVideoListView.removeFooterView(mVideoFooter);
                return false;
            } else if (ex instanceof HttpHostConnectException) {
                Log.e(TAG, "GetTotalFileNumber Exception:" + ex);
                DrApplication.showToast(R.string.disconnect_from_server);
                dismiss();
                return false;
            } else if (ex instanceof ConnectTimeoutException) {
                Log.e(TAG, "GetTotalFileNumber Exception:" + ex);
                DrApplication.showToast(R.string.disconnect_from_server);
                dismiss();
                return false;
            }
            return super.handleException(ex);
        }

        @Override
        protected void onFinishHandle() {
            canLoadTotalFile = true;
            super.onFinishHandle();
        }

        /**
         * Acts only on an "OK" status. It loads the first page when the camera reports a change,
         * or when the list is empty and no page is in flight.
         */
        @Override
        protected void doOnSuccess(CameraFileInfo result) {
            canLoadTotalFile = true;
            Log.i("ModaLog", "AlbumActivity GetTotalFileNumber doOnSuccess result:"
                    + result);
            if (result.getResultStatus().equals("OK")) {
                totalCarVideo = result.getTotalVideo();
                Log.d("ModaLog",
                        "AlbumActivity GetTotalFileNumber >>> doOnSuccess currentAlbumStatus:"
                                + 3 + " totalCarVideo:" + totalCarVideo
                                + " getTotalFileCnt:" + getTotalFileCnt);
                // Polls 1 to 5 that report zero return here; only the first of them clears the
                // list and re-adds the footer. From the sixth such poll on, execution continues,
                // so the list is cleared and the change check runs.
                if (totalCarVideo == 0) {
                    getTotalFileCnt++;
                    if (getTotalFileCnt == 1) {
                        mNoRecord.setVisibility(View.GONE);
                        mVideoListView.setVisibility(View.VISIBLE);
                        mVideoList.clear();
                        mVideoAdapter.notifyDataSetChanged();
                        if (mVideoListView.getFooterViewsCount() == 0) {
                            mVideoListView.addFooterView(mVideoFooter, null,
                                    false);
                            Log.e("ModaLog",
                                    "AlbumActivity GetTotalFileNumber CarVideoListView.addFooterView!");
                        }
                    }
                    if (getTotalFileCnt <= 5) {
                        Log.e("ModaLog",
                                "AlbumActivity GetTotalFileNumber doOnSuccess return getTotalFileCnt:"
                                        + getTotalFileCnt);
                        return;
                    }
                }
                if (totalCarVideo == 0) {
                    mVideoList.clear();
                    mVideoAdapter.notifyDataSetChanged();
                }
                // Unchanged files trigger a load only for an empty list with no page in flight,
                // using the stored first-page range.
                if (result.getFileChanged() == Constants.FileChanged.UNCHANG) {
                    if (mVideoList.size() == 0 && !isLoadVideoData) {
                        mVideoList.clear();
                        Log.d("ModaLog",
                                "AlbumActivity GetCarVideoList GetTotalFileNumber UNCHANG mCarVideoStart:"
                                        + mCarVideoStart + ",mCarVideoEnd:"
                                        + mCarVideoEnd);
                        mAlbumCarVideoTask = new GetCarVideoList(getActivity(),
                                mCarVideoStart, mCarVideoEnd);
                        mAlbumCarVideoTask
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    mNoRecord.setVisibility(View.GONE);
                    mVideoListView.setVisibility(View.VISIBLE);
                    mCarVideoStart = 1;
                    mVideoList.clear();
                    mVideoAdapter.notifyDataSetChanged();
                    if (mVideoListView.getFooterViewsCount() == 0) {
                        mVideoListView.addFooterView(mVideoFooter, null, false);
                    }

                    mCarVideoEnd = mCarVideoStart + loadData;
                    Log.d("ModaLog",
                            "AlbumActivity GetCarVideoList GetTotalFileNumber CHANG mCarVideoStart:"
                                    + mCarVideoStart + ",mCarVideoEnd:"
                                    + mCarVideoEnd);
                    mAlbumCarVideoTask = new GetCarVideoList(getActivity(),
                            mCarVideoStart, mCarVideoEnd);
                    mAlbumCarVideoTask
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }

        /**
         * Reopens polling after every finish, including when a callback above returned early.
         */
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            canLoadTotalFile = true;
        }

        @Override
        protected void onCancelled(Object o) {
            super.onCancelled(o);
            canLoadTotalFile = true;
        }
    }

    /**
     * Loads thumbnails for the videos loaded when the task was built. The copy keeps the loop's
     * indexes stable while the UI thread changes the shared list. The Video objects are shared,
     * though, so each bitmap set here shows up in the adapter.
     */
    protected class GetCarVideoThumbnailImage extends
            SmartPhoneAsyncTask<Void, Object, Void> {
        private final List<Video> mVideos;

        public GetCarVideoThumbnailImage(Activity context) {
            super(context, mCameraService);
            mVideos = new ArrayList<Video>(mVideoList);
            if (canLoadCarVideoImage == false) {
                cancel(true);
            }
        }

        /**
         * Decodes the bounds first, then halves the size while both halves stay at least 80 wide
         * and 60 high. Example: 640x480 halves to 320x240, 160x120 and 80x60, giving sample size
         * 8. Any exception, from the fetch or the decoding, is logged and gives null.
         */
        private Bitmap getThumnail(String url) {

            byte[] bitmapByte = null;

            try {
                bitmapByte = getByteByUrl(url, getActivity());

                Log.i("ModaLog",
                        "AlbumActivity GetCarVideoThumbnailImage bitmapByte:"
                                + bitmapByte + ", size:" + bitmapByte.length
                                + ",url:" + url);

                BitmapFactory.Options option = new BitmapFactory.Options();
                option.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length,
                        option);
                int width = option.outWidth;
                int height = option.outHeight;
                int scale = 1;
                while (true) {
                    if ((width / 2) < 80 || (height / 2) < 60) {
                        break;
                    }
                    width /= 2;
                    height /= 2;
                    scale *= 2;
                }
                option = new BitmapFactory.Options();
                option.inSampleSize = scale;

                return BitmapFactory.decodeByteArray(bitmapByte, 0,
                        bitmapByte.length, option);

            } catch (Exception e) {
                Log.e("ModaLog", "AlbumActivity GetCarVideoThumbnailImage e:" + e);
                return null;
            }

        }

        @Override
        protected Void doInBackground(Void params) throws Exception {
            // Closed for the whole pass so another thumbnail task built meanwhile cancels itself.
            canLoadCarVideoImage = false;
            int nTimes = 0;
            // At most three passes. Each pass fetches only videos still lacking a bitmap, and the
            // loop ends early after a pass with no failures.
            while (cancelCarVideoThum == false && nTimes < 3) {

                int nFailedCount = 0;
                Log.i("ModaLog",
                        "AlbumActivity GetCarVideoThumbnailImage  tryTime:"
                                + nTimes + ",mCarVideoList.size():"
                                + mVideoList.size());
                for (int nIndex = 0; cancelCarVideoThum == false
                        && nIndex < mVideos.size(); nIndex++) {
                    Video video = null;
                    if (mVideos.get(nIndex).getBitmap() == null) {
                        video = mVideos.get(nIndex);
                        if (video.getThumbnail() == null) {
                            // The thumbnail path replaces the last four characters of the URI with
                            // ".thm", for example "/a/b.mp4" becomes "/a/b.thm".
                            video.setThumbnail(video.getUri().substring(0,
                                    video.getUri().length() - 4) + ".thm");
                        }
                        // A thumbnail path equal to the video URI gets the built-in default image
                        // and is not fetched.
                        if (video.getThumbnail().equals(video.getUri())) {
                            Log.e("ModaLog",
                                    "AlbumActivity GetCarVideoThumbnailImage Error! nIndex:"
                                            + nIndex + ",video:" + video);
                            Bitmap myBitmap = BitmapFactory.decodeResource(
                                    getResources(), R.drawable.video_default);
                            video.setBitmap(myBitmap);
                            video = null;
                        }
                    }
                    if (video != null) {
                        String url = ApiConstant.SP_DOMAIN
                                + video.getThumbnail();
                        Bitmap bitmap = getThumnail(url);
                        if (bitmap != null) {
                            video.setBitmap(bitmap);
                        } else {
                            nFailedCount++;
                        }
                        // Published after each fetched item so the list redraws as each thumbnail
                        // arrives, not only at the end.
                        publishProgress();
                    }
                }
                Log.e("zzz", "get video thumnail the time: " + nTimes
                        + ", failed count : " + nFailedCount);
                nTimes++;
                if (nFailedCount == 0) {
                    break;
                }
            }
            return null;
        }

        @Override
        protected void onFinishHandle() {
            canLoadCarVideoImage = true;
            super.onFinishHandle();
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // publishProgress with no arguments still delivers an empty, non-null array, so every
            // call redraws.
            if (values != null) {
                mVideoAdapter.notifyDataSetChanged();
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected void doOnSuccess(Void result) {
            mVideoAdapter.notifyDataSetChanged();

        }

    }

    /**
     * Converts strings such as "2.5MB" into bytes using powers of 1024; "2.5MB" gives 2621440. KB,
     * MB and GB are tested before the bare B because each of them also contains "B". Null or
     * unparseable text gives 0.
     */
    private float parseSizeInfo(String s) {
        float fileSize = 0.0f;

        Log.d(TAG, "AlbumActivity parseSizeInfo:" + s);

        if (s != null) {
            String s1 = s.toUpperCase();
            Log.d(TAG, "AlbumActivity toUpperCase parseSizeInfo:" + s1);

            if (s1.contains("KB") || s1.contains("MB") || s1.contains("GB")
                    || s1.contains("B")) {

                if (s1.contains("KB")) {
                    String size = s1.replace("KB", "");

                    try {
                        fileSize = 1024 * Float.parseFloat(size);
                    } catch (NumberFormatException e) {

                        Log.e("ModaLog", "AlbumActivity parseSizeInfo e:" + e);
                    }
                } else if (s1.contains("MB")) {
                    String size = s1.replace("MB", "");

                    try {
                        fileSize = 1024 * 1024 * Float.parseFloat(size);
                    } catch (NumberFormatException e) {

                        Log.e("ModaLog", "AlbumActivity parseSizeInfo e:" + e);
                    }
                } else if (s1.contains("GB")) {
                    String size = s1.replace("GB", "");

                    try {
                        fileSize = 1024 * 1024 * 1024 * Float.parseFloat(size);
                    } catch (NumberFormatException e) {

                        Log.e("ModaLog", "AlbumActivity parseSizeInfo e:" + e);
                    }
                } else {
                    String size = s1.replace("B", "");

                    try {
                        fileSize = Float.parseFloat(size);
                    } catch (NumberFormatException e) {

                        Log.e("ModaLog", "AlbumActivity parseSizeInfo e:" + e);
                    }
                }
            } else {
                try {
                    fileSize = Float.parseFloat(s1);
                } catch (NumberFormatException e) {

                    Log.e("ModaLog", "AlbumActivity parseSizeInfo e:" + e);
                }
            }
        }
        Log.d(TAG, "AlbumActivity parseSizeInfo fileSize:" + fileSize);
        return fileSize;
    }

    /**
     * Names the local file after the video's time value when it is non-zero. Otherwise the first
     * 13 characters of the name are read as "MMddHHmm_sSSS" after a fixed year prefix, for example
     * "03141530_5123". Names that are too short or fail to parse use the current time. Returns
     * null only for a null video.
     */
    private String genFileFullPathFromName(Video video) {
        if (video == null) {
            return null;
        }
        long longTime = video.getTime();
        final String fileName;
        if (0 != longTime) {
            fileName = Long.toString(longTime);
        } else {
            Date date = null;
            String name = video.getName();
            if (null != name && name.length() >= 13) {
                String time_str = "2015" + name.substring(0, 13);

                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        "yyyyMMddHHmm_sSSS", Locale.getDefault());
                try {
                    date = dateFormat.parse(time_str);
                } catch (ParseException e) {
                    Log.e(TAG, "setTime Error:" + time_str);
                    e.printStackTrace();
                }
            }

            if (null == date) {
                date = new Date();
            }
            fileName = Long.toString(date.getTime());
        }

        // The download task calls this once to write the file and again afterwards to check that
        // the file exists.
        String fullPath = IMAGEPATH + fileName + ".mp4";
        return fullPath;
    }

    /**
     * Called on the handler's thread with the rate DownloadCallback measured.
     */
    protected void onDownloadFileSpeed(int speed) {
        String strMsg = getString(R.string.saving_video_to_mobile) + "( "
                + speed + " bytes/s)";
        mProgressDialog.setMessage(strMsg);
    }

    /**
     * Requires mounted external storage and more free bytes (available blocks times block size)
     * than the selected total. It then keeps the screen on, starts the download task and shows a
     * progress dialog with a cancel button.
     */
    public void downLoadSelectionFiles(long videoSize, final int videofilecount) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File dirFile = new File(IMAGEPATH);

            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            File path = Environment.getExternalStorageDirectory();
            StatFs statfs = new StatFs(path.getPath());
            long blocSize = statfs.getBlockSize();
            long availaBlock = statfs.getAvailableBlocks();
            maxSize = videoSize;
            if (availaBlock * blocSize > maxSize) {
                getActivity().getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                mDownLoadVideo = new SmartPhoneAsyncTask<Void, String, Void>(
                        getActivity(), mCameraService, false) {

                    @Override
                    protected Void doInBackground(Void params) throws Exception {
                        // Polling stops for the download; success and the cancel button both start
                        // a new timer.
                        if (timer != null) {
                            timer.cancel();
                        }
                        downLoadData = 0;
                        Log.i("ModaLog", "downLoadSelectionFiles videofilecount:"
                                + videofilecount);
                        // If a selected index runs past the loaded rows, another page is fetched
                        // into the shared list first. A null page response ends the whole
                        // download.
                        for (int index = 0; index < videofilecount; index++) {
                            if (index + 1 > mVideoList.size()) {
                                Log.e(TAG, "index+1>mVideoList.size()" + index
                                        + mVideoList.size());
                                int start = mVideoList.size() + 1;
                                int end = mVideoList.size() + loadData + 1;

                                mCarVideoInfo = mCameraService.getCarVideoList(
                                        start, end);

                                if (mCarVideoInfo == null) {
                                    return null;
                                }
                                mRefreshCarVideoList.clear();
                                mCarVideoTotal = mCarVideoInfo.getTotalVideo();
                                if (mCarVideoInfo.getTotalVideo() > 0) {
                                    mRefreshCarVideoList = mCarVideoInfo
                                            .getVideoList();
                                    mVideoList.addAll(mRefreshCarVideoList);
                                }
                            }
                            // The URL and name come from the selection snapshot, not the shared
                            // list.
                            videoUrl = mCarVideoDownLoadList.get(index).getUri();
                            fileName = mCarVideoDownLoadList.get(index)
                                    .getName();
                            Log.d("ModaLog", "downLoadSelectionFiles index:" + index
                                    + ",videofilecount:" + videofilecount
                                    + ",videoUrl:" + videoUrl + ",fileName:"
                                    + fileName + ",mCarVideoDownLoadList.size():"
                                    + mCarVideoDownLoadList.size());
                            // Cancellation is checked once per file, before it starts; a file
                            // already in transfer is stopped by closing the client.
                            if (isCancelled()) {
                                Log.e("ModaLog", "downLoadSelectionFiles isCancelled() " + "!!!");
                                break;
                            }
                            String url = ApiConstant.SP_DOMAIN + videoUrl;

                            // A fresh client for each file, kept in the field so the cancel button
                            // and hidePage can close it.
                            mSmartphoneHttpClient = new SmartphoneHttpClient(
                                    url, getActivity(), true, true, null,
                                    mCameraService.getSessionKey());

                            // Passing the loop index as the completed-file count makes the bar
                            // start each file at its share. Example: the second of 4 files moves
                            // the bar from 25 toward 50 percent.
                            mSmartphoneHttpClient
                                    .setOnDownLoadListener2(new DownloadCallback(
                                            FragmentVideoPlayback.this,
                                            index, videofilecount));

                            try {
                                String fullPath = genFileFullPathFromName(mCarVideoDownLoadList
                                        .get(index));
                                if (fullPath == null) {
                                    return null;
                                }
                                Log.i("ModaLog",
                                        "downLoadSelectionFiles mSmartphoneHttpClient.getFile:"
                                                + fullPath);
                                // Shown by the progress dialog as, for example, "2/4".
                                publishProgress(Integer.toString(index + 1),
                                        Integer.toString(videofilecount));
                                mSmartphoneHttpClient.getFile(fullPath);
                            } catch (ConnectionException e) {
                                e.printStackTrace(System.out);
                            }
                        }
                        return null;
                    }

                    @Override
                    protected boolean handleException(Exception ex) {
                        // A failed download must also drop the keep-screen-on flag.
                        getActivity()
                                .getWindow()
                                .clearFlags(
                                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        return super.handleException(ex);
                    }

                    // Closes the dialog, restarts polling and counts checked videos whose target
                    // file now exists. Each found file is sent to the media scanner, and a toast
                    // reports all, none or some saved.
                    @Override
                    protected void doOnSuccess(Void result) {
                        getActivity()
                                .getWindow()
                                .clearFlags(
                                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        if(handler == null){
                            handler = new Handler();
                        }
                        timer = new Timer();
                        setTimerTask(1);

                        int down_count = 0;
                        int finish_count = 0;
                        for (int index = 0; index < mVideoList.size(); index++) {
                            if (mVideoList.get(index).getVideoChecked()) {
                                down_count++;
                                String path = genFileFullPathFromName(mVideoList.get(index));
                                if (new File(path).exists()) {
                                    finish_count++;
                                    updateGallery(path);
                                    Log.i("ModaLog",
                                            "downLoadSelectionFiles updateGallery CarVideoList index:"
                                                    + index + ",fileName:"
                                                    + fileName);
                                }
                            }
                        }
                        // Example: 3 checked and 2 files found gives the partly saved toast.
                        if (down_count == finish_count) {
                            DrApplication.showToast(R.string.ID_FileSaveOK);
                        } else if (finish_count == 0) {
                            DrApplication.showToast(R.string.ID_FileSaveFail);
                        } else {
                            DrApplication.showToast(R.string.ID_FileSaveSomeOK);
                        }

                    }

                    @Override
                    protected void onProgressUpdate(String... values) {
                        super.onProgressUpdate(values);
                        if (mProgressDialog != null) {
                            // values[0] is the file number and values[1] the batch size.
                            mProgressDialog.setProgressNumberFormat(values[0]
                                    + "/" + values[1]);
                        }
                    }

                };
                mDownLoadVideo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // Built right after the task starts; DownloadCallback and the speed handler write
                // to it through the field.
                mProgressDialog = new DrProgressDialog(getActivity());
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setMax(100);
                mProgressDialog.setButton(getString(R.string.ID_Cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Cancels the task, drops the screen flag and closes the client to
                                // abort the running transfer, then restarts polling.
                                if (mDownLoadVideo != null) {
                                    mDownLoadVideo.cancel(true);
                                }
                                getActivity().getWindow().clearFlags(
                                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                if (mSmartphoneHttpClient != null) {
                                    mSmartphoneHttpClient.closeHttpClient();
                                }
                                timer = new Timer();
                                setTimerTask(1);

                            }
                        });
                // The back key cannot close the dialog, so the cancel button is the only way out.
                mProgressDialog.setCancelable(false);
                mProgressDialog.setMessage(getString(R.string.saving_video_to_mobile));
                mProgressDialog.show();

            } else {
                DrApplication.showToast(R.string.ID_MemoryFull);
            }

        } else {
            DrApplication.showToast(R.string.ID_NoSDCard);
        }
    }

    public void deleteSelectFileDilog(final String fileUri) {
        // The delete runs only after the user confirms.
        mDialog = DialogUtils.buildConfirmDialog(getActivity(),
                R.string.ID_AskDeleteVideo,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteLists(fileUri);
                        dialog.dismiss();
                    }
                });
        mDialog.show();
    }

    public void showSelectAllLayout() {
        mDeSelectAllLinearLayout.setVisibility(View.VISIBLE);
        mSelectAllLinearLayout.setVisibility(View.GONE);
    }

    /**
     * Stops polling and blocks total-count tasks while the camera deletes the files named in the
     * token. Success and failure both create a timer if needed and poll at once, then reopen
     * polling.
     */
    public void deleteLists(final String fileToken) {
        mAlbumDeleteFileTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(
                getActivity(), mCameraService, true) {

            @Override
            protected BaseResponse doInBackground(Void params) throws Exception {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                canLoadTotalFile = false;
                mBaseResponse = mCameraService.remoteControl(
                        Constants.RemoteControlAction.DELETE, fileToken);
                return mBaseResponse;
            }

            @Override
            protected void doOnSuccess(BaseResponse result) {
                Log.d("ModaLog", "mDeleteLinearLayout deleteLists doOnSuccess result:"
                        + result + ",canLoadTotalFile:" + canLoadTotalFile);
                // Only an OK reply removes the checked rows locally; polling restarts either way.
                if (result.getResultStatus().equals("OK")) {
                    // Removing through the iterator lets rows be dropped during the loop without a
                    // ConcurrentModificationException.
                    Iterator<Video> it = mVideoList.iterator();
                    while (it.hasNext()) {
                        Video video = it.next();
                        if (video.getVideoChecked() == true) {
                            it.remove();
                        }
                    }
                    mVideoAdapter.notifyDataSetChanged();
                    mAlbumConfirmLinearLayout.setVisibility(View.GONE);
                }
                if (timer == null) {
                    timer = new Timer();
                }

                setTimerTask(1, 0, 5000);
                canLoadTotalFile = true;
            }

            @Override
            protected boolean handleException(Exception ex) {
                if (timer == null) {
                    timer = new Timer();
                }

                setTimerTask(1, 0, 5000);
                canLoadTotalFile = true;
                Log.d("ModaLog",
                        "mDeleteLinearLayout deleteLists handleException ex:" + ex
                                + ",canLoadTotalFile:" + canLoadTotalFile);
                return super.handleException(ex);

            }

        };
        mAlbumDeleteFileTask
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Broadcasts a media-scan request so gallery apps index the downloaded file.
     */
    public void updateGallery(String file) {

        File f = new File(file);

        if (f.exists()) {
            Uri contentUri = Uri.fromFile(f);
            Intent mediaScanIntent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
            getActivity().sendBroadcast(mediaScanIntent);

        }
    }

    /**
     * Fetches pages until the shared list holds at least the given count, then checks every row.
     * Example with pages of ten: a total of 25 with 10 loaded fetches 11..21 at index 10 and
     * 21..31 at index 20. A null page ends the fetch early.
     */
    private void getAllVideoList(final int totalVideoCounts) {
        mGetAllVideoList = new SmartPhoneAsyncTask<Void, Void, VideoInfo>(
                getActivity(), mCameraService, true) {

            @Override
            protected VideoInfo doInBackground(Void params) throws Exception {
                for (int index = 0; index < totalVideoCounts; index++) {
                    Log.d("ModaLog", "getAllVideoList index:" + index
                            + ",totalVideoCounts:" + totalVideoCounts);

                    Log.d("ModaLog",
                            "getAllVideoList original mVideoList:"
                                    + String.valueOf(mVideoList));

                    if (index + 1 > mVideoList.size()) {
                        int start = mVideoList.size() + 1;
                        int end = mVideoList.size() + loadData + 1;

                        mCarVideoInfo = mCameraService.getCarVideoList(start,
                                end);

                        if (mCarVideoInfo == null) {
                            return null;
                        }
                        mRefreshCarVideoList.clear();
                        mCarVideoTotal = mCarVideoInfo.getTotalVideo();
                        if (mCarVideoInfo.getTotalVideo() > 0) {
                            mRefreshCarVideoList = mCarVideoInfo.getVideoList();
                            mVideoList.addAll(mRefreshCarVideoList);
                        }
                        Log.d("ModaLog", "getAllVideoList index:" + index
                                + ",mVideoList:" + String.valueOf(mVideoList));
                    }
                }

                return mCarVideoInfo;
            }

            @Override
            protected boolean handleException(Exception ex) {
                return super.handleException(ex);
            }

            @Override
            protected void onFinishHandle() {
                super.onFinishHandle();
            }

            @Override
            protected void doOnSuccess(VideoInfo result) {
                Log.d("ModaLog", "getAllVideoList after add mVideoList:"
                        + String.valueOf(mVideoList) + ",mVideoList.size():"
                        + mVideoList.size());

                for (int i = 0; i < mVideoList.size(); i++) {
                    Log.d("ModaLog",
                            "getAllVideoList i:" + i
                                    + ",mVideoList.getVideoChecked():"
                                    + mVideoList.get(i).getVideoChecked());
                    mVideoList.get(i).setVideoChecked(true);
                }
                mVideoAdapter.selectAll();

                // The footer goes once every reported video is loaded.
                if (mVideoAdapter.getCount() == mCarVideoTotal) {
                    mVideoListView.removeFooterView(mVideoFooter);
                }
                mVideoAdapter.notifyDataSetChanged();
            }
        };
        mGetAllVideoList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fetches raw bytes with a new client that carries the camera session key; used by the
     * thumbnail loader.
     */
    public byte[] getByteByUrl(String link, Context context) throws Exception {

        SmartphoneHttpClient mSmartphoneHttpClient = new SmartphoneHttpClient(
                link, context, true, true, null, mCameraService.getSessionKey());
        byte[] reponse = mSmartphoneHttpClient.getByte3();

        return reponse;

    }

    /**
     * The first back press, with no repeat, clears the selection and is consumed while the confirm
     * bar is visible. Otherwise false lets the dialog handle back as usual.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (mAlbumConfirmLinearLayout != null
                    && mAlbumConfirmLinearLayout.getVisibility() == View.VISIBLE) {
                disSelectAll();
                return true;
            }
        }
        return false;
    }
}
