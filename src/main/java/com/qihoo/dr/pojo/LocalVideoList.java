/*
 * Keeps a flat list of local videos, newest first by timestamp. Each video stores a section number
 * in its selected index, shared by videos whose relative time strings match. startScan lets a
 * LocalVideoScanner fill a buffer; on completion its contents move into the live list and the
 * caller's callback runs. onAddFile inserts single files in order and maintains the section
 * numbers. deleteAllSelect removes checked videos along with their thumbnails and mask data, and
 * other methods prune entries by path or by whether the file still exists on disk.
 */
package com.qihoo.dr.pojo;

import android.content.Context;

import com.qihoo.drive.LocalVideoScanner;
import com.qihoo.dr.ShareVideo.VideoUtils;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.ImageUtil;
import com.qihoo.dr.utils.pojo.LocalVideo;
import com.qihoo.dr.videomask.VideoMaskUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LocalVideoList {
    private static final String TAG = "LocalVideoList";

    /**
     * Public and live, so code outside this class can change the list directly.
     */
    public List<LocalVideo> mVideoList = new ArrayList<LocalVideo>();

    private ScanCompleteCallBack mCallback;

    /**
     * Set only in startScan. deleteAllSelect passes it to ImageUtil, so it is null until a scan
     * has been started.
     */
    private Context mContext;

    /**
     * Scanner output buffer; the visible list changes only when the scan completes.
     */
    private List<LocalVideo> mTmpVideoList = new ArrayList<LocalVideo>();

    public void startScan(Context context, ScanCompleteCallBack callback) {
        this.mContext = context;
        this.mCallback = callback;
        LocalVideoScanner mScanner = new LocalVideoScanner(context, mTmpVideoList);
        mScanner.scan(mContext, new LocalVideoScanner.ScanListener() {
            @Override
            public void scanComplete() {
            	// Replaces the contents in place, so existing references to mVideoList see the new
            	// videos, then empties the buffer for the next scan.
            	mVideoList.clear();
                mVideoList.addAll(mTmpVideoList);
                mTmpVideoList.clear();
                onScanComplete();
            }
        });
    }

    public int getCount() {
        if (mVideoList == null) {
            return 0;
        }
        return mVideoList.size();
    }

    public void add(int index, LocalVideo info) {
        mVideoList.add(index, info);
    }

    public void add(LocalVideo info) {
        mVideoList.add(info);
    }

    /**
     * Out-of-range positions, negative ones included, return null.
     */
    public LocalVideo get(int position) {
        if (mVideoList == null) {
            return null;
        }
        if (position < 0 || position >= mVideoList.size()) {
            return null;
        }
        return mVideoList.get(position);
    }

    /**
     * Returns a new list of paths in the current order.
     */
    public ArrayList<String> getAllPathList(){
        ArrayList<String> mAllPathList = new ArrayList<String>();
        mAllPathList.clear();
        for (LocalVideo item : mVideoList) {
        	mAllPathList.add(item.getPath());
        }
        return mAllPathList;
	}
    
    public boolean onAddFile(Context context, String path) {
    	boolean isNeedReSection = true;
    	boolean isInsert = false;
        LocalVideo fileNew = new LocalVideo(new File(path));
        // duplicates are only detected up to the insertion point
        for (int i = 0; i < getCount(); i++) {
            if (fileNew.getPath().compareToIgnoreCase(mVideoList.get(i).getPath()) == 0) {
                return false;
            }
            // Inserts before the first older video. A neighbour with the same relative time lends
            // its selected index, so no renumbering is needed.
            if (fileNew.getTimestamp() > mVideoList.get(i).getTimestamp()) {
                if (fileNew.getRelativeTime(context).compareToIgnoreCase(mVideoList.get(i).getRelativeTime(context)) == 0) {
                    fileNew.setSelectedIndex(mVideoList.get(i).getSelectedIndex());
                    isNeedReSection = false;
                }
                mVideoList.add(i, fileNew);
                isInsert = true;
                break;
            }
        }
        // No older video was found, so the new one is appended and compared with the current last
        // item.
        if (!isInsert) {
            if (mVideoList.size() == 0) {
                // In an empty list the video gets section 1 directly.
                fileNew.setSelectedIndex(1);
                isNeedReSection = false;
            } else if (mVideoList.size() > 0) {
                if (fileNew.getRelativeTime(context).compareToIgnoreCase(mVideoList.get(mVideoList.size() - 1).getRelativeTime(context)) == 0) {
                    fileNew.setSelectedIndex(mVideoList.get(mVideoList.size() - 1).getSelectedIndex());
                    isNeedReSection = false;
                }
                
            }
            mVideoList.add(fileNew);
        }
        // Example: with P=1 at 500 and Q=2 at 200, a video at 350 whose relative time is Q takes
        // 2. One with a new string R is inserted, and renumbering gives P=1, R=2, Q=3.
        if (isNeedReSection == true){
            reSetSection(context, mVideoList);
        }
        return true;
    }
    
    /**
     * For each checked video, the cached thumbnail list and the thumbnail file are cleared, then
     * the video is deleted through ImageUtil. Mask data is removed only when that delete succeeds,
     * but the list entry is removed either way.
     */
    public void deleteAllSelect() {
        Iterator<LocalVideo> iter = mVideoList.iterator();
        while (iter.hasNext()) {
            LocalVideo item = iter.next();
            if (!item.isChecked()) {
                continue;
            }
            VideoUtils.clearThumbList(item.getFileName());
            File file = new File(item.getThumbnailPath());
            if (file.exists()) {
                file.delete();
            }
            if (ImageUtil.deleteVideo(item.getPath(), mContext, true) == false) {
                AppLog.error(TAG, "delete file error:" + item.getPath());
            } else {
                VideoMaskUtils.deleteVideoMaskData(item.getPath());
            }
            iter.remove();
        }
    }

	/**
	 * Uses an exact, case-sensitive path match and removes every matching entry, unlike the
	 * case-insensitive duplicate check in onAddFile.
	 */
	public void onItemDeleted(String path) {
		Iterator<LocalVideo> iter = mVideoList.iterator();
		while (iter.hasNext()) {
			if (iter.next().getPath().equals(path)) {
				iter.remove();
			}
		}
	}

    /**
     * Drops entries whose file is gone from disk.
     */
    public void removeNotExistItem() {
        Iterator<LocalVideo> iter = mVideoList.iterator();
        while (iter.hasNext()) {
            LocalVideo item = iter.next();
            if (!new File(item.getPath()).exists()) {
                iter.remove();
            }
        }
    }

    public interface ScanCompleteCallBack {
        public void scanComplete();
    }

    public void onScanComplete() {
        if (mCallback != null) {
            mCallback.scanComplete();
        }
    }
    
    /**
     * Assigns section numbers from 1 in order of the first appearance of each relative time
     * string. Repeats reuse their number; for example, P, P, Q, P gives 1, 1, 2, 1.
     */
    private void reSetSection(Context context, List<LocalVideo> mDataList) {
        int section = 1;
        Map<String, Integer> m = new HashMap<String, Integer>();
        for (LocalVideo item : mDataList) {
            String time = item.getRelativeTime(context);
            if(!m.containsKey(time)) {
                item.setSelectedIndex(section);
                m.put(time, section);
                section++;
            } else {
                item.setSelectedIndex(m.get(time));
            }
        }
    }
}
