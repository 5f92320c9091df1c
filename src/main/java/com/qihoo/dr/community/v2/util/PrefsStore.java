/*
 * Gives one SharedPreferences file per user id from AccountManager. Each access reads the current
 * id and reopens the file when it differs from the one cached, so values never cross between
 * accounts. Reads and writes go through getPrefs, and AppContext.context must be set before the
 * first call.
 */
package com.qihoo.dr.community.v2.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo.drive.DrAccount.AccountManager;

public class PrefsStore {

	private static SharedPreferences prefs;
	private static String account = "";

	/**
	 * Treats null and empty alike, so two missing ids match and a missing id never matches a real
	 * one; otherwise it compares the strings with equals.
	 */
	private static boolean isSameAccount(String newAccount) {
		if (TextUtils.isEmpty(account) && TextUtils.isEmpty(newAccount)) {
			return true;
		}
		if (TextUtils.isEmpty(account) && !TextUtils.isEmpty(newAccount)) {
			return false;
		}
		if (!TextUtils.isEmpty(account) && TextUtils.isEmpty(newAccount)) {
			return false;
		}
		return account.equals(newAccount);
	}

	public static SharedPreferences getPrefs() {
		// Lazy loading
		// Get latest account each time to reload prefs when account changed
		final String newAccount = AccountManager.getUserId();
		if ((prefs == null) || !isSameAccount(newAccount)) {
			account = newAccount;
			// The file name is "dr_app_" followed by the id, so each id gets its own private
			// preferences file.
			prefs = AppContext.context.getSharedPreferences(
					"dr_app_" + account,
					Context.MODE_PRIVATE);
		}

		return prefs;
	}

	public static String getString(String key, String defValue) {
		return getPrefs().getString(key, defValue);
	}

	public static void putString(String key, String value) {
		SharedPreferences.Editor editor = getPrefs().edit();
		// The value is written once through apply(), and then the same editor is handed to
		// commitInBackground for a commit() off the calling thread.
		editor.putString(key, value).apply();
		commitInBackground(editor);
	}

	private static void commitInBackground(final SharedPreferences.Editor editor) {
		if (editor == null) {
			return;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				editor.commit();
			}
		}).start();
	}
}
