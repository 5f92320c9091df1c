/*
 * A ShareItem that starts playback on its player view when setActive is called and stops its
 * FeedSource on deactivate. The FeedSource is fixed at construction and is not part of the parcel.
 */
package com.qihoo.dr.community.pojo;

import android.text.TextUtils;
import android.view.View;

import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.ShareVideoPlayerView;
import com.qihoo.dr.community.share.FeedSource;
import com.qihoo.dr.utils.AppLog;

public class ShareVideoItem extends ShareItem {
    private static final String TAG = ShareVideoItem.class.getSimpleName();

    public ShareVideoItem(FeedSource videoPlayerManager) {
        this.mVideoPlayerManager = videoPlayerManager;
    }

    /**
     * Uses ShareItem.setData, which this class doesn't override, so the full base field set is
     * copied.
     */
    public ShareVideoItem(ShareItem copyData, FeedSource videoPlayerManager) {
        this.mVideoPlayerManager = videoPlayerManager;
        setData(copyData);
    }

    /**
     * Leaves the FeedSource null, which turns setActive and deactivate into no-ops.
     */
    public ShareVideoItem() {
        super();
    }

    public FeedSource getVideoPlayerManager() {
        return mVideoPlayerManager;
    }

    @Override
    public int getVisibilityPercents(View currentView) {
        return super.getVisibilityPercents(currentView);
    }

    @Override
    public void setActive(View newActiveView, int newActiveViewPosition) {
        if (null == newActiveView) {
            return;
        }
        ShareVideoPlayerView videoView = (ShareVideoPlayerView) newActiveView.findViewById(
                AppResources.ViewIds.share_video_player_view);
        if (videoView != null && null != mVideoPlayerManager) {
            // A quick-video item plays even without a video_url; any other item without one stops
            // the current playback instead.
            if (!TextUtils.isEmpty(video_url) || isQuickVideo()) {//视频播放
                videoView.startPlayback(mVideoPlayerManager);
            } else {
                mVideoPlayerManager.stop();
            }
        }
    }

    @Override
    public void deactivate(View currentView, int position) {
        AppLog.info(TAG, "deactivate");
        if (mVideoPlayerManager != null) {
            mVideoPlayerManager.stop();
        }
    }

    private FeedSource mVideoPlayerManager;
}
