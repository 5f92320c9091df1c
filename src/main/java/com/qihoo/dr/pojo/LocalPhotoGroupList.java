/*
 * Groups photo files from one directory into date buckets and serves them as a list of groups,
 * newest date first, for callers that address items by group and child position. parseDir builds
 * the list from disk. Later calls keep it in step by adding or deleting single files, pruning
 * missing files or deleting the checked photos. Each of these structural changes drops any group
 * left with no photos, so the list does not keep empty groups. Selection and check-visibility
 * calls are passed on to each group in turn.
 */
package com.qihoo.dr.pojo;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LocalPhotoGroupList {
    /**
     * Held in descending date order. parseDir replaces it wholesale, and onAddFile inserts into it
     * while keeping that order.
     */
    private List<LocalPhotoGroup> mPhotoGroupList = new ArrayList<LocalPhotoGroup>();

    public void parseDir(String path, String suffix) {
        File dir = new File(path);
        // A missing directory, or a null result from listFiles at the next check, returns early
        // and leaves the previous groups in place rather than clearing them.
        if (dir.exists() == false) {
            return;
        }
        // The comparator reverses natural Date order, so values() later yields groups newest
        // first. Photos whose getDate values compare equal share one key and therefore one group.
        Map<Date, LocalPhotoGroup> photoMaps = new TreeMap<Date, LocalPhotoGroup>(new Comparator<Date>() {
            public int compare(Date d1, Date d2) {
                return d2.compareTo(d1);
            }
        });
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only the file name is lower-cased, so suffix must already be lower case to match:
            // with ".jpg" a file named IMG.JPG is taken, while with ".JPG" nothing is.
            if (file.isDirectory() == false && file.getName().toLowerCase().endsWith(suffix)) {
                LocalPhoto photo = new LocalPhoto(file);
                // Example: files from day B, day A and day B again, with B the later day, give two
                // groups: B holding two photos, then A.
                LocalPhotoGroup group = photoMaps.get(photo.getDate());
                if (group == null) {
                    group = new LocalPhotoGroup(photo.getDate());
                    photoMaps.put(photo.getDate(), group);
                }
                group.addPhoto(photo);
            }
        }
        // Copying the map's values fixes the newest-first order into the list.
        mPhotoGroupList = new ArrayList<LocalPhotoGroup>(photoMaps.values());
    }

    /**
     * Lets each group drop its own vanished files, then removes any group that ended up empty.
     * Removing through the iterator avoids a concurrent modification error.
     */
    public void removeNotExistItem() {
        Iterator<LocalPhotoGroup> iter = mPhotoGroupList.iterator();
        while (iter.hasNext()) {
            LocalPhotoGroup item = iter.next();
            item.removeNotExistItem();
            if (item.size() == 0) {
                iter.remove();
            }
        }
    }

    /**
     * Returns null for a position at or past the end instead of throwing. getChild and
     * getChildrenCount rely on this to return null or 0.
     */
    public LocalPhotoGroup getGroup(int groupPosition) {
        if (groupPosition >= mPhotoGroupList.size()) {
            return null;
        }
        return mPhotoGroupList.get(groupPosition);
    }

    public int size() {
        return mPhotoGroupList.size();
    }

    public LocalPhoto getChild(int groupPosition, int childPosition) {
        LocalPhotoGroup group = getGroup(groupPosition);
        if (group == null) {
            return null;
        }
        return group.get(childPosition);
    }

    public int getChildrenCount(int groupPosition) {
        LocalPhotoGroup group = getGroup(groupPosition);
        if (group != null) {
            return group.size();
        }
        return 0;
    }

    /**
     * Sums the group sizes on every call, so the cost grows with the number of groups.
     */
    public int getTotalCount() {
        int count = 0;
        for (LocalPhotoGroup g : mPhotoGroupList) {
            count += g.size();
        }
        return count;
    }

    /**
     * Each group deletes its own checked photos. Groups emptied by that are dropped, so later
     * positions never point at an empty group.
     */
    public void deleteAllSelect() {
        Iterator<LocalPhotoGroup> iter = mPhotoGroupList.iterator();
        while (iter.hasNext()) {
            LocalPhotoGroup item = iter.next();
            item.deleteAllSelect();
            if (item.size() == 0) {
                iter.remove();
            }
        }
    }

    public void selectNone() {
        for (LocalPhotoGroup g : mPhotoGroupList) {
            g.selectNone();
        }
    }

    /**
     * Returns true on an empty list, since no group can fail the check.
     */
    public boolean isSelectAll() {
        for (LocalPhotoGroup g : mPhotoGroupList) {
            if (!g.isSelectAll())
                return false;
        }
        return true;
    }

    public void selectAll() {
        for (LocalPhotoGroup g : mPhotoGroupList) {
            g.selectAll();
        }
    }

    /**
     * Paths come out group by group in list order, so newest dates come first.
     */
    public ArrayList<String> getAllPathList(){
        ArrayList<String> mAllPathList = new ArrayList<String>();
        for(LocalPhotoGroup item:mPhotoGroupList){
            mAllPathList.addAll(item.getAllPathList());
        }
        return mAllPathList;
    }
    
	public void setShowCheck(boolean visiable){
	    for(LocalPhotoGroup item:mPhotoGroupList){
	        item.setShowCheck(visiable);
	    }
	}
   
    /**
     * Stops at the first group whose onDeleteFile returns true and removes that group if it is now
     * empty. Returns false when no group reported the file.
     */
    public boolean onDeleteFile(String filepath) {
        Iterator<LocalPhotoGroup> iter = mPhotoGroupList.iterator();
        while (iter.hasNext()) {
            LocalPhotoGroup g = iter.next();
            if(g.onDeleteFile(filepath)){
                if(g.size()==0){
                    iter.remove();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a one-photo group but does not insert it; onAddFile decides where it goes.
     */
    public LocalPhotoGroup createGroup(LocalPhoto fileNew){
        LocalPhotoGroup g = new LocalPhotoGroup(fileNew.getDate());
        g.addPhoto(fileNew);
        return g;
    }
    public boolean onAddFile(String filepath) {
        boolean atom=false;
        LocalPhoto fileNew = new LocalPhoto(new File(filepath));
        int index=0;
        // groups are ordered newest first
        for (LocalPhotoGroup g : mPhotoGroupList) {
            // ret is negative when the group is older than the new photo, which is the first place
            // the photo's new group can go while keeping the order.
            int ret = g.getDate().compareTo(fileNew.getDate());
            // Same date: the photo joins the existing group, and the result of addPhoto is passed
            // back to the caller.
            if(ret==0){
                atom = g.addPhoto(fileNew);
                return atom;
            }else if(ret<0){
                // Example: with groups for days 3 and 1 and a photo from day 2, day 3 gives ret >
                // 0 and index becomes 1, then day 1 gives ret < 0, so the new group lands at index
                // 1, between them. Returning straight after the add keeps the for-each iterator
                // from seeing the changed list.
                mPhotoGroupList.add(index, createGroup(fileNew));
                return true;
            }else{
                index++;
            }
        }
        // Reached when the list is empty or every group is newer, so the photo's group becomes the
        // oldest and goes at the end.
        mPhotoGroupList.add(createGroup(fileNew));
        return true;
    }
}
