package com.qihoo.dr.connector;

import com.qihoo.dr.pojo.ErrorResponse;
import com.qihoo.dr.pojo.VideoInfo;

import java.io.OutputStream;

/**
 * The connector type the camera session holds (BanmaClient.createConnectorByModel).
 */
public interface IConnector extends CameraConnector {

    /** The first page of the camera's loop videos from startId (ActivityVideo's camera probe). */
    default VideoInfo getVideoInfo(String startId, int startIndex, int count) {
        return getLoopVideoList(startId, startIndex, count);
    }

    /** Reads a camera file into out; the listener may be null. */
    default ErrorResponse getFile(String path, OutputStream out, ProgressListener listener) {
        return downloadFile(path, out, listener);
    }
}
