/*
 * Feed video player that remembers one bound view with its URL and one playing view. play stops a
 * different playing view and drops any pending URL lookup. It then starts at once or, for a quick
 * video with no URL, starts when the lookup answers. Static fields carry the view handed to the
 * full-screen player between screens.
 */
package com.qihoo.dr.community.share;

import android.text.TextUtils;
import android.widget.AbsListView;

import com.qihoo.dr.community.ShareVideoPlayerView;
import com.qihoo.dr.community.helper.QuickVideoHelper;
import com.qihoo.dr.community.pojo.ShareVideoItem;
import com.qihoo.dr.utils.player.VideoView;

/**
 * The feed's video player. Also holds the one player view handed over to the full-screen player,
 * with the source it played from, so that the screen it came from can go on with it.
 */
public class FeedSourceImpl implements FeedSource {
	/**
	 * Static, so it is shared by every instance and outlives the screen that set it.
	 */
	private static ShareVideoPlayerView currentVideoView;
	/** The source the handed-over view played from. */
	public static FeedSource currentVideoSource;
	/** Whether the full-screen player was playing when it closed. */
	public static boolean wasPlaying;

	/**
	 * boundView and boundUrl are what the player was last given; playingView is the view started
	 * and not yet stopped.
	 */
	private VideoView boundView;
	private String boundUrl;
	private VideoView playingView;
	private QuickVideoHelper urlRequest;
	private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

	public static ShareVideoPlayerView getCurrentVideoView() {
		return currentVideoView;
	}

	/** Hands the view over; null takes it back. */
	public static void setCurrentVideoView(ShareVideoPlayerView view) {
		currentVideoView = view;
	}

	@Override
	public boolean bindVideo(VideoView videoView, String url) {
		if (videoView == null || TextUtils.isEmpty(url)) {
			return false;
		}
		// Re-binding the same view to the same URL is skipped, so its loaded video is not reset.
		if (videoView == boundView && url.equals(boundUrl)) {
			return false;
		}
		boundView = videoView;
		boundUrl = url;
		videoView.setDataSource(url);
		return true;
	}

	@Override
	public void refresh() {
		if (boundView != null) {
			boundView.seekTo(0);
		}
	}

	@Override
	public boolean play(final VideoView videoView, ShareVideoItem item, final boolean fromStart, final Runnable onFailure) {
		if (videoView == null || item == null
				|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			return false;
		}
		if (playingView != null && playingView != videoView) {
			stop();
		}
		// Drops a lookup from an earlier play call so its answer cannot start a video in a view no
		// longer chosen.
		cancelLoad();
		playingView = videoView;
		if (item.isQuickVideo() && TextUtils.isEmpty(item.video_url)) {
			urlRequest = new QuickVideoHelper(item.id, new QuickVideoHelper.Listener() {
				@Override
				public void onUrlReady(String url) {
					// Cleared first so that a later cancelLoad has nothing left to detach.
					urlRequest = null;
					start(videoView, url, fromStart);
				}

				@Override
				public void onError() {
					urlRequest = null;
					if (onFailure != null) {
						onFailure.run();
					}
				}
			});
			urlRequest.requestUrl(videoView.getContext());
			return true;
		}
		start(videoView, item.video_url, fromStart);
		return true;
	}

	private void start(VideoView videoView, String url, boolean fromStart) {
		// The data source is replaced only when the view or URL changed. Otherwise the already-set
		// video is started as it stands, rewound to 0 only when fromStart is set.
		if (!url.equals(boundUrl) || videoView != boundView) {
			boundView = videoView;
			boundUrl = url;
			videoView.setDataSource(url);
		}
		if (fromStart) {
			videoView.seekTo(0);
		}
		videoView.start();
	}

	@Override
	public void stop() {
		cancelLoad();
		if (playingView != null) {
			playingView.stop();
			playingView = null;
		}
	}

	@Override
	public void stopPlayback() {
		stop();
	}

	@Override
	public void setScrollState(int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public void cancelLoad() {
		if (urlRequest != null) {
			urlRequest.clearListener();
			urlRequest = null;
		}
	}

	@Override
	public void release() {
		stop();
		if (boundView != null) {
			boundView.stopPlayback();
		}
		boundView = null;
		boundUrl = null;
	}
}
