/*
 * Keeps a flat list of local photos, newest first. Each photo carries a section number that it
 * shares with photos whose formatted time strings match. startScan lets a scanner fill a separate
 * buffer; when the scanner reports completion, the buffer's contents move into the live list and
 * the caller's callback runs. onAddFile inserts single photos in time order and keeps the section
 * numbers consistent, while the delete and prune methods remove entries. The context saved by
 * startScan is the one the delete helpers later pass to ImageUtil.
 */
package com.qihoo.dr.pojo;

import android.content.Context;

import com.qihoo.drive.DrApplication;
import com.qihoo.drive.LocalPhotoScanner;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LocalPhotoList {
	private static final String TAG = "LocalPhotoList";

	private ArrayList<LocalPhoto> mPhotoList = new ArrayList<LocalPhoto>();

	/**
	 * Assigned only in startScan, so deleteAllSelect and deleteMediaImage use whatever context the
	 * last scan got, or null if no scan was started.
	 */
	private Context mContext;
	private ScanCompleteCallBack mCallback;

	/**
	 * Buffer the scanner writes into. Keeping it apart from mPhotoList leaves the visible list
	 * unchanged until the scan completes.
	 */
	private List<LocalPhoto> mTmpPhotoList = new ArrayList<LocalPhoto>();

	/**
	 * Returns the live list itself, so changes made through it alter this object's contents.
	 */
	public List<LocalPhoto> getPhotoList() {
		return mPhotoList;
	}

	public void startScan(Context context, ScanCompleteCallBack callback) {
		this.mContext = context;
		this.mCallback = callback;
		LocalPhotoScanner mScanner = new LocalPhotoScanner(context, mTmpPhotoList);
		mScanner.scan(mContext, new LocalPhotoScanner.ScanCompleteCallback() {
					public void scanComplete() {
						// Clear followed by addAll replaces the contents of the same list object,
						// so references handed out earlier by getPhotoList or startGetAllPathList
						// see the new photos. The buffer is then emptied for the next scan.
						mPhotoList.clear();
						mPhotoList.addAll(mTmpPhotoList);
						mTmpPhotoList.clear();
						onScanComplete();
					}
				});
	}

	public void stopScan() {

	}

	public int getCount() {
		if (mPhotoList == null) {
			return 0;
		}
		return mPhotoList.size();
	}

	public void add(int index, LocalPhoto info) {
		mPhotoList.add(index, info);
	}

	public void add(LocalPhoto info) {
		mPhotoList.add(info);
	}

	/**
	 * Out-of-range positions, negative ones included, give null instead of an exception.
	 */
	public LocalPhoto get(int position) {
		if (mPhotoList == null) {
			return null;
		}
		if (position < 0 || position >= mPhotoList.size()) {
			return null;
		}
		return mPhotoList.get(position);
	}

	public void startGetAllPathList() {
		DrApplication.getInstance().setLocalPhotos(mPhotoList);
	}

	public boolean onAddFile(Context context, String path) {
		boolean isNeedReSection = true;
		boolean isInsert = false;
		LocalPhoto lp = new LocalPhoto(new File(path));
		// A path already in the list, compared ignoring case, is rejected with false and nothing
		// changes.
		for (int i = 0; i < getCount(); i++) {
			if (lp.getPath().compareToIgnoreCase(mPhotoList.get(i).getPath()) == 0) {
				return false;
			}
		}
		for (int i = 0; i < getCount(); i++) {
			// Inserts before the first older photo, which keeps the list newest first. If that
			// neighbour has the same formatted time, its section is reused and no renumbering is
			// needed.
			if (lp.getTime() > mPhotoList.get(i).getTime()) {
				if (lp.getFormatTime(context).compareToIgnoreCase(mPhotoList.get(i).getFormatTime(context)) == 0) {
					lp.setSection(mPhotoList.get(i).getSection());
					isNeedReSection = false;
				}
				mPhotoList.add(i, lp);
				isInsert = true;
				break;
			}
		}
		// No older photo was found, so the new one is the oldest: it is appended and compared with
		// the last item instead.
		if (!isInsert) {
			if (mPhotoList.size() == 0) {
				lp.setSection(1);
				isNeedReSection = false;
			} else if (mPhotoList.size() > 0) {
				if (lp.getFormatTime(context).compareToIgnoreCase(
						mPhotoList.get(mPhotoList.size() - 1)
								.getFormatTime(context)) == 0) {
					lp.setSection(mPhotoList.get(mPhotoList.size() - 1)
							.getSection());
					isNeedReSection = false;
				}
			}
			mPhotoList.add(lp);
		}
		// Example: with X=1 at time 500 and Y=2 at time 200, a photo at 350 formatted as Y copies
		// section 2. One formatted as a new string Z triggers renumbering to X=1, Z=2, Y=3.
		if (isNeedReSection == true) {
			reSetSection(context, mPhotoList);
		}
		return true;
	}

	/**
	 * Each checked photo loses its thumbnail file and is deleted through ImageUtil. The entry is
	 * removed from the list even when that delete reports failure, which is only logged.
	 */
	public void deleteAllSelect() {
		Iterator<LocalPhoto> iter = mPhotoList.iterator();
		while (iter.hasNext()) {
			LocalPhoto item = iter.next();
			if (!item.isChecked()) {
				continue;
			}
			File file = new File(item.getThumbnailPath());
			if (file.exists()) {
				file.delete();
			}
			if (ImageUtil.deleteImage(item.getPath(), mContext, true) == false) {
			    AppLog.error(TAG, "delete file error:" + item.getPath());
		    }
			iter.remove();
		}
	}

	/**
	 * Matches paths exactly and case-sensitively, unlike the duplicate check in onAddFile, and
	 * removes every matching entry.
	 */
	public void onItemDeleted(String path) {
		Iterator<LocalPhoto> iter = mPhotoList.iterator();
		while (iter.hasNext()) {
			if (iter.next().getPath().equals(path)) {
				iter.remove();
			}
		}
	}

	/**
	 * Runs the delete on a new thread so the caller is not blocked. It does not remove anything
	 * from mPhotoList.
	 */
	public void deleteMediaImage(final String filePath) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (ImageUtil.deleteImage(filePath, mContext, true) == false) {
				    AppLog.error(TAG, "delete file error:" + filePath);
			    }
			}
		}).start();
	}

	/**
	 * Drops entries whose file no longer exists on disk.
	 */
	public void removeNotExistItem() {
		Iterator<LocalPhoto> iter = mPhotoList.iterator();
		while (iter.hasNext()) {
			LocalPhoto item = iter.next();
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
	 * Numbers sections from 1 in the order each formatted time first appears. Equal strings share
	 * a number even when not adjacent; for example, X, X, Y, X gives 1, 1, 2, 1.
	 */
	private void reSetSection(Context context, List<LocalPhoto> mDataList) {
		int section = 1;
		Map<String, Integer> m = new HashMap<String, Integer>();
		for (LocalPhoto item : mDataList) {
			String time = item.getFormatTime(context);
			if(!m.containsKey(time)) {
				item.setSection(section);
				m.put(time, section);
				section++;
			} else {
				item.setSection(m.get(time));
			}
		}
	}
}
