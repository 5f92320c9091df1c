/*
 * Paces and decodes video frames that arrive through a camera view callback. The listener set up
 * by both constructors adds each frame to framePlayList while holding a one-permit
 * BoundedSemaphore. It trims that backlog once five or more I-frames are queued. run, on its own
 * thread, takes the same semaphore and moves one timestamp group at a time into framePlayingList,
 * then decodes that group through CecFFMPEG after releasing it. cancelThread ends the loop.
 */
package com.qihoo.dr.rtsp;

import android.os.Handler;

import com.Jalvotro.smartphone.util.CecFFMPEG;
import com.Jalvotro.smartphone.util.Log;
import com.qihoo.dr.CameraClientCallback;
import com.qihoo.dr.item.ItemCamerView;
import com.qihoo.dr.util.BoundedSemaphore;

import java.util.ArrayList;
import java.util.List;

public class RTSPThreadVideo implements Runnable {
	private static final String TAG = "RTSPThreadVideo";
	
	/**
	 * These pacing timestamps belong to each instance, so every stream is paced on its own.
	 */
	long timeLastPlay = 0;
	/**
	 * Head timestamp of the previous group moved by run; only read to compute an unused
	 * difference.
	 */
	long lastVideoTS = 0;
	/**
	 * Timestamp of the previous received frame, written only by the listener thread.
	 */
	long lastRecvVideoTS = 0;
	
	final int EVENT_PLAY_OVER = 0x100;
	
	ItemCamerView mItemCamerView;
	FrameData frameData;
	/**
	 * Created with one permit, so it acts as the lock around framePlayList shared by the listener
	 * and run.
	 */
	BoundedSemaphore semaphoreFramePlayList; 
	private List<FrameData> framePlayList;
	/**
	 * Touched only by the run thread, so it is read and drained without the semaphore.
	 */
	private List<FrameData> framePlayingList;
	Handler mHandler;
	private CameraClientCallback mCallback;
	boolean bFirstPlay = true;
	private CecFFMPEG ntilCodec;
	/**
	 * With 0 the buffering check in run passes as soon as the queued range is non-negative.
	 */
	private int FIRST_BUFFERING_TIME = 0;
	/**
	 * Carried across loop passes: 100 while first buffering, 33 when the queue is empty, else 0.
	 */
	long time2SleepThisLoop = 0;
	private volatile boolean bCanceled = false;

	public RTSPThreadVideo(ItemCamerView ItemCamerViewTmp, CameraClientCallback _callback) {
		mItemCamerView = ItemCamerViewTmp;
		mCallback = _callback;
		semaphoreFramePlayList = new BoundedSemaphore(1);
		framePlayList = new ArrayList<FrameData>();
		framePlayingList = new ArrayList<FrameData>();
		setupListener();
	}

	/**
	 * Same as the two-argument constructor but keeps a decoder; without it run still drains frames
	 * but decodes none.
	 */
	public RTSPThreadVideo(ItemCamerView ItemCamerViewTmp, CameraClientCallback _callback, CecFFMPEG ntilCodectmp) {
		mItemCamerView = ItemCamerViewTmp;
		mCallback = _callback;
		ntilCodec = ntilCodectmp;
		semaphoreFramePlayList = new BoundedSemaphore(1);
		framePlayList = new ArrayList<FrameData>();
		framePlayingList = new ArrayList<FrameData>();
		setupListener();
	}

