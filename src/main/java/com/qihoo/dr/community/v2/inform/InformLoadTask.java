/*
 * Uploads a video through VideoShareTask and hands the outcome to a LoadCallback. run calls load,
 * which first requests an upload and then uploads the file, trying each step up to three times.
 * The callback gets a LoadResult holding the last return code and, when includeData is set, the
 * uploaded video URL.
 */
package com.qihoo.dr.community.v2.inform;

import android.content.Context;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.community.Constants2;
import com.qihoo.dr.community.share.VideoShareTask;

public class InformLoadTask extends ResultRunnable<InformLoadTask.LoadCallback> {
    private final VideoShareTask uploadTask;
    private String videoPath;
    private boolean includeData;

    public InformLoadTask(Context context, LoadCallback callback, String path, boolean includeData) {
        super(callback);
        videoPath = path;
        this.includeData = includeData;
        uploadTask = new VideoShareTask(path, path, null, null, context, AccountManager.getInstance().getSessionKey(), null, null, false, null, false, null, null);
        uploadTask.setBaseUrl(Constants2.serverUrl);
    }

    @Override
    public void run() {
        LoadResult res = load();
        if (result != null) {
            result.onLoaded(res);
        }
    }

    public LoadResult load() {
        int ret = 0;
        // Up to three attempts; a return of 0 or -2 stops the retries, and any other code is tried
        // again.
        for (int i = 0; i < 3; i ++) {
            ret = uploadTask.requestUpload();
            if (ret == 0 || ret == -2) break;
        }
        // A failed request skips the upload step; e.g. three returns of -1 give LoadResult(-1,
        // null).
        if (ret != 0) return new LoadResult(ret, null);
        for (int i = 0; i < 3; i ++) {
            ret = uploadTask.uploadBigVideo();
            if (ret == 0 || ret == -2) break;
        }
        // The URL is read whatever the upload's final code was, so code, not data, tells the
        // caller how the upload ended.
        if (includeData) {
            return new LoadResult(ret, uploadTask.getVideoUrl());
        } else {
            return new LoadResult(ret, null);
        }
    }

    public interface LoadCallback {
        void onLoaded(LoadResult res);
    }

    class LoadResult {
        public int code = -1;
        public String data;

        public LoadResult(int code, String data) {
            this.code = code;
            this.data = data;
        }
    }
}
