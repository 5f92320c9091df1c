/*
 * Listener with two no-argument callbacks: one while video is connecting, one on finish.
 */
package com.qihoo.dr.camera;

public interface DownloadListener {
	void onVideoConnecting();
	void onFinish();
}