	private void setupListener() {
		mItemCamerView.setOnPlayVideoListener(new ItemCamerView.OnPlayVideoListener() {
			
			@Override
			public void onPlayVideo(boolean bIFrame, long newTS, byte[] data,
					int length) {
				// Fills the shared frameData field, so each callback replaces it before queuing.
				frameData = new FrameData();
				frameData.setType(bIFrame ? "I" : "P");
				frameData.setTimeStamp(newTS);
				frameData.setLength(length);
				frameData.setData(data);
				long timeBetweenFrames = (newTS - lastRecvVideoTS) / 90;
				lastRecvVideoTS = newTS;

				try {
					semaphoreFramePlayList.take();
					// Frame is added before trimming, so a new I-frame counts as the newest.
					framePlayList.add(frameData);
					int accIFrames2Keep = 1;
					int accIFrames2Drop = 5;
					int cntlastIFrames = 0;

					// Once too many I-frames are queued, drop everything before the newest one
					int keepIFrameIdx = -1;
					// Walks newest to oldest; the first I-frame found sets keepIFrameIdx and the
					// walk stops at the fifth I-frame.
					for (int idx = framePlayList.size() - 1; idx >= 0; idx--) {
						if (framePlayList.get(idx).getType().equals("I")) {
							cntlastIFrames++;
							if (cntlastIFrames <= accIFrames2Keep) {
								keepIFrameIdx = idx;
							}
							if (cntlastIFrames >= accIFrames2Drop) {
								break;
							}
						}
					}
					if (cntlastIFrames >= accIFrames2Drop) {
						// Removes keepIFrameIdx head frames so the newest I-frame becomes index 0;
						// with I-frames at 0, 10, 20, 30 and 40 it drops 40 frames.
						for (int idx = 0; idx < keepIFrameIdx; idx++) {
							framePlayList.remove(0);
						}
						Log.i("Moda_Video_Log", "onPlayVideo too many frames, drop "+ keepIFrameIdx +" ! play("+framePlayList.size()+
								"), playing("+framePlayingList.size()+")");
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally { 
					try {
						// Released in finally so run can still take the lock after an interrupted
						// take.
						semaphoreFramePlayList.release();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void run() {
		try {
			while (!bCanceled) {
				long time2SleepBeforeDecode = 0;

				try {
					if (time2SleepThisLoop > 0) {
						Thread.sleep(time2SleepThisLoop);
					}
					// Held only while reading and moving from framePlayList; decoding below runs
					// after release so the listener is not blocked.
					semaphoreFramePlayList.take();
					if (framePlayList.size() > 0) {
						try {
							long firstVideoTS = FrameDataUtil.getFirstVideoTS(framePlayList);
							long latestVideoTS = FrameDataUtil.getLatestVideoTS(framePlayList);
							time2SleepThisLoop = 0;
							long bufferTSRange = 0;
							// Either helper returning -1 leaves the range at 0.
							if (latestVideoTS != -1 && firstVideoTS != -1) {
								bufferTSRange = latestVideoTS - firstVideoTS;
							}
							if (bFirstPlay) {
								// Range is divided by 90 and compared with
								// FIRST_BUFFERING_TIME*1000; the continue still runs the finally
								// below, so the lock is released.
								if (bufferTSRange / 90 < FIRST_BUFFERING_TIME * 1000) {
									Log.i("Moda_Video_Log",
											"Playback bFirstPlay, latestVideoTS("
													+ latestVideoTS
													+ ")-firstVideoTS("
													+ firstVideoTS + ") = "
													+ bufferTSRange);
									time2SleepThisLoop = 100;
									continue;
								}
								bFirstPlay = false;
							}

							long timeBetwThisFirstAndLast = firstVideoTS
									- lastVideoTS;
							long timeBetwLastAndCurPlay = System
									.currentTimeMillis() - timeLastPlay;
							// Two groups less than 10 ms apart cause a 10 ms sleep after the lock
							// is released.
							if (timeBetwLastAndCurPlay < 10) {
								time2SleepBeforeDecode = 10;
							}
							timeLastPlay = System.currentTimeMillis();
							lastVideoTS = firstVideoTS;
							// Move all frames sharing the first video timestamp to the playing list
							while (framePlayList.size() > 0) {
								// Moves leading non-video frames and video frames with the first
								// timestamp, stopping at the first video frame with a later one,
								// so one video group goes per pass.
								if (!framePlayList.get(0).isVideo()
										|| framePlayList.get(0).getTimeStamp() == firstVideoTS) {
									framePlayingList.add(framePlayList.get(0));
									framePlayList.remove(0);
								} else {
									Log.i("Moda_Video_Log",
											"Playback framePlayList("
													+ framePlayList.size()
													+ ") to framePlayingList("
													+ framePlayingList.size()
													+ ") ok, firstTS:"
													+ firstVideoTS
													+ ", lastTS:"
													+ framePlayList.get(0)
															.getTimeStamp());
									break;
								}
							}
						} finally {
							semaphoreFramePlayList.release();
						}
					} else {
						try {
							Log.i("Moda_Video_Log", "Playback isEmptyFramePlayList, play("
									+ framePlayList.size() + "), playing("
									+ framePlayingList.size());
							time2SleepThisLoop = 33;
						} finally {
							semaphoreFramePlayList.release();
						}
						continue;
					}
					if (time2SleepBeforeDecode > 0) {
						Thread.sleep(time2SleepBeforeDecode);
					}
					if (framePlayingList.size() > 0) {
						int ret = 0;
						while (framePlayingList.size() > 0) {
							// After cancel, or with no decoder, frames are still removed without
							// decoding, so the list always empties.
							if (ntilCodec != null && !bCanceled) {
								try {
									ret = ntilCodec.CFFMPEGDecoderSurface(framePlayingList.get(0).getData(), (int) framePlayingList.get(0).getLength());
									Log.i("RTSPThreadVideo", "CFFMPEGDecoderSurface return = "+ ret);
								} catch (OutOfMemoryError oom) {
									Log.e("Moda_Video_Log", "Playback playing, OOM!");
									// The frame is dropped after the OOM, since removal below
									// happens anyway.
									System.gc();
								}
							}
							framePlayingList.remove(0);
						}
					}
				} catch (InterruptedException e) {
					// An interrupt only ends this pass; the loop stops only when bCanceled is set.
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void cancelThread() {
		// Volatile, so run sees it on its next loop check or before its next decode.
		bCanceled = true;
	}

}
