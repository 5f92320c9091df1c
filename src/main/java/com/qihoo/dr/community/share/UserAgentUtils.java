package com.qihoo.dr.community.share;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.qihoo.dr.community.Constants2;
import com.qihoo.dr.community.v2.web.UrlOpener;
import com.qihoo.dr.utils.view.RichText;

/**
 * What the community screens share: the app's version for the User-Agent, photo addresses,
 * times and places as shown, and opening the links in a post's text.
 */
public class UserAgentUtils {
	private final Context context;

	private UserAgentUtils(Context context) {
		this.context = context;
	}

	public static UserAgentUtils getInstance(Context context) {
		return new UserAgentUtils(context);
	}

	/** Opens a link of a post's text in the app's web view; false for an empty one. */
	public boolean handleUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		UrlOpener.InstanceHolder.instance.open(context, url, null, false, false, false);
		return true;
	}

	public static RichText.OnUrlClickListener getUrlClickListener(final Context context) {
		return new RichText.OnUrlClickListener() {
			@Override
			public boolean onUrlClick(String url) {
				return getInstance(context).handleUrl(url);
			}
		};
	}

	/** The app's version name, which follows "cars-android-" in the User-Agent. */
	public static String buildUserAgent(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * The address of a photo: a full URL as it is, a path on the community server otherwise. The
	 * thumbnail is asked for with type=thumb.
	 */
	public static String getPhotoUrl(String photo, boolean thumb) {
		if (TextUtils.isEmpty(photo)) {
			return "";
		}
		String url = photo.toLowerCase().startsWith("http") ? photo
				: "https://" + Constants2.serverUrl + (photo.startsWith("/") ? "" : "/") + photo;
		return thumb ? url + (url.contains("?") ? "&" : "?") + "type=thumb" : url;
	}

	/** City and address as one line; either may be empty. */
	public static String formatAddress(String city, String addr) {
		if (TextUtils.isEmpty(city)) {
			return TextUtils.isEmpty(addr) ? "" : addr;
		}
		if (TextUtils.isEmpty(addr) || addr.startsWith(city)) {
			return TextUtils.isEmpty(addr) ? city : addr;
		}
		return city + " " + addr;
	}

	public static String formatTime(Context context, String createTime, String systemTime) {
		return formatTime(context, createTime, systemTime, false);
	}

	/**
	 * How long before the server's time (both in seconds) a post or comment was made, e.g.
	 * "5 minutes ago"; abbreviated gives the short form. Unreadable times give "".
	 */
	public static String formatTime(Context context, String createTime, String systemTime, boolean abbreviated) {
		long created;
		long now;
		try {
			created = Long.parseLong(createTime) * 1000;
		} catch (Exception e) {
			return "";
		}
		try {
			now = Long.parseLong(systemTime) * 1000;
		} catch (Exception e) {
			now = System.currentTimeMillis();
		}
		if (created > now) {
			created = now;
		}
		return DateUtils.getRelativeTimeSpanString(created, now, DateUtils.MINUTE_IN_MILLIS,
				abbreviated ? DateUtils.FORMAT_ABBREV_RELATIVE : 0).toString();
	}
}
