/*
 * Groups the LocalPhoto entries of one date, kept in descending time order, and applies selection,
 * deletion and cleanup across the group. Checked flags on each photo drive selectAll, selectNone,
 * isSelectAll and deleteAllSelect; deleteAllSelect removes selected files from disk and from the
 * list, removeNotExistItem drops entries whose files are gone, and onDeleteFile removes one entry
 * by path. toString lazily turns the group date into its display name.
 */
package com.qihoo.dr.pojo;

import com.qihoo.drive.DrApplication;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 本地图片分组信息
 **/
public class LocalPhotoGroup {
    private static final String TAG = "LocalPhotoGroup";
    private String mName;
    private List<LocalPhoto> mListPhoto = new ArrayList<>(); // 相册列表
    private Date mDate; // 分组日期

    public LocalPhotoGroup(Date key) {
        mDate = key;
    }

    public Date getDate() {
        return mDate;
    }

    public boolean addPhoto(LocalPhoto value) {
        // Walks the list in order, returning false as soon as a path matches case-insensitively,
        // and inserts before the first older item; times [30,20,10] plus 25 give [30,25,20,10].
        boolean insert = false;
        for (int i = 0; i < mListPhoto.size(); i++) {
            LocalPhoto item = mListPhoto.get(i);
            // 路径名比对，保证不重复
            if (value.getPath().compareToIgnoreCase(item.getPath()) == 0) {
                return false;
            }

            // 按时间降序排列
            if (value.getTime() > item.getTime()) {
                mListPhoto.add(i, value);
                insert = true;
                break;
            }
        }
        // No older item was found, so the photo goes at the end; an equal time also ends up after
        // the existing photos with that time.
        if (!insert) {
            mListPhoto.add(value);
        }
        return true;
    }

    public int size() {
        return mListPhoto.size();
    }

    public LocalPhoto get(int i) {
        return mListPhoto.get(i);
    }

    public void deleteAllSelect() {
        // Uses the iterator so entries can be removed during the loop without a
        // concurrent-modification error.
        Iterator<LocalPhoto> it = mListPhoto.iterator();
        while (it.hasNext()) {
            LocalPhoto item = it.next();
            if (item.isChecked()) {
                java.io.File thumbnailFile = new java.io.File(item.getThumbnailPath());
                if (thumbnailFile.exists()) {
                    // The thumbnail is removed before the image itself.
                    thumbnailFile.delete();
                }
                boolean deleted = ImageUtil.deleteImage(item.getPath(), DrApplication.getInstance().getBaseApplication(), true);
                if (!deleted) {
                    AppLog.error(TAG, "delete file error:" + item.getPath());
                }
                // The entry is removed even when deleting the file failed; that case is only
                // logged.
                it.remove();
            }
        }
    }

    public void removeNotExistItem() {
        Iterator<LocalPhoto> it = mListPhoto.iterator();
        while (it.hasNext()) {
            LocalPhoto item = it.next();
            // Each check hits the file system, one call per photo.
            boolean exist = new java.io.File(item.getPath()).exists();
            if (!exist) {
                it.remove();
            }
        }
    }

    public void selectNone() {
        for (LocalPhoto item : mListPhoto) {
            if (item.isChecked()) {
                item.setChecked(false);
            }
        }
    }

    public boolean isSelectAll() {
        // An empty group returns true.
        for (LocalPhoto item : mListPhoto) {
            if (!item.isChecked()) {
                return false;
            }
        }
        return true;
    }

    public void selectAll() {
        for (LocalPhoto item : mListPhoto) {
            if (!item.isChecked()) {
                item.setChecked(true);
            }
        }
    }

    public List<String> getAllPathList() {
        List<String> result = new ArrayList<String>();
        for (LocalPhoto item : mListPhoto) {
            result.add(item.getPath());
        }
        return result;
    }

    /**
     * 以组实体对组内子项批量操作
     */
    public void setShowCheck(boolean value) {
        for (LocalPhoto item : mListPhoto) {
            item.setShowChecked(value);
        }
    }

    public boolean onDeleteFile(String filePath) {
        Iterator<LocalPhoto> it = mListPhoto.iterator();
        while (it.hasNext()) {
            LocalPhoto item = it.next();
            // Only the first matching entry is removed, and the return value tells whether one was
            // found.
            if (item.getPath().compareToIgnoreCase(filePath) == 0) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        if (null == mName) {
            // Formatted once in the default locale and cached in mName.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            mName = format.format(mDate);
        }

        return mName;
    }
}
