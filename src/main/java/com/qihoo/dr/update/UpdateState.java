/*
 * Stages of app patch, APK and firmware updates, plus None, Canceled and Error.
 */
package com.qihoo.dr.update;

public enum UpdateState {
	None,
	AppUpdateChecking,
	AppUpdateCheckOver,
	Canceled,
	PatchDownloading,
	PatchDownloadError,
	ApkPatchError,
	ApkDownloading,
	ApkDownloaded,
	Error,
	FwDownloading,
	FwkDownloaded
}
