package com.qihoo.dr.camera;

import com.qihoo.dr.connector.ProgressListener;

/**
 * onCancel fires when cancellation is requested. onCancelled fires once the task actually ends
 * cancelled.
 */
public abstract class DownloadCallback implements ProgressListener {
	public abstract void onProgress(int donwloadedIndex, int donwloadSize);

	public abstract void onFinish(String filename);

	public abstract void onProgressText(String... values);

	public abstract void onCancel();

	public abstract void onCancelled();

}
