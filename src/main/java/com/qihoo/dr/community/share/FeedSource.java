package com.qihoo.dr.community.share;

import com.qihoo.dr.community.pojo.ShareVideoItem;
import com.qihoo.dr.utils.player.VideoView;

/**
 * Plays the videos of a feed: one player view at a time, started as its row becomes active and
 * stopped when another takes over or the list goes away.
 */
public interface FeedSource {
	/** Gives the player view its video without starting it; true when it is a new one. */
	boolean bindVideo(VideoView videoView, String url);

	/** Shows the bound video's first frame. */
	void refresh();

	/**
	 * Starts the item's video in the view. A quick video without a URL first asks for one.
	 * onFailure runs on the main thread when it cannot be played. True when loading began.
	 */
	boolean play(VideoView videoView, ShareVideoItem item, boolean fromStart, Runnable onFailure);

	/** Stops the video that is playing, if any. */
	void stop();

	/** Same as {@link #stop()}, for the screens that leave. */
	void stopPlayback();

	/** The list's scroll state; no new video starts while the list is flung. */
	void setScrollState(int scrollState);

	/** Drops a quick-video URL request still running. */
	void cancelLoad();

	/** Stops and frees the player. */
	void release();
}
