/*
 * Scans one directory for video files, buckets them by date into LocalVideoGroup objects and keeps
 * those groups newest date first, so items can be addressed by group and child position. parseDir
 * builds the list. deleteAllSelect removes checked videos and any group left empty. Selection,
 * check-visibility and path collection are passed on group by group.
 */
package com.qihoo.dr.pojo;

import com.qihoo.dr.utils.pojo.LocalVideo;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LocalVideoGroupList {
    private List<LocalVideoGroup> mVideoGroupList = new ArrayList<LocalVideoGroup>();

    public void parseDir(String path, String suffix) {
        File dir = new File(path);
        // A missing directory, or a null result from listFiles below, returns early and keeps the
        // previous groups.
        if (dir.exists() == false) {
            return;
        }
        // Reverse Date order makes values() list the newest groups first. Videos whose getDate
        // values are equal share one group.
        Map<Date, LocalVideoGroup> videoMaps = new TreeMap<Date, LocalVideoGroup>(new Comparator<Date>() {
            public int compare(Date d1, Date d2) {
                return d2.compareTo(d1);
            }
        });
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // The file name is matched against suffix exactly as given, so case matters: ".mp4"
            // does not match CLIP.MP4.
            if (file.isDirectory() == false && file.getName().endsWith(suffix)) {
                LocalVideo video = new LocalVideo(file);
                LocalVideoGroup group = videoMaps.get(video.getDate());
                if (group == null) {
                    group = new LocalVideoGroup(video.getDate());
                    videoMaps.put(video.getDate(), group);
                }
                group.addVideo(video);
            }
        }
        // The map's values become the new list in newest-first order, replacing the old one.
        mVideoGroupList = new ArrayList<LocalVideoGroup>(videoMaps.values());
    }

    /**
     * Returns null for a position at or past the end; getChild and getChildrenCount turn that into
     * null and 0.
     */
    public LocalVideoGroup getGroup(int groupPosition) {
        if (groupPosition >= mVideoGroupList.size()) {
            return null;
        }
        return mVideoGroupList.get(groupPosition);
    }

    public int size() {
        return mVideoGroupList.size();
    }

    public LocalVideo getChild(int groupPosition, int childPosition) {
        LocalVideoGroup group = getGroup(groupPosition);
        if (group == null) {
            return null;
        }
        // For an in-range group, a bad child position throws from LocalVideoGroup.get.
        return group.get(childPosition);
    }

    public int getChildrenCount(int groupPosition) {
        LocalVideoGroup group = getGroup(groupPosition);
        if (group != null) {
            return group.size();
        }
        return 0;
    }

    public int getTotalCount() {
        int count = 0;
        for (LocalVideoGroup g : mVideoGroupList) {
            count += g.size();
        }
        return count;
    }

    /**
     * Groups emptied by the deletion are removed, so no empty group stays in the list.
     */
    public void deleteAllSelect() {
        Iterator<LocalVideoGroup> iter = mVideoGroupList.iterator();
        while (iter.hasNext()) {
            LocalVideoGroup item = iter.next();
            item.deleteAllSelect();
            if (item.size() == 0) {
                iter.remove();
            }
        }
    }
    
    /**
     * Returns true when there are no groups.
     */
    public boolean isSelectAll(){
        for (LocalVideoGroup g : mVideoGroupList) {
            if (!g.isSelectAll())
                return false;
        }
        return true;
    }

    public void selectAll() {
        for (LocalVideoGroup g : mVideoGroupList) {
            g.selectAll();
        }
    }

    public void selectNone() {
        for (LocalVideoGroup g : mVideoGroupList) {
            g.selectNone();
        }
    }
	   
	public void setShowCheck(boolean visiable){
	    for(LocalVideoGroup item:mVideoGroupList){
	        item.setShowCheck(visiable);
	    }
	}
	/**
	 * Paths are collected group by group in list order.
	 */
	public ArrayList<String> getAllPathList(){
        ArrayList<String> mAllPathList = new ArrayList<String>();
        for(LocalVideoGroup item:mVideoGroupList){
            mAllPathList.addAll(item.getAllPathList());
        }
        return mAllPathList;
    }
}
