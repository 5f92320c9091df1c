/*
 * Scans the app's local media folder on a worker thread and appends every .jpg file to the
 * caller's list as a LocalPhoto. It sorts the list newest first and gives each item a section
 * number for its formatted time. The Handler is created on the thread that calls scanImages, so
 * scanComplete runs on that thread's looper. The caller should not read the list until the
 * callback fires, because the worker thread changes it.
 */
package com.qihoo.dr;

import com.qihoo.drive.DrApplication;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.Jalvotro.smartphone.util.Log;
import com.qihoo.dr.pojo.LocalPhoto;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class LocalPhotoScanner {
	private Context mContext;
	private static String TAG = "LocalPhotoScanner";
	List<LocalPhoto> mGirdList;

	public LocalPhotoScanner(Context context, List<LocalPhoto> girdList) {
		mContext = context;
		mGirdList = girdList;
	}

	public void scanImages(final ScanCompleteCallBack callback) {

		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				callback.scanComplete();
			}
		};
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The return value is ignored; results reach the caller only through the shared
				// list.
				parseDir(DrApplication.getApp().getLocalMediaDir(), ".jpg");
				Message msg = mHandler.obtainMessage();
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	private List<LocalPhoto> parseDir(String dirPath, String ext) {
		try {
			int section = 1;
			Map<String, Integer> sectionMap = new HashMap<String, Integer>();
			File dir = new File(dirPath);
			// When the folder is missing or cannot be listed, the list stays unchanged, but the
			// completion message is still sent.
			if (!dir.exists()) {
				return null;
			}
			File[] filelist = dir.listFiles();
			if (filelist == null) {
				return null;
			}
			for (File f : filelist) {
				if (!f.isDirectory() && f.getName().endsWith(ext)) {
					LocalPhoto photo = new LocalPhoto(f);
					// Items are added to what the list already holds; it is not cleared first.
					mGirdList.add(photo);
				}
			}

			Collections.sort(mGirdList, new YMComparator());
			ListIterator<LocalPhoto> it = mGirdList.listIterator();
			while (it.hasNext()) {
				LocalPhoto mGridItem = it.next();
				String ym = mGridItem.getFormatTime();
				// Section numbers start at 1 and follow the order in which each time first
				// appears. For example, times A, A, B get sections 1, 1, 2.
				if (!sectionMap.containsKey(ym)) {
					mGridItem.setSection(section);
					sectionMap.put(ym, section);
					section++;
				} else {
					mGridItem.setSection(sectionMap.get(ym));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "parseDir", e);
		}
		return mGirdList;
	}

	public interface ScanCompleteCallBack {
		void scanComplete();
	}
}
