/*
 * Downloads a list of camera files to local paths on an AsyncTask. downloadFiles walks the items
 * in order on the worker thread, asks the application's camera session to fetch each file, and
 * then fetches any video mask data. Progress reaches the callback twice: directly from the worker
 * and, as text, through publishProgress on the UI thread. When the task ends, onDownloadFinished
 * rescans which target files exist, adds them to the gallery and records a save result code.
 * cancelDownload fires onCancel and then requests cancellation, after which AsyncTask calls
 * onCancelled instead of onPostExecute.
 */
package com.qihoo.dr.camera;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.drive.DrApplication;
import com.qihoo.drive.R;
import com.qihoo.dr.videomask.VideoMaskUtils;
import com.qihoo.dr.pojo.ICameraFileDownloadItem;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.ImageUtil;
import com.qihoo.dr.utils.analytics.StatAgentHelper;

import java.io.File;
import java.util.List;

public class DownloadFileTask extends AsyncTask<Void, String, String>
{
    private Context context;
    
    public static enum MediaType2 {
    	VIDEO, PHOTO
    }
    private MediaType2 mediaType;
    private DownloadCallback callback;
    
    private List<ICameraFileDownloadItem> items = null;;

    public DownloadFileTask(Context context, List<ICameraFileDownloadItem> items, MediaType2 mediaType, DownloadCallback callback)
    {
        this.context = context;
        this.mediaType = mediaType;
    	this.items = items;
        this.callback = callback;
    }

	/**
	 * cancel(false) does not interrupt the worker thread; downloadFiles only sees the request at
	 * the start of the next item.
	 */
	public void cancelDownload() {
		if(this.callback != null){
			this.callback.onCancel();
		}
		cancel(false);
	}
    
    
    
    @Override
    protected String doInBackground(Void... params)
    {
        return downloadFiles(params);
    }

    @Override
    protected void onPostExecute(String path)
    {
    	onDownloadFinished(path); 
    }

    @Override
    protected void onProgressUpdate(String[] values)
    {
    	reportProgress(values); 
    }

    protected String downloadFiles(Void... params)
    {
    	// With no list the result is null, so the callback's onFinish receives null.
    	if(items == null){
    		return null;
    	}

    	int donwloadSize = items.size();
    	int donwloadedIndex = 0;

    	String lastFileName = null;
    	for(ICameraFileDownloadItem item : items){
    		if(isCancelled()){
    			AppLog.error("ModaLog", "downLoadSelectionFiles isCancelled() !!!");
    			break;
    		}

    		// Null items are skipped but still counted in the total, so with 3 items and one null
    		// the progress only reaches 2 of 3.
    		if(item == null){
    			continue;
    		}

    		String remoteName = item.getDownloadFileUri();
    		lastFileName =  item.genFileFullPathFromName();
    		// If an item cannot produce a local path, the whole run stops and returns null, and
    		// the remaining items are not tried.
    		if (lastFileName == null) {
    			return null;
    		}

    		// onProgress runs on the worker thread with the zero-based count before this file,
    		// while publishProgress sends the one-based count. For the first of 3 files that is
    		// onProgress(0, 3), then the text "1", "3".
    		this.callback.onProgress(donwloadedIndex, donwloadSize);
    		donwloadedIndex++;
    		publishProgress(Integer.toString(donwloadedIndex), Integer.toString(donwloadSize)); 

    		// A failure on one file is logged and the loop moves to the next. The session's result
    		// status is only logged, never checked.
    		try {
    			AppLog.info("DownloadFileTask", "downLoadSelectionFiles getFile:"+lastFileName+" return:"+DrApplication.getInstance().getCameraSession().downloadFile(this.mediaType, remoteName, lastFileName, this.callback).getResultStatus());
    			
    			// download video mask data
    			String videoMaskDataUrl = item.getVideoMaskDataUrl();
    			if (!TextUtils.isEmpty(videoMaskDataUrl)) {
    				VideoMaskUtils.downloadVideoMaskData(context, lastFileName, videoMaskDataUrl);
    			}
    		} catch (Exception e) {
    			AppLog.warnWithTrace("DownloadFileTask", "downLoadSelectionFiles ", e);
    		}
    	}

    	// This is the path of the last item processed, returned even if its download failed.
    	return lastFileName;
    }

    /**
     * Success is judged by which target files exist on disk, not by the session's download
     * results.
     */
    protected void onDownloadFinished(String path){
    	super.onPostExecute(path);
    	this.callback.onFinish(path);

    	if (items == null) {
    		return;
    	}
    	int itemSize = items.size();
    	int newItemSize = 0;
    	int savedCount = 0;
    	int itemIndex = 0;
    	String fileName = null;
    	// newItemSize counts every item, nulls included, so a null item rules out full success.
    	// For example, 3 items with 2 files present gives savedCount 2 against 3, which records
    	// ID_FileSaveSomeOK.
    	while (itemIndex < itemSize) {
    		newItemSize++;
    		fileName = items.get(itemIndex) == null ? null : items.get(itemIndex).genFileFullPathFromName();
    		if(fileName != null && new File(fileName).exists()){
    			savedCount++;
    			itemIndex++;
    			ImageUtil.updateGallery(context, fileName);
    			AppLog.info("ModaLog", "downLoadSelectionFiles updateGallery CarVideoList index:"+ (itemIndex - 1)+",fileName:"+fileName);
    			continue;
    		}

    		itemIndex++;
    	}

    	if(newItemSize == savedCount) {
    		DrApplication.saveCacheCode(R.string.ID_FileSaveOK);
    		if(this.mediaType == MediaType2.VIDEO){
    			StatAgentHelper.onEventWithParam(context, "Download_Result", "Result", "success");
    		}
    	} else {
    		// For videos a partial save is reported to analytics as "fail", the same as a total
    		// failure.
    		if (savedCount == 0){
    			DrApplication.saveCacheCode(R.string.ID_FileSaveFail);
    			if(this.mediaType == MediaType2.VIDEO){
    				StatAgentHelper.onEventWithParam(context, "Download_Result", "Result", "fail");
    			}
    		} else {
    			DrApplication.saveCacheCode(R.string.ID_FileSaveSomeOK);
    			if(this.mediaType == MediaType2.VIDEO){
    				StatAgentHelper.onEventWithParam(context, "Download_Result", "Result", "fail");
    			}
    		}
    	}
    }

    @Override
	protected void onCancelled() {
		super.onCancelled();
		try{
			// Errors thrown by the callback or the analytics call are caught here, so they only
			// reach the log.
			this.callback.onCancelled();
			if(this.mediaType == MediaType2.VIDEO){
    			StatAgentHelper.onEventWithParam(context, "Download_Result", "Result", "fail");
			}
		}catch(Exception e){
			AppLog.warnWithTrace("DownloadFileTask", "onCancelled", e);
		}
	}

	/**
	 * values holds the one-based count and the total as strings, passed through to onProgressText.
	 */
	protected void reportProgress(String... values){
    	super.onProgressUpdate(values);
    	this.callback.onProgressText(values);
    }
}
