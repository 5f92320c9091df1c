/*
 * Fetches a cover ad from the server, downloads its image into the .ad folder under the base
 * directory, and serves the stored ad back to callers. checkNewAd posts the request. A worker
 * thread then compares the reply with the saved file name, clears the folder and downloads the
 * image while blocked in its own Looper. The image file name carries the begin time, end time and
 * MD5, and a file named by the MD5 holds the target URL. getCurrentAd reads both back while the
 * current time is inside that window.
 */
package com.qihoo.drive;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.qihoo.dr.config.AppConfig;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.utils.DownloadTask;
import com.qihoo.dr.utils.FileUtil;
import com.qihoo.dr.utils.http.task.AsyncCallback;
import com.qihoo.dr.utils.http.task.JsonAsyncTask;

import java.io.File;
import java.io.FilenameFilter;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdHelper {
	private Context context;
	/**
	 * Check progress is 0 before the first check and 1 while a request is running. It becomes 2
	 * after a failed request or download, and 3 once a check finds nothing to do or a download
	 * completes.
	 */
	private int status = 0;

	public AdHelper(Context context) {
		this.context = context;
	}

	public void checkNewAd() {
		AppLog.warn("AdHelper", "startCheckNewAd "
				+ System.currentTimeMillis());
		// Only states 0 and 2 let a new check start, so after a finished check (3) later calls on
		// this instance return without asking the server again.
		if (status == 1 || status == 3) {
			AppLog.warn("AdHelper",
					"startCheckNewAd break off mStatus = " + status);
			return;
		}

		status = 1;

		new CoverAdRequest(context).run(1,
				new AsyncCallback<JSONObject>() {
					@Override
					public void onResult(int ret, String error,
							JSONObject retObj) {
						AppLog.warn("AdHelper", "handlePostExecute retObj = "
								+ retObj);
						// Parsing and file work run on a new thread. A non-zero ret or a null
						// reply marks the check failed (2), so a later call can retry.
						if (ret == 0 && retObj != null) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									if (retObj.optInt("errcode") != 0) {
										status = 3;
										return;
									}

									JSONObject obj = retObj
											.optJSONObject("data");
									if (obj == null) {
										resetAdState();
										status = 3;
										return;
									}

									long bt = obj.optLong("begin_time");
									long et = obj.optLong("end_time");
									JSONArray imgs = obj
											.optJSONArray("images");
									if (imgs != null
											&& imgs.length() > 0) {
										JSONObject img = imgs
												.optJSONObject(0);
										if (img == null) {
											status = 3;
											return;
										}

										String url = img.optString("image");
										String md5 = img.optString("md5");
										String target = img.optString("url");

										if (TextUtils.isEmpty(url)
												|| TextUtils
														.isEmpty(md5)) {
											status = 3;
											return;
										}

										// Skips the download when the saved name has the same MD5,
										// begin time and end time, e.g. saved 1000_2000_abc_png
										// against a reply with md5 abc, begin 1000 and end 2000.
										String[] info = readSavedAdInfo();
										if (info != null
												&& info.length == 4) {
											String oldMd5 = info[2];
											String oldBegintime = info[0];
											String oldEndtime = info[1];
											AppLog.warn("AdHelper",
													"GetAdTask oldMd5 = "
															+ oldMd5);
											if (!TextUtils
													.isEmpty(oldMd5)
													&& oldMd5
															.equalsIgnoreCase(md5)
													&& !TextUtils
															.isEmpty(oldBegintime)
													&& oldBegintime
															.equalsIgnoreCase(String
																	.valueOf(bt))
													&& !TextUtils
															.isEmpty(oldEndtime)
													&& oldEndtime
															.equalsIgnoreCase(String
																	.valueOf(et))) {
												AppLog.warn("AdHelper",
														"GetAdTask same MD5 :p "
																+ oldMd5);
												status = 3;
												return;
											}
										}

										// Emptying the folder first means findAdFileName can only
										// find the new image, and only once it has been renamed.
										clearAdFolder();

										// The worker thread gets its own Looper, and loop() blocks
										// here until the download listener quits it on completion
										// or failure.
										Looper.prepare();
										downloadImage(url, md5,
												target, bt, et);
										Looper.loop();

									} else {
										resetAdState();

										status = 3;
									}
								}
							}).start();
						} else {
							status = 2;
						}
					}
				});
	}

	private void resetAdState() {
		clearAdFolder();
	}

	private static String[] readSavedAdInfo() {
		String fileName = findAdFileName();
		if (TextUtils.isEmpty(fileName)) {
			return null;
		}

		String splitStr[] = splitAdInfo(fileName);

		return splitStr;
	}

	private static String[] splitAdInfo(final String fileName) {
		return fileName.split("_");
	}

	public static AdInfo getCurrentAd() {
		AdInfo ai = null;

		String fileName = findAdFileName();
		if (TextUtils.isEmpty(fileName)) {
			return ai;
		}

		String[] split = splitAdInfo(fileName);
		// A valid name splits into exactly four parts (begin, end, MD5 and the png suffix); any
		// other shape yields null.
		if (split != null && split.length == 4) {
			if (!isAdOutDate(split)) {

				ai = new AdInfo();
				ai.path = getAdDirectory() + fileName;

				// The content is the target URL that saveAdMeta stored in the file named after the
				// MD5. If that file is absent, content stays null while path is still set.
				if (isAdFileExist(split[2])) {
					ai.content = readAdContent(split[2]);
				}

			}
		}

		return ai;
	}

	private static boolean isAdFileExist(String adFile) {
		if (TextUtils.isEmpty(adFile))
			return false;

		File file = new File(getAdDirectory() + adFile);
		if (file.exists()) {
			return true;
		}

		return false;
	}

	private static String readAdContent(String path) {
		return FileUtil.readFileToString(getAdDirectory() + path);
	}

	/**
	 * Compares in seconds: with begin 1000 and end 2000, a current time of 1500 is in date and
	 * 2500 is out. Unparsable times count as out of date.
	 */
	private static boolean isAdOutDate(String[] split) {
		try {
			long current = currentTimeSeconds();

			long st = Long.parseLong(split[0]);
			long et = Long.parseLong(split[1]);
			return current < st || current > et;

		} catch (Exception e) {
			AppLog.warnWithTrace("AdHelper", "isAdOutDate", e);
			return true;
		}
	}

	private static String findAdFileName() {
		String fileName = null;

		File adDir = new File(getAdDirectory());
		if (!adDir.exists()) {
			return fileName;
		}

		// Only finished images end in _png, so the download's _tmp file is never matched. With
		// several matches, the first entry returned by list is used.
		String[] list = adDir.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				if (filename.endsWith("_png")) {
					return true;
				}

				return false;
			}

		});

		if (list != null && list.length > 0) {
			fileName = list[0];
		}

		return fileName;
	}

	private void saveAdMeta(String md5, String url) {
		String path = getAdDirectory() + md5;
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}

		FileUtil.writeBytesToFile(path, url.getBytes());
	}

	private void clearAdFolder() {
		String path = getAdDirectory();
		File file = new File(path);
		if (file.exists()) {
			try {
				FileUtil.cleanDirectory(file);
			} catch (Exception e) {
				AppLog.warnWithTrace("AdHelper", "clearAdFolder", e);
			}
		}
	}

	private static String getAdDirectory() {
		return DirectoryConfig.getInstance().getBaseDir() + ".ad/";
	}

	private void downloadImage(final String url, final String md5,
			final String target, final long bt, final long et) {
		AppLog.warn("AdHelper", "downloadImage url = " + url);
		// Builds <begin>_<end>_<md5>. The download goes to the _tmp name and is renamed to the
		// _png name only after completion, so a partial file never looks like a stored ad.
		final String path = getAdDirectory() + String.valueOf(bt) + "_"
				+ String.valueOf(et) + "_" + md5;
		final String tmpPath = path + "_tmp";
		final DownloadTask downloadTask = new DownloadTask(context);
		downloadTask.setListener(new DownloadTask.DownloadListener() {

			@Override
			public void OnDownLoadProgress(DownloadTask task, int Progress) {
				AppLog.warn("AdHelper", "OnDownLoadProgress progress = "
						+ Progress);
			}

			@Override
			public void OnDownLoadCompleted(DownloadTask task) {
				AppLog.warn("AdHelper", "OnDownLoadCompleted");

				saveAdMeta(md5, target);

				File tmpFile = new File(tmpPath);
				tmpFile.renameTo(new File(path + "_png"));

				status = 3;
				task.cancel();
				Looper.myLooper().quit();
			}

			@Override
			public void OnDownLoadFailed(DownloadTask task) {
				AppLog.warn("AdHelper", "OnDownLoadFailed");
				status = 2;

				Looper.myLooper().quit();
			}

		});

		downloadTask.setUrl(url);
		downloadTask.setMd5(md5);
		downloadTask.setSavePath(tmpPath);
		downloadTask.start();
	}

	private static long currentTimeSeconds() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * Request for the cover ad. Parameters go into a sorted map with the screen size as spec, and
	 * scope 2 is added when CommonUtils reports an international context.
	 */
	public class CoverAdRequest extends JsonAsyncTask {

		public CoverAdRequest(Context context) {
			super(context);
		}

		@Override
		protected String getUrl() {
			return CommonUtils.getHttpsUrl(AppConfig.apiHost, "/cover_ad");
		}

		@Override
		protected TreeMap<String, String> buildParams(final String... args) {
			final TreeMap<String, String> params = new TreeMap<>();
			params.put("spec", getScreenSize());
			if (CommonUtils.isInternational(context)) {
				params.put("scope", "2");
			}
			return params;
		}

		/**
		 * Formats width by height in pixels, e.g. 1080x1920.
		 */
		private String getScreenSize() {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			return "" + String.valueOf(dm.widthPixels) + "x"
					+ String.valueOf(dm.heightPixels);
		}
	}

	public static class AdInfo {
		public String path;
		public String content;
	}
}
