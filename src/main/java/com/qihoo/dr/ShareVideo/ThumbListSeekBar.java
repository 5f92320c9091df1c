/*
 * Drives a horizontal strip of video thumbnails that the user scrolls to pick a clip window of at
 * most maxSeconds. The window is shown with start, end and length labels and a progress bar sized
 * to it. The constructor looks up views in the activity's current layout, so that layout must be
 * set first. loadThumbs then either reuses saved thumbnail files or starts the thumbnailer, whose
 * frame count sizes the list and totalWidth. Scroll callbacks turn the first visible item's pixel
 * offset into startTime, as a share of the video duration, clamp endTime to the duration and
 * report both to the ThumbListListener.
 */
package com.qihoo.dr.ShareVideo;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvoria.videoeditor.thumbnailer.GPVideoFileThumbnailer;
import com.qihoo.drive.R;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.fresco.FrescoUtils;
import com.qihoo.dr.utils.fresco.ThumbDraweeView;
import com.qihoo.dr.utils.player.c.PlayerListeners;
import com.qihoo.dr.utils.pojo.LocalVideo;
import com.qihoo.dr.utils.view.VideoTrimProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThumbListSeekBar {
    /**
     * Callbacks fire on scroll events of the thumbnail list, and the times they pass are
     * milliseconds from the video start, taken from startTime and endTime.
     */
    public interface ThumbListListener {
        void onScrollStarted();

        void onScrolled(int startTime, int endTime);

        void onScrollStopped(int startTime, int endTime);
    }

    /**
     * A non-zero duration in milliseconds overrides what LocalVideo reports for the file; with
     * zero, the LocalVideo's own value is kept.
     */
    public ThumbListSeekBar(Activity activity, String videoPath, long duration, int maxSeconds) {
        this.maxSeconds = maxSeconds;
        this.activity = activity;
        this.videoPath = videoPath;
        mLocalVideo = new LocalVideo(new File(videoPath));
        if (0 != duration) {
            mLocalVideo.setDuration(duration);
        }
        // The extra pixel matches the 1 px right offset each item gets in initViews, so pos *
        // thumbWidth steps over one item plus its gap.
        thumbWidth = activity.getResources().getDimensionPixelSize(R.dimen.thumb_list_seek_bar_item_width) + 1;
        initViews();
    }

    /**
     * Drops the reference after cancelling, so a second call does nothing.
     */
    public void releaseThumbnailer() {
        if (null != thumbnailer) {
            thumbnailer.cancel();
            thumbnailer.release();
            thumbnailer = null;
        }
    }

    private View findViewById(int id) {
        return activity.findViewById(id);
    }

    /**
     * The listeners consume every touch, so neither the list nor the bar scrolls, and they replace
     * the forwarding listener set in initViews.
     */
    public void disableTouch() {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        progressBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.thumb_list);
        startTimeView = (TextView) findViewById(R.id.time_start);
        endTimeView = (TextView) findViewById(R.id.time_end);
        durationView = (TextView) findViewById(R.id.duration);
        progressBar = (VideoTrimProgressBar) findViewById(R.id.playProgress);
        progressBar.findProgressView();
        // Touches on the progress bar are handed to the list, so dragging on the bar scrolls the
        // strip under it.
        progressBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                recyclerView.dispatchTouchEvent(event);
                return true;
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, 1, 0);
            }
        });
        // The adapter is attached before updateDuration; updateDuration needs the label views
        // bound above and sets the progress max.
        adapter = new ThumbListAdapter();
        recyclerView.setAdapter(adapter);
        updateDuration();
        initPadding();
        resetProgress();
    }

    public void setListener(ThumbListListener listener) {
        this.listener = listener;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    /**
     * Takes a playback position in ms and shows it relative to the window start, clamped at 0. For
     * example, startTime 5000 and position 7200 set 2200 on a bar whose max is endTime -
     * startTime.
     */
    public void updateProgress(int progressTime) {
        int delta = progressTime - startTime;
        if (delta < 0) {
            delta = 0;
        }
        progressBar.setProgress(delta);
    }

    public void resetProgress() {
        progressBar.setProgress(0);
    }

    private void initPadding() {
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        progressWidth = activity.getResources().getDimensionPixelSize(R.dimen.thumb_list_seek_bar_progress_width);
        // Equal side padding centres the progress area on screen, and at scroll 0 it puts the
        // first thumb at that area's left edge. A 1080 px screen with a 600 px progress width
        // gives 240 px on each side.
        padding = (screenWidth - progressWidth) / 2;
        recyclerView.setPadding(padding, recyclerView.getPaddingTop(), padding, recyclerView.getPaddingBottom());
    }

    /**
     * For a clip shorter than maxSeconds, for example 10000 ms with maxSeconds 16, the length
     * label shows 10 and thumbIntervalMs becomes 2500; otherwise the label shows maxSeconds.
     * updateTimeLabels then rewrites the end label from endTime in both cases.
     */
    private void updateDuration() {
        long dur = mLocalVideo.getDuration();
        AppLog.warn(TAG, "initDuration mLocalVideo.getDuration() = " + dur);
        if (dur / 1000 < maxSeconds) {
            thumbIntervalMs = (int) (dur / 4);
            durationView.setText(activity.getString(R.string.thumb_list_duration, mLocalVideo.getDuration() / 1000L));
            endTimeView.setText(mLocalVideo.getDurationText());
        } else {
            durationView.setText(activity.getString(R.string.thumb_list_duration, maxSeconds));
        }
        calcEndTime();
        updateTimeLabels();
        progressBar.setMax(endTime - startTime);
    }

    /**
     * Non-positive durations are ignored, which leaves the previous duration and window in place.
     */
    public void setDuration(long duration) {
        if (duration > 0) {
            mLocalVideo.setDuration(duration);
            updateDuration();
        }
    }

    /**
     * The start must be derived first, because the end is computed from it.
     */
    private void refreshLayout() {
        calcStartTime();
        calcEndTime();
        updateTimeLabels();
        progressBar.setMax(endTime - startTime);
    }


    /**
     * Returns how many pixels the strip is scrolled past its resting position, or 0 when the first
     * child has no ThumbEntity tag. At rest the first item sits at left = padding, which gives 0.
     * With thumbWidth 61, padding 100 and item 2 at left 30, the result is 2 * 61 - 30 + 100 =
     * 192.
     */
    private int computeScrollOffset() {
        int scrollOffset = 0;
        // this take the first child view which is currently visible
        View c = recyclerView.getChildAt(0);
        if (c.getTag() instanceof ThumbEntity) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(c);
            // it's position in the adapter help us determine how much to offset the position
            int pos = holder.getAdapterPosition();

            // this is how much the view is offset
            int offset = c.getLeft();

            scrollOffset = pos * thumbWidth - offset + padding;
        }
        return scrollOffset;
    }

    /**
     * Maps the scroll offset to the same share of the duration: 192 px of a 610 px strip on a
     * 40000 ms video gives 12590 ms. While totalWidth is 0 (only generateThumbs sets it),
     * startTime keeps its old value.
     */
    private void calcStartTime() {
        if (totalWidth <= 0) {
            return;
        }
        startTime = (int) (computeScrollOffset() / ((float) totalWidth) * mLocalVideo.getDuration());
        AppLog.warn(TAG, "calcStartTime mStartTime" + startTime);
    }

    /**
     * The window spans maxSeconds from startTime but stops at the video end. Start 12590 with
     * maxSeconds 16 gives 28590, or 20000 on a 20000 ms video.
     */
    private void calcEndTime() {
        endTime = startTime + maxSeconds * 1000;
        if (endTime > mLocalVideo.getDuration()) {
            endTime = (int) mLocalVideo.getDuration();
        }
    }

    private void updateTimeLabels() {
        startTimeView.setText(LocalVideo.formatDuration(startTime));
        endTimeView.setText(LocalVideo.formatDuration(endTime));
    }

    /**
     * Fills four slots from the saved thumbnail folder, one file per slot, in the order listFiles
     * returns, which is not sorted. Slots without a file keep the default colour, and totalWidth
     * is not set on this path.
     */
    private void loadExistingThumbs() {
        initThumbList(4);
        final File thumbDir = new File(VideoUtils.getThumbListPath(videoPath));
        if (thumbDir.exists()) {
            File[] thumbFiles = thumbDir.listFiles();
            if (thumbFiles != null && thumbFiles.length > 0) {
                for (int i = 0; i < thumbList.size(); ++i) {
                    if (i < thumbFiles.length) {
                        thumbList.get(i).thumbFile = thumbFiles[i].getAbsolutePath();
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void loadThumbs() {
        if (VideoUtils.isQtVideo(videoPath) && VideoUtils.hasThumbList(videoPath)) {//已经生成过的视频不去生成了。
            loadExistingThumbs();
        } else {
            generateThumbs();
        }
    }

    /**
     * Replaces the whole list with count empty slots. With four or fewer slots the strip is made
     * untouchable.
     */
    private void initThumbList(final int count) {
        thumbList = new ArrayList<>();
        for (int i = 0; i < count; ++i) {
            thumbList.add(new ThumbEntity());
        }
        if (thumbList.size() <= 4) {
            disableTouch();
        }
        adapter.notifyDataSetChanged();

        // The scroll listener is attached 500 ms later, so scrolls before then do not move the
        // window. setOnScrollListener holds a single listener, so each call replaces the previous
        // one.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        // Any non-idle state, whether dragging or settling, reports
                        // onScrollStarted, so it can fire more than once per gesture.
                        AppLog.warn(TAG, "onScrollStateChanged newState = " + newState);
                        // Recompute the window once scrolling settles.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            refreshLayout();
                            if (listener != null) {
                                listener.onScrollStopped(startTime, endTime);
                            }
                        } else {
                            if (listener != null) {
                                listener.onScrollStarted();
                            }
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // Each scroll step recomputes the window and reports it while the strip
                        // moves.
                        AppLog.warn(TAG, "onScrolled dx = " + dx + " dy = " + dy);
                        refreshLayout();
                        if (listener != null) {
                            listener.onScrolled(startTime, endTime);
                        }
                    }
                });
            }
        }, 500);
    }

    /**
     * Requests max(4, duration / 4000) frames of 100 x 100 px from 0 to the duration in ms, held
     * in count as the end time. A 40000 ms video gives 10 frames and a 10000 ms one gives 4.
     */
    private void generateThumbs() {

        int count = maxSeconds;
        if (null != mLocalVideo) {
            count = (int) mLocalVideo.getDuration();
        }
        thumbnailer = VideoUtils.startThumbnailer(activity, videoPath, null, new PlayerListeners.ProgressListener() {
            @Override
            public void onStateChanged(int state) {
                // Once a list exists, later counts are ignored. The count fixes totalWidth: for
                // example, 10 frames of 61 px give 610 px.
                if (null != thumbList && thumbList.size() > 0) {//已经生成过了
                    return;
                }
                totalWidth = thumbWidth * state;
                initThumbList(state);
            }

            @Override
            public void onProgress(final int ret, final int errorno, final long index, final long timeStamp) {
                AppLog.warn(TAG, "onCtrlMp4EditInfo l = " + index + " l1 = " + timeStamp + " mVideoThumbList = " + thumbList);
                // Frames reported before the list exists, or outside its range, are dropped.
                if (index < 0 || null == thumbList || index >= thumbList.size()) {
                    return;
                }
                try {
                    ThumbEntity entity = thumbList.get((int) index);
                    // The thumbnailer passes the frame index as both index and timeStamp, so this
                    // name matches the file it saved; index 3 maps to 3.jpg in the video's
                    // thumbnail folder.
                    entity.thumbFile = VideoUtils.buildThumbFileName(VideoUtils.getThumbListPath(videoPath), timeStamp);

                    // Every saved frame rebinds all visible items.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                } catch (Throwable t) {
                    AppLog.warnWithTrace(TAG, "onCtrlMp4EditInfo ", t);
                }
            }
        }, 0, count, 4000, 100, 100, 4);
        if (null == thumbnailer) {
            return;
        }
    }

    private static final String TAG = "ThumbListSeekBar";

    public final int fixedStep = 1;
    /**
     * Longest window in seconds; the constructor overwrites this default.
     */
    public int maxSeconds = 16;
    private GPVideoFileThumbnailer thumbnailer;
    private RecyclerView recyclerView;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView durationView;
    private VideoTrimProgressBar progressBar;
    private ThumbListAdapter adapter;
    /**
     * Window bounds in ms from the video start; each update sets the progress bar max to their
     * difference.
     */
    private int startTime;
    private int endTime;
    private ThumbListListener listener;

    private int progressWidth;
    private int screenWidth;
    /**
     * Pixel width of the whole strip, thumbWidth times the frame count; it stays 0 until
     * generateThumbs receives a count.
     */
    private int totalWidth;

    private Activity activity;
    private int padding;
    private int thumbWidth;
    /**
     * Null until initThumbList runs; the adapter reports zero items until then.
     */
    private List<ThumbEntity> thumbList;

    private String videoPath;
    private int thumbIntervalMs = 4 * 1000;

    private LocalVideo mLocalVideo;//用来获取视频的时长。


    private class ThumbListAdapter extends RecyclerView.Adapter {

        class ThumbViewHolder extends RecyclerView.ViewHolder {

            ThumbDraweeView thumbView;

            public ThumbViewHolder(View itemView) {
                super(itemView);
                thumbView = (ThumbDraweeView) itemView.findViewById(R.id.video_thumb);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbViewHolder thumbHolder = (ThumbViewHolder) holder;
            bindHolder(thumbHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * 创建ViewHolder
         */
        public ThumbViewHolder createHolder(ViewGroup parent, int viewType) {
            return new ThumbViewHolder(LayoutInflater.from(activity).inflate(R.layout.thumb_list_item, parent, false));
        }

        /**
         * 绑定View
         */
        public void bindHolder(ThumbViewHolder holder, int position) {
            // computeScrollOffset looks for this ThumbEntity tag on the first visible child.
            ThumbEntity dataEntity = thumbList.get(position);
            holder.thumbView.setTag(dataEntity);
            AppLog.warn(TAG, "onBindViewHolder dataEntity.thumbFile = " + dataEntity.thumbFile);
            // A slot with no file yet shows a plain default colour until its frame is assigned.
            if (TextUtils.isEmpty(dataEntity.thumbFile)) {
                holder.thumbView.setImageResource(R.color.vid_thumb_default_color);
            } else {
                holder.thumbView.setImageURI(FrescoUtils.toFileUri(dataEntity.thumbFile));
            }
        }

        @Override
        public int getItemCount() {
            if (thumbList == null) {
                return 0;
            }
            return thumbList.size();
        }
    }

    /**
     * thumbFile stays null until a generated frame or an existing file is assigned to the slot.
     */
    class ThumbEntity {
        public String thumbFile;
    }

}
