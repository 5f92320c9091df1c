/*
 * Describes a video file on the device and loads its thumbnail, duration and width in the
 * background. The constructor takes the capture time from the file name and falls back to the
 * file's modification time. Calling the method AsyncLoadThumbnail starts one background task per
 * video, and later callers join that task. The task reads metadata, then returns a cached JPEG
 * thumbnail or builds and caches a new one. onPostExecute stores the results in the outer object
 * and calls each still-live callback.
 */
package com.qihoo.dr.pojo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.Jalvotro.smartphone.util.Log;
import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.util.ImageUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class LocalVideo {
	private static final String TAG = "LocalVideo";
	private String mPath;
	private Date mDate;
	private String mName;
	private String length;
	private String size;
	private String resolution;
	/**
	 * For multiselection:
	 * 
	 * mChecked determines whether the item is checked.
	 * mShowChecked determines whether a check box is shown for the item.
	 */
	private boolean mChecked = false;
	private boolean mShowChecked = false;

	// time in millseconds , use file name as the time
	private long mTime = 0;
	/**
	 * Video width in pixels, copied from the finished task; 0 until a load succeeds or when the
	 * metadata lacks it.
	 */
	private int mWidth = 0;
	/**
	 * Duration text in "m:ss" form, copied from the finished task; null until then.
	 */
	String mDuration;
	/**
	 * 86,400,000 ms, one day, which still fits in an int.
	 */
	private static final int TIME_DAY = 24 * 60 * 60 * 1000;

	/**
	 * The part of the name before the first dot is read as epoch milliseconds, so
	 * "1500000000000.mp4" gives mTime 1500000000000. A name with no dot, a leading dot or
	 * non-digits leaves mTime at 0, and the finally block then uses lastModified().
	 */
	public LocalVideo(File f) {
		mPath = f.getPath();
		mName = f.getName();
		try {
			int i = mName.indexOf(".");
			if (i != -1)
				mTime = Long.parseLong(mName.substring(0, i));
		} catch (NumberFormatException | IndexOutOfBoundsException | NullPointerException e) {
			Log.w(TAG, "parse file error file=" + mName + "  Exception:" + e);
		} finally {
			if (mTime == 0)
				mTime = f.lastModified();
		}
		// Rounds down to a whole day counted from the epoch, so it marks UTC midnight. For
		// example, 90,000,000 becomes 1 × 86,400,000 = 86,400,000.
		long date = (mTime / TIME_DAY) * TIME_DAY;
		mDate = new Date(date);
	}

	public String getPath() {
		return mPath;
	}

	public long getTime() {
		return mTime;
	}

	public Date getDate() {
		return mDate;
	}

	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	/**
	 * The one pending load for this video. It is cleared when the load finishes or when its last
	 * callback is removed, so the next request starts a fresh task.
	 */
	AsyncLoadThumbnail m_ThumbTask;

	/**
	 * A null callback is ignored. The first request runs a new task on mPath. While that task is
	 * still set, later requests only add their callback, so the file is read once.
	 */
	public void AsyncLoadThumbnail(OnLocalVideoCallback cb) {
		if (cb != null)
			if (m_ThumbTask == null) {
				m_ThumbTask = new AsyncLoadThumbnail(cb);
				m_ThumbTask.execute(mPath);
			} else
				m_ThumbTask.addCallback(cb);
	}

	public interface OnLocalVideoCallback {

		void onLoadImageFinish(LocalVideo video, Bitmap bitmap);
	}

	/**
	 * Metadata goes into mTaskDuration and mTaskWidth off the main thread. onPostExecute then
	 * copies these values into the outer fields on the main thread.
	 */
	private class AsyncLoadThumbnail extends AsyncTask<String, Void, Bitmap> {
		Vector<CallBackInfo> mCallBackInfos = new Vector<CallBackInfo>();
		int mTaskWidth = 0;
		String mTaskDuration;

		class CallBackInfo {
			/**
			 * Held weakly, so a listener that is no longer referenced elsewhere can be collected;
			 * dead entries are pruned as the vector is walked.
			 */
			public WeakReference<OnLocalVideoCallback> mCallback;

			CallBackInfo(OnLocalVideoCallback cb) {
				mCallback = new WeakReference<OnLocalVideoCallback>(cb);
			}

			boolean isValid() {
				return mCallback.get() != null;
			}

			/**
			 * An exception thrown by one callback is printed and swallowed, so the other callbacks
			 * still run.
			 */
			void doCall(Bitmap bmp) {
				if (isValid())
					try {
						mCallback.get().onLoadImageFinish(LocalVideo.this, bmp);
					} catch (Exception e) {
						e.printStackTrace(System.out);
					}
			}
		}

		/**
		 * A null callback is logged but still wrapped. Its reference is empty, so isValid reports
		 * false and the entry is later pruned.
		 */
		public AsyncLoadThumbnail(OnLocalVideoCallback cb) {
			if (cb == null)
				Log.e(TAG, "AsyncLoadThumbnail callback=null");
			mCallBackInfos.add(new CallBackInfo(cb));
		}

		/**
		 * Walks a copy of the vector so that removing dead entries does not disturb the
		 * enumeration. A callback already present, matched by identity, is not added again.
		 */
		public void addCallback(OnLocalVideoCallback cb) {
			if (cb != null) {
				for (Enumeration<CallBackInfo> e = new Vector<CallBackInfo>(mCallBackInfos).elements(); e.hasMoreElements();) {
					CallBackInfo info = e.nextElement();
					if (info.isValid()) {
						if (info.mCallback.get() == cb)
							return;
					} else
						mCallBackInfos.remove(info);
				}
				mCallBackInfos.add(new CallBackInfo(cb));
			}
		}

		/**
		 * Removes the first entry that holds cb. Once no callbacks remain, the task is cancelled
		 * and cleared, so no one is left waiting on it.
		 */
		public void removeCallback(OnLocalVideoCallback cb) {
			for (Enumeration<CallBackInfo> e = mCallBackInfos.elements(); e.hasMoreElements();) {
				CallBackInfo info = e.nextElement();
				if (!info.isValid())
					mCallBackInfos.remove(info);
				else if (info.mCallback.get() == cb) {
					mCallBackInfos.remove(info);
					break;
				}
			}
			if (mCallBackInfos.isEmpty()) {
				cancel(true);
				m_ThumbTask = null;
			}
		}

		/**
		 * Returns true as soon as it meets a live callback; dead entries met before that one are
		 * removed.
		 */
		private boolean isCallbackValid() {
			Enumeration<CallBackInfo> e = mCallBackInfos.elements();
			while (e.hasMoreElements()) {
				CallBackInfo info = e.nextElement();
				if (info.isValid())
					return true;
				else
					mCallBackInfos.remove(info);
			}
			return false;
		}

		/**
		 * Skips all work if no live listener remains. The metadata is read before the thumbnail;
		 * the thumbnail is capped at 302 pixels per side.
		 */
		@Override
		protected Bitmap doInBackground(String... params) {
			if (!isCallbackValid())
				return null;
			String path = params[0];
			getDuration(path);
			return getImageThumbnail(path, 302);
		}

		/**
		 * Callbacks run only if at least one of thumbnail, duration or width was obtained, so a
		 * bitmap of null can still be delivered with metadata. If nothing loaded, no callback is
		 * made.
		 */
		@Override
		protected void onPostExecute(Bitmap result) {
			m_ThumbTask = null;
			if (result != null || mTaskDuration != null || mTaskWidth != 0) {
				mDuration = mTaskDuration;
				mWidth = mTaskWidth;

				for (CallBackInfo info : mCallBackInfos) {
					info.doCall(result);
				}
			}
		}

		/**
		 * RuntimeException covers both an unreadable source and a number that fails to parse. The
		 * retriever is released in finally on every path.
		 */
		private void getDuration(String path) {
			MediaMetadataRetriever retriever = null;
			try {
				retriever = new MediaMetadataRetriever();
				retriever.setDataSource(path);

				String strduration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				if (strduration != null) {
					// Whole seconds, e.g. "125400" gives 125 and "2:05". Minutes are not
					// wrapped into hours, so 3725 s gives "62:05".
					int seconds = (Integer.parseInt(strduration) / 1000);
					mTaskDuration = String.format("%d:%02d", seconds / 60, seconds % 60);
				}
				// Width is parsed from the metadata string and stays 0 when the key is absent.
				String strWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
				if (strWidth != null)
					mTaskWidth = Integer.parseInt(strWidth);
			} catch (RuntimeException e) {
				Log.e(TAG, ("getDuration error of file:" + mPath));
			} finally {
				if (retriever != null)
					try {
						retriever.release();
					} catch (Exception e) {
						Log.w(TAG, "release error of file:" + mPath);
					}
			}
		}

		/**
		 * Tries the cached JPEG first. Otherwise it takes a MINI_KIND frame, crops and scales it
		 * to a maxSize square while recycling the input, and saves it at JPEG quality 100. The
		 * result is null if no frame can be extracted.
		 */
		private Bitmap getImageThumbnail(String path, int maxSize) {
			Log.d(TAG, "getImageThumbnail=" + path);
			Bitmap b = getImageThumbnailFromLocalCache();
			if (b == null) {
				b = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
				if (b != null) {
					b = ThumbnailUtils.extractThumbnail(b, maxSize, maxSize, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
					ImageUtil.saveBitmapToFile(b, Bitmap.CompressFormat.JPEG, 100, DirectoryConfig.getInstance()
							.getLocalVideoThumbnailDir(), videoPath2ThumbnailFileName(path));
				}
			}
			return b;
		}
	}

	/**
	 * Returns null when the cached file is missing or cannot be decoded. It also returns null when
	 * decoding runs out of memory, in which case it asks for a garbage collection first.
	 */
	private Bitmap getImageThumbnailFromLocalCache() {
		Bitmap b = null;
		try {
			b = BitmapFactory.decodeFile(getThumbnailPath());
			if (b == null)
				Log.d(TAG, "bitmap==null");
			else
				Log.d(TAG, "bmp width=" + b.getWidth() + " height=" + b.getHeight());
		} catch (OutOfMemoryError e1) {
			System.gc();
			Log.w(TAG, "OutOfMemoryError :" + e1);
		} catch (Exception e2) {
			e2.printStackTrace(System.out);
		}
		return b;
	}

	/**
	 * Keeps the text between the last "/" and the last "." and adds ".jpg", so "/sd/dv/123.mp4"
	 * gives "123.jpg".
	 */
	private String videoPath2ThumbnailFileName(String path) {
		return path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf(".")) + ".jpg";
	}

	/**
	 * The directory and the file name are joined with no separator added between them.
	 */
	public String getThumbnailPath() {
		return DirectoryConfig.getInstance().getLocalVideoThumbnailDir() + videoPath2ThumbnailFileName(mPath);
	}

	public boolean isChecked() {
		return mChecked;
	}

	public void setChecked(boolean mChecked) {
		this.mChecked = mChecked;
	}

	public boolean isShowChecked() {
		return mShowChecked;
	}

	public void setShowChecked(boolean mShowChecked) {
		this.mShowChecked = mShowChecked;
	}

	public String getDuration() {
		return mDuration;
	}

	public int getWidth() {
		return mWidth;
	}

	/**
	 * A cancelled task is simply dropped, so the next call to AsyncLoadThumbnail starts a new one;
	 * otherwise the callback is removed from the running task.
	 */
	public void removeCallback(OnLocalVideoCallback cb) {
		if (m_ThumbTask != null)
			if (m_ThumbTask.isCancelled())
				m_ThumbTask = null;
			else
				m_ThumbTask.removeCallback(cb);
	}
}
