package com.qihoo.dr.utils;

import android.app.Application;

public interface AppProvider {
	String getSeatVersion();
	com.qihoo.dr.update.FwCheckUpdateInfo getEdogUpdateInfo();

	String getDeviceId();
	Application getApplication();
	com.qihoo.dr.update.FwCheckUpdateInfo getFwUpdateInfo();

	void setSeatSn(String sn);
	String putObject(Object object);
	Object takeObject(String key);

	String getM2DvrIfNeed();
	void setCurrentSn(String sn);
	String getCurrentSn();

	/** The type of the last release still waiting for its share to be logged; null when none. */
	default String getReleaseType() {
		return PrefsStore.getString(getApplication(), "app_provider", "release_type");
	}

	default void setReleaseType(String releaseType) {
		PrefsStore.putString(getApplication(), "app_provider", "release_type", releaseType);
	}
}
