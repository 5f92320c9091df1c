/*
 * Measures and clears the app's cache on one background thread, then reports back on the main
 * thread. A caller sets a callback, runs startCalcSize and later clearCache, and may call cancel
 * at any point. Both tasks walk the same directory list from getCacheDirs, plus the update APK
 * file and the media file cache, and check the shared volatile cancelled flag as they go. Results
 * are posted through a main-looper Handler, which updates the state and calls the callback, so
 * hasCache sees CALC_SIZE_FINISH only after that message has been handled.
 */
package com.qihoo.drive;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qihoo.dr.update.UpdateUtil;
import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.utils.FileUtil;
import com.qihoo.dr.utils.fresco.FrescoConfig;
import com.qihoo.dr.utils.ImageUtil;
import com.qihoo.dr.utils.player.codec.MediaFileCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CacheCleaner {
    public enum CacheState{
        NONE,
        INIT,
        CALC_SIZE_ING,
        CALC_SIZE_FINISH,
        CALC_SIZE_STOPPED,
        CLEAR_CACHE_ING,
        CLEAR_CACHE_FINISH,
        CLEAR_CACHE_STOPPED
    }

    /**
     * onCalcFinished and onClearFinished run on the main thread through the handler, while
     * onCalcStopped runs on whatever thread calls cancel.
     */
    public interface CacheCallback{
        public void onCalcStopped();
        public void onCalcFinished(long totalSize);
        public void onClearFinished();

    }

    /**
     * clearAllFiles passes keepRoot to deleteDir, where it becomes the notifyGallery flag that
     * decides whether deleted paths are reported.
     */
    public class CacheDir{
        public String path;
        public boolean keepRoot;
        public CacheDir(String v,boolean r){
            this.path = v;
            this.keepRoot = r;
        }
    }

    private Context   context;

    /**
     * Written by the worker thread in calcAllSize and read on the main thread by the handler and
     * hasCache.
     */
    private long cachedSize;
    /**
     * Volatile so a cancel from the main thread is seen by the running worker task at its next
     * check.
     */
    private volatile boolean cancelled = false;
    private CacheCallback callback;
    private CacheState state = CacheState.NONE;

    // 2: size calculated, 4: clearing finished, 5: a cached path was deleted
    private Handler   handler = new Handler(Looper.getMainLooper()) {
        // Moves results onto the main thread. Case 5 uses the context stored by clearCache, so it
        // assumes clearCache has been called first.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:{
                    setState(CacheState.CLEAR_CACHE_FINISH);
                    if(callback != null) {
                        callback.onClearFinished();
                    }
                    break;
                }
                case 5: {
                    String path = (String)msg.obj;
                    ImageUtil.updateGallery(context,path);
                    break;
                }
                case 2: {
                    setState(CacheState.CALC_SIZE_FINISH);
                    if(callback != null) {
                        callback.onCalcFinished(cachedSize);
                    }
                    break;
                }
            }
        }
    };
    /**
     * A single thread runs the size and clear tasks one at a time, in the order they were
     * submitted.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public CacheCleaner(){
        setState(CacheState.INIT);
    }

    public void setCallback(CacheCallback cb){
        callback = cb;
    }
    public void setState(CacheState state){
        this.state = state;
    }
    public void startCalcSize(){
        // A second call while a size task is running is ignored.
        if(state == CacheState.CALC_SIZE_ING) return;

        setState(CacheState.CALC_SIZE_ING);
        // Clears any earlier cancel so that it does not stop this new run.
        cancelled = false;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                cachedSize = 0;

                calcAllSize();

                // A cancelled run posts nothing, so the state stays CALC_SIZE_STOPPED and no
                // finish callback fires.
                if (!cancelled) {
                    cancelled = false;
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    private void stopCalcSize(){
        setState(CacheState.CALC_SIZE_STOPPED);
        cancelled = true;
        if(callback != null){
            callback.onCalcStopped();
            // Dropping the callback means no later finish message can reach the listener that was
            // stopped.
            callback = null;
        }
    }

    public void clearCache(Context cxt) {
        // Stored for the handler's gallery updates (message 5) while the clear task runs.
        this.context = cxt;

        setState(CacheState.CLEAR_CACHE_ING);
        cancelled = false;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                clearAllFiles();
                notifyClearFinished();
            }
        });
    }

    public boolean hasCache(){
        // Returns true only after a finished measurement that found a nonzero size. Before the
        // first run, during a clear and after a stop, it returns false.
        if(state != CacheState.CALC_SIZE_FINISH){
            return false;
        }else{
            return cachedSize != 0;
        }
    }

    public void cancel(){
        // Only the two running states react. In any other state the call does nothing.
        if(state == CacheState.CALC_SIZE_ING){
            stopCalcSize();
        }else if(state == CacheState.CLEAR_CACHE_ING){
            setState(CacheState.CLEAR_CACHE_STOPPED);
            cancelled = true;
            callback = null;
        }
    }

    private void calcAllSize(){

        // The total is the sum of all listed directories plus the APK file and the media cache.
        // For example, 3 MB of directories, a 2 MB APK and 1 MB of media give 6 MB.
        List<CacheDir> list = getCacheDirs();
        if(list != null){
            for(CacheDir  dir :list){
                if(cancelled){
                    return;
                }
                cachedSize += getDirSize(dir.path);
            }
        }


        // If cancelled inside the last directory, the APK and media cache are neither measured nor
        // included.
        if(cancelled){
            return;
        }
        cachedSize += FileUtil.getFileSize(UpdateUtil.getApkPath());

        cachedSize += MediaFileCache.getInstance().size();
    }

    private void clearAllFiles() {

        List<CacheDir> list = getCacheDirs();
        if(list != null){
            for(CacheDir  dir :list){
                if(cancelled){
                    return;
                }
                // Deleting follows the list order, so a cancel leaves the later directories
                // untouched.
                deleteDir(dir.path,dir.keepRoot);
            }
        }

        if(cancelled){
            return;
        }
        FileUtil.deleteFile(UpdateUtil.getApkPath());
        // Reached only without a cancel, which means the APK and media cache are removed last.
        MediaFileCache.getInstance().delete();
    }

    private List<CacheDir> getCacheDirs() {
        // Builds a new list of eleven entries on each call, so the size and clear tasks always
        // cover the same set of paths.
        List<CacheDir> list = new ArrayList<>();

        list.add( new CacheDir(DirectoryConfig.getInstance().getShareDir(),true));
        list.add( new CacheDir(DirectoryConfig.getInstance().getBaseDir()+"UserAvatar",false));
        list.add( new CacheDir(DirectoryConfig.getInstance().getLocalVideoThumbnailDir(),true));
        list.add( new CacheDir(DirectoryConfig.getInstance().getLocalPhotoThumbnailDir(),true));
        list.add( new CacheDir(DirectoryConfig.getInstance().getHttpCacheDir(),false));
        list.add( new CacheDir(DirectoryConfig.getInstance().getRecVideoDir(),false));
        list.add( new CacheDir(FrescoConfig.getImageCacheDir(),false));
        list.add( new CacheDir(DirectoryConfig.getInstance().getFrameJpgPath(),true));
        list.add( new CacheDir(DirectoryConfig.getInstance().getVideoCacheDir(),false));
        list.add( new CacheDir(DirectoryConfig.getInstance().getVp8Dir(),false));
        list.add( new CacheDir(DirectoryConfig.getInstance().getCommonDir(),false));
        return list;
    }

    /**
     * 得到指定目录大小
     */
    public long getDirSize(String path) {
        File file = new File(path);
        long tmpSize = 0;
        try {
            // listFiles returns null for a missing path or a plain file, which gives a size of 0.
            // Any exception ends the walk and returns the sum gathered so far.
            File[] files = file.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File fileTmp = files[i];
                    long fileSize;
                    if (fileTmp.isDirectory()) {
                        fileSize = getDirSize(fileTmp.getAbsolutePath());
                    } else {
                        // Cancel is checked only before each file. The partial sum is returned,
                        // and the caller stops at its own check.
                        if(cancelled){
                            return tmpSize;
                        }
                        fileSize = FileUtil.getFileSize(fileTmp.getAbsolutePath());
                    }
                    tmpSize += fileSize;

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tmpSize;
    }

    /**
     * 删除指定目录
     */
    public void deleteDir(String path,boolean notifyGallery) {
        File file = new File(path);
        try {
            File[] files = file.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File fileTmp = files[i];
                    if(fileTmp.isDirectory()){
                        deleteDir(fileTmp.getAbsolutePath(),notifyGallery);
                    }else{
                        // The break ends only this directory's loop. Execution still goes on to
                        // delete the directory path below.
                        if(cancelled){
                            //取消删除
                            break;
                        }
                        FileUtil.deleteRecursively(fileTmp);
                        if(notifyGallery) {
                            notifyPathDeleted(fileTmp.getAbsolutePath());
                        }
                    }
                }
            }

            // Runs after the children are handled, including after a cancel break.
            FileUtil.deleteFile(path);
            if(notifyGallery){
                notifyPathDeleted(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyPathDeleted(String p){
        // Each deleted path is sent as a separate message, so the gallery updates run on the main
        // thread in deletion order.
        if(handler != null) {
            Message msg = new Message();
            msg.what = 5;
            msg.obj = p;
            handler.sendMessage(msg);
        }
    }
    private void notifyClearFinished(){
        // A cancelled clear sends no message, so the state stays CLEAR_CACHE_STOPPED.
        if(!cancelled) {
            handler.sendEmptyMessage(4);
        }
    }
}
