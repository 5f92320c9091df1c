/*
 * Holds the videos of one day, kept newest first by timestamp, with the day as its display name.
 * Deletion, selection and check-visibility apply to every video in the group, and deleteAllSelect
 * removes the checked files from both disk and the list.
 */
package com.qihoo.dr.pojo;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.pojo.LocalVideo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class LocalVideoGroup {
    private static final String TAG = "LocalVideoGroup";
    private String mName;
    private List<LocalVideo> mListVideo = new ArrayList<LocalVideo>();

    /**
     * The name is the date in year-month-day form with zero-padded month and day, and is what
     * toString returns.
     */
    public LocalVideoGroup(Date date) {
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        mName = s.format(date);
    }

    public void addVideo(LocalVideo item) {
        boolean insert = false;
        for (int i = 0; i < mListVideo.size(); i++) {
            // Inserts before the first video with a smaller timestamp. Example: with 90, 50,
            // adding 70 gives 90, 70, 50; adding another 50 finds no smaller timestamp and is
            // appended after the existing 50.
            if (item.getTimestamp() > mListVideo.get(i).getTimestamp()) {
                mListVideo.add(i, item);
                insert = true;
                break;
            }
        }
        if (!insert) {
            mListVideo.add(item);
        }
    }

    public int size() {
        return mListVideo.size();
    }

    /**
     * Passes the position straight to the list, so an invalid one throws
     * IndexOutOfBoundsException.
     */
    public LocalVideo get(int childPosition) {
        return mListVideo.get(childPosition);
    }

    public void deleteAllSelect() {
        Iterator<LocalVideo> iter = mListVideo.iterator();
        while (iter.hasNext()) {
            LocalVideo item = iter.next();
            if (!item.isChecked()) {
                continue;
            }
            File file = new File(item.getThumbnailPath());
            if (file.exists()) {
                file.delete();
            }
            File f = new File(item.getPath());
            // The entry is dropped even when File.delete fails; the failure is only logged.
            if (f.delete() == false) {
                AppLog.error(TAG, "delete file error:" + item.getPath());
            }
            iter.remove();
        }
    }

    /**
     * Only items whose checked state differs are changed.
     */
    public void selectNone() {
        for (LocalVideo item : mListVideo) {
            if (item.isChecked()){
                item.setChecked(false);
            }
        }
    }

    /**
     * Returns true for an empty group.
     */
    public boolean isSelectAll(){
        for (LocalVideo item : mListVideo) {
            if (!item.isChecked())
                return false;
        }
        return true;
    }

    public void selectAll() {
        for (LocalVideo item : mListVideo) {
            if (!item.isChecked())
                item.setChecked(true);
        }
    }
    
	public List<String> getAllPathList(){
	    List<String> allPathList = new ArrayList<String>();
	    for(LocalVideo item:mListVideo){
	        allPathList.add(item.getPath());
	    }
	    return allPathList;
	}
    
	/**
	 * The flag is applied as each video's highlighted state.
	 */
	public void setShowCheck(boolean visiable){
	    for(LocalVideo item:mListVideo){
	        item.setHighlighted(visiable);
	    }
	}

    @Override
    public String toString() {
        return mName;
    }
}
