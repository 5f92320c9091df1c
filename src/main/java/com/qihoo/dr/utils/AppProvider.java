package com.qihoo.dr.utils;

import android.app.Application;

public interface AppProvider {
	String getUserAgent();
	com.qihoo.dr.update.FwCheckUpdateInfo getCache();

	String getDeviceId();
	Application getApplication();
	com.qihoo.dr.update.FwCheckUpdateInfo getPrefs();

	void removeKey(String key);
	String toJson(Object object);
	Object loadObject(String key);

	String getPackageName();
	void setToken(String token);
	String getToken();

}
