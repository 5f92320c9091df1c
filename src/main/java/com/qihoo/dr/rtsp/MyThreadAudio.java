/*
 * Buffers timestamped audio frames from the camera view and decodes them on its own thread. The
 * listener installed by the constructor appends frames to framePlayList. Once run is started on a
 * thread, it moves the head frames sharing the oldest timestamp into framePlayingList and passes
 * each one to the CecFFMPEG decoder. Both sides take semaphoreFramePlayList before touching
 * framePlayList, while framePlayingList is changed only by run, which loops until cancelThread is
 * called.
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

public class MyThreadAudio implements Runnable {
    Handler mHandler;
    final int EVENT_PLAY_OVER = 0x100;

    ItemCamerView mItemCamerView;
    int frequency;
    MyAudioTrack myAudioTrack;
    private CecFFMPEG ntilCodec;
    private CameraClientCallback mCallback;
    private List<FrameData> framePlayList;
    private List<FrameData> framePlayingList;
    FrameData frameData;
    boolean bFirstPlay = true;
    private int FIRST_BUFFERING_TIME = 0;
    BoundedSemaphore semaphoreFramePlayList;
    long time2SleepThisLoop = 0;
    /**
     * These are static, so the last play time and timestamps are shared by every instance rather
     * than kept per stream.
     */
    static long timeLastPlay = 0;
    static long lastAudioTS = 0;
    static long lastRecvAudioTS = 0;
    private volatile boolean bCanceled = false;

    public MyThreadAudio(ItemCamerView itemCamerView, CameraClientCallback callback, CecFFMPEG ntilCodectmp) {
        mItemCamerView = itemCamerView;
        mCallback = callback;
        frequency = mCallback.getAudioFrequency();
        ntilCodec = ntilCodectmp;
        semaphoreFramePlayList = new BoundedSemaphore(1);
        framePlayList = new ArrayList<FrameData>();
        framePlayingList = new ArrayList<FrameData>();
        setupListener();
    }

    /**
     * Every frame arriving here is recorded as audio, and len is stored as the length later passed
     * to the decoder.
     */
    private void setupListener() {

        mItemCamerView.setOnPlayAudioListener(new ItemCamerView.OnPlayAudioListener() {
            @Override
            public void onPlayAudio(long ts, byte[] data, int len) {
                frameData = new FrameData();
                frameData.setType(FrameData.AUDIO_FRAME);
                frameData.setTimeStamp(ts);
                frameData.setLength(len);
                frameData.setData(data);

                try {
                    // The semaphore is held while adding and trimming so run never sees the list
                    // mid-change, and the finally below gives it back.
                    semaphoreFramePlayList.take();

                    framePlayList.add(frameData);

                    // keep only the newest audio frame once too many have piled up
                    int keepIFrameIdx = -1;
                    int cntlastIFrames = 0;
                    int accIFrames2Keep = 1;
                    int accIFrames2Drop = 5;
                    // Walks back from the newest frame, counting audio frames. keepIFrameIdx ends
                    // on the newest one, since only the first frame counted is within
                    // accIFrames2Keep, and the scan stops at the fifth.
                    for (int frameList_i = framePlayList.size() - 1; frameList_i >= 0; frameList_i--) {
                        if (framePlayList.get(frameList_i).getType() == FrameData.AUDIO_FRAME) {
                            cntlastIFrames++;
                            if (cntlastIFrames <= accIFrames2Keep) {
                                keepIFrameIdx = frameList_i;
                            }
                            if (cntlastIFrames >= accIFrames2Drop) {
                                break;
                            }
                        }
                    }
                    if (cntlastIFrames >= accIFrames2Drop) {
                        // Removes from the head keepIFrameIdx times, leaving the newest audio
                        // frame first. With six audio frames at indexes 0 to 5, five removals
                        // leave only the former index 5. With fewer than five audio frames nothing
                        // is dropped.
                        for (int frameList_i = 0; frameList_i < keepIFrameIdx; frameList_i++) {
                            framePlayList.remove(0);
                        }
                        Log.i("Moda_Audio_Log", "onPlayAudio too many frames, drop " + keepIFrameIdx + " ! play(" + framePlayList.size() + "), playing(" + framePlayingList.size() + ")");
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                } finally {
                    try {
                        semaphoreFramePlayList.release();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onPlayAudio(byte[] audioData) {

            }
        });
    }

    @Override
    public void run() {
        try {
            while (!bCanceled) {
                try {
                    // The pause comes before the lock is taken, so the listener can add frames
                    // meanwhile. It is 10 ms after an empty list or a buffering wait, and 0
                    // otherwise.
                    if (time2SleepThisLoop > 0) {
                        Thread.sleep(time2SleepThisLoop);
                    }
                    semaphoreFramePlayList.take();
                    // The finally releases the lock on every way out, including the continue of
                    // the first-play wait.
                    try {
                        if (framePlayList.size() > 0) {
                            long firstAudioTS = FrameDataUtil.getFirstAudioTS(framePlayList);
                            long latestAudioTS = FrameDataUtil.getLatestAudioTS(framePlayList);
                            time2SleepThisLoop = 0;

                            long bufferTSRange = 0;
                            if (latestAudioTS != -1 && firstAudioTS != -1) {
                                bufferTSRange = latestAudioTS - firstAudioTS;
                            }

                            if (bFirstPlay) {
                                // The range is divided by 90 and compared with
                                // FIRST_BUFFERING_TIME * 1000, so a range of 9000 gives 100. With
                                // FIRST_BUFFERING_TIME at 0, the wait is taken only for a negative
                                // quotient, that is, when the latest timestamp is at least 90
                                // below the first.
                                if (bufferTSRange / 90 < FIRST_BUFFERING_TIME * 1000) {
                                    Log.i("Moda_Audio_Log", "Playback bFirstPlay, latestAudioTS(" + latestAudioTS + ")-firstAudioTS(" + firstAudioTS + ") = " + bufferTSRange);
                                    time2SleepThisLoop = 10;
                                    continue;
                                } else {
                                    bFirstPlay = false;
                                }
                            }
                            long diffTS = firstAudioTS - lastAudioTS;
                            long timeDiff = System.currentTimeMillis() - timeLastPlay;
                            long diffMs = diffTS / 90;

                            timeLastPlay = System.currentTimeMillis();
                            lastAudioTS = firstAudioTS;
                            // move all frames sharing the first timestamp to the playing list
                            while (framePlayList.size() > 0) {
                                // The move stops at the first audio frame with another timestamp.
                                // Non-audio frames at the head are moved as well, so one pass
                                // takes everything before the next timestamp.
                                if (framePlayList.get(0).isAudio() && framePlayList.get(0).getTimeStamp() != firstAudioTS) {
                                    Log.i("Moda_Audio_Log", "Playback Audio framePlayList(" + framePlayList.size() + ") to framePlayingList(" + framePlayingList.size() + ") ok, firstTS:" + firstAudioTS + ", lastTS:" + framePlayList.get(0).getTimeStamp());
                                    break;
                                }

                                framePlayingList.add(framePlayList.get(0));
                                framePlayList.remove(0);

                            }
                        } else {
                            time2SleepThisLoop = 10;
                        }

                    } finally {
                        semaphoreFramePlayList.release();
                    }


                    // Decoding runs after the lock is released, so the listener can keep appending
                    // while AACDecode works.
                    if (framePlayingList.size() > 0) {
                        while (framePlayingList.size() > 0) {
                            Log.i("Moda_Audio_Log", "onFFMPEGAudio Playback playing, framePlayingList(" + framePlayingList.size() + ") ntilCodec:" + ntilCodec + " bCanceled:" + bCanceled);
                            // After cancelThread, the remaining frames are still removed but no
                            // longer decoded.
                            if (ntilCodec != null && !bCanceled) {
                                try {
                                    ntilCodec.AACDecode(framePlayingList.get(0).getData(), (int) framePlayingList.get(0).getLength());
                                } catch (OutOfMemoryError ex) {
                                    Log.e("Moda_Audio_Log", "Playback playing, OOM!");
                                    System.gc();
                                }
                            }


                            framePlayingList.remove(0);
                        }
                    }

                } catch (InterruptedException e) {
                    // An InterruptedException ends only this pass; the loop goes on until
                    // bCanceled is set.
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is volatile and is read at the top of each pass and before each decode, so the
     * thread stops after its current pass.
     */
    public void cancelThread() {
        bCanceled = true;
    }

    public void releaseAudioTrack() {
        myAudioTrack.release();
    }

}
