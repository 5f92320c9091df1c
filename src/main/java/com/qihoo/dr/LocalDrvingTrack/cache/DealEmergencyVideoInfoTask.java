/*
 * Places one emergency video on a track and loads its thumbnail. locateVideo maps the video's time
 * to a path point, snapToRoad moves that coordinate onto a road, and loadThumbnail fetches the
 * thumbnail asynchronously. The worker is paused while the bitmap loads and resumed by either
 * callback, but only a successful load posts the info to the listener on the main thread. The
 * emergencyInfo field carries the located info from execute to the bitmap callback.
 */
package com.qihoo.dr.LocalDrvingTrack.cache;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qihoo.dr.DualNetwork.IBaseNetServiceBinder;
import com.qihoo.dr.DualNetwork.IBitmapNetCallback;
import com.qihoo.dr.LocalDrvingTrack.EmergencyVideoPipeline.VideoInfoListener;
import com.qihoo.dr.pipeline.AbsTask;
import com.qihoo.dr.pipeline.PipelineManager;
import com.qihoo.dr.pojo.LDTDLine;
import com.qihoo.dr.pojo.LDTEmergencyVideoInfo;
import com.qihoo.dr.pojo.LDTItem;
import com.qihoo.dr.pojo.Video;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.MapUtils;

import java.util.List;

public class DealEmergencyVideoInfoTask extends AbsTask {

    private final String tag = "DealEmergencyVideoInfoTask";
    /**
     * A main-looper Handler, so VideoInfoListener.onVideoInfo always runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());//默认主线程回调
    private LDTItem track;
    private IBaseNetServiceBinder network;
    private VideoInfoListener callback;
    private LDTEmergencyVideoInfo emergencyInfo;

    public DealEmergencyVideoInfoTask(LDTItem track, IBaseNetServiceBinder network, VideoInfoListener callback) {
        this.track = track;
        this.network = network;
        this.callback = callback;
    }

    @Override
    public void execute(Object in, PipelineManager pipelineManager) {
        if (in == null || !(in instanceof Video) || pipelineManager == null || track == null || network == null) {
            return;
        }

        try {
            Video video = (Video) in;

            // Null means the video falls before the track, lies beyond its last point, or has no
            // valid point near it; the video is then dropped with no callback.
            emergencyInfo = locateVideo(video);
            if (emergencyInfo == null) {
                return;
            }

            snapToRoad(emergencyInfo);
            // With an empty thumbnail URL nothing is posted and the worker is not paused.
            loadThumbnail(video);

        } catch (Throwable th) {
            AppLog.warnWithTrace(tag, "onProcess", th);
        }
    }

    private LDTEmergencyVideoInfo locateVideo(Video video) {
        if (track.path != null && track.path.size() > 0) {
            LDTEmergencyVideoInfo ret = null;
            int index = -1;
            try {
                long offset = video.getTimeSecond() - track.startTime;
                if (offset < 0) {
                    return null;
                }

                // Each path entry covers one getInterval() step; e.g. startTime 1000, a video at
                // 1065 and an interval of 10 give offset 65 and index 6.
                index = (int) (offset / track.getInterval());
                if (index < 0 || index >= track.path.size()) {
                    return null;
                }

                ret = new LDTEmergencyVideoInfo();
                ret.video = video;
                LDTDLine pt = track.path.get(index);
                // When the computed point is missing or invalid, search outward from index with a
                // growing stepLen, trying index-stepLen before index+stepLen; e.g. at index 5,
                // with point 4 invalid and point 6 valid, the search settles on 6.
                if (pt == null || pt.isInvalid()) {
                    boolean dealStop = false;
                    int validPtIndex = -1;
                    int stepLen = 1;
                    while (stepLen < track.path.size()) {
                        int lowerIndex = index - stepLen;
                        // pt is reassigned inside these conditions, so after the loop it holds the
                        // last point examined, which the check after the loop tests again.
                        if (lowerIndex < 0 || (lowerIndex >= 0 && ((pt = track.path.get(lowerIndex)) == null || pt.isInvalid()))) {
                            int upperIndex = index + stepLen;
                            if (upperIndex >= track.path.size() || ((pt = track.path.get(upperIndex)) == null || pt.isInvalid())) {
                                // Keep widening while at least one side is still inside the path;
                                // once both sides are out of range, the search gives up.
                                if (lowerIndex >= 0 || upperIndex < track.path.size()) {
                                    stepLen++;
                                } else {
                                    break;
                                }
                            } else {
                                validPtIndex = upperIndex;
                                dealStop = true;
                                break;
                            }
                        } else {
                            validPtIndex = lowerIndex;
                            dealStop = true;
                            break;
                        }
                    }

                    if (dealStop == false || pt == null || pt.isInvalid()) {
                        return null;
                    }

                    ret.lat = pt.a;
                    ret.lng = pt.o;
                    // Record the index of the neighbour actually used, not the computed one.
                    ret.index = validPtIndex;
                } else {
                    ret.lat = pt.a;
                    ret.lng = pt.o;
                    ret.index = index;
                }

            } catch (Throwable th) {
                AppLog.error(tag, "locate");
            }

            return ret;
        }

        return null;
    }

    private void snapToRoad(LDTEmergencyVideoInfo info) {
        if (info == null) {
            return;
        }

        // Sends the single coordinate as "lat,lng" with "false" as the second argument and keeps
        // only the first returned point; if nothing comes back, the unsnapped coordinate stays.
        List<LDTDLine> results = MapUtils.getSnapToRoads(new String(info.lat + "," + info.lng), "false");
        if (results != null && results.size() > 0) {
            LDTDLine line = results.get(0);
            if (line != null) {
                info.lat = line.a;
                info.lng = line.o;
            }
        }
    }

    private void loadThumbnail(Video video) {
        String url = video.getThumbnail();
        AppLog.warn(tag, "loadThumbnail url = " + url);
        if (!TextUtils.isEmpty(url)) {
            try {
                // The callbacks read the emergencyInfo field, so it must still hold this video's
                // info when the bitmap arrives.
                network.loadBitmapFromNet(url, null, new IBitmapNetCallback.Stub() {

                    @Override
                    public void onSuccess(Bitmap bitmap, String filePath) throws RemoteException {
                        AppLog.warn(tag, "loadBitmapFromNet onSuccess bitmap = " + bitmap);
                        emergencyInfo.bitmap = bitmap;
                        //成功绘制UI
                        postResult();
                        //继续下一task
                        resumeWorker();
                    }

                    // onFail posts nothing, so a video whose thumbnail fails to load never reaches
                    // the listener.
                    @Override
                    public void onFail(int what, String msg) throws RemoteException {
                        //暂停了线程，必须要恢复
                        resumeWorker();
                    }
                });

                //异步的加载，出现在子线程，当前的子线程的工作就需要暂停，直到获取到Bitmap数据，视为这次的任务完成
                pauseWorker();
            } catch (Throwable th) {
                AppLog.warnWithTrace(tag, "loadThumbnail", th);
            }
        }
    }

    /**
     * Posts to the main looper. emergencyInfo is captured when the runnable is posted, not when
     * it runs.
     */
    private void postResult() {
        final LDTEmergencyVideoInfo info = emergencyInfo;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onVideoInfo(info);
                }
            }
        });
    }
}
