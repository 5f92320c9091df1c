/*
 * Callback receiving bytes read so far, total length and completion.
 */
package com.qihoo.dr.utils.progress;

/**
 * ProgressListener 监听
 */
public interface ProgressListener {
	void onProgress(long progress, long total, boolean done);
}
