/*
 * Formats time values for display: a second count becomes zero-padded hh:mm:ss, and
 * comma-separated date-time strings become a slash-joined date or a 12-hour time with AM or PM.
 */
package com.qihoo.dr.util;

import com.Jalvotro.smartphone.util.Log;

public class DateUtil {
	private static final String TAG = "DateUtil";

	/**
	 * Each part below 10 gets a leading zero; for example 3725 gives 1, 2 and 5, so "01:02:05".
	 */
	public static String timeForSecond(int second) {

		String hour = String.valueOf(second / 3600);
		String min = String.valueOf(second % 3600 / 60);
		String sec = String.valueOf(second % 3600 % 60);

		if (Integer.parseInt(hour) < 10) {
			hour = "0" + hour;
		}
		if (Integer.parseInt(min) < 10) {
			min = "0" + min;
		}
		if (Integer.parseInt(sec) < 10) {
			sec = "0" + sec;
		}
		String time = hour + ":" + min + ":" + sec;
		return time;
	}
	
	//yyyy/mm/dd
	public static String albumListDate(String time) {
		/* 时间格式化，字符串拆分 */
		int n = time.indexOf(",");
		// A comma must follow the day field, so "a,b,c,d" gives "a/b/c" while "a,b,c" throws from
		// substring.
		String year = time.substring(0, n);
		time = time.substring(n + 1);
		n = time.indexOf(",");
		String month = time.substring(0, n);
		time = time.substring(n + 1);
		n = time.indexOf(",");
		String day = time.substring(0, n);
		String date = year + "/" + month + "/" + day;
		Log.i("ModaLog", "VideoTime: DateUtil albumListDate" + " date=" + date);
		return date;
	}

	/**
	 * Needs five commas: hour and minute follow the third and fourth, and all text after the fifth
	 * is the seconds.
	 */
	public static String albumListTimeofDate(String time) {
		/* 时间格式化，字符串拆分 */
		int n = time.indexOf(",");
		String year = time.substring(0, n);
		time = time.substring(n + 1);
		n = time.indexOf(",");
		String month = time.substring(0, n);
		time = time.substring(n + 1);
		n = time.indexOf(",");
		String day = time.substring(0, n);
		time = time.substring(n + 1);
		n = time.indexOf(",");
		String h = time.substring(0, n);
		time = time.substring(n + 1);
		n = time.indexOf(",");
		String m = time.substring(0, n);
		time = time.substring(n + 1);
		String s = time;
		int hournum = Integer.parseInt(h);
		String mAmPmStr = "AM";
		// "13" becomes "1" PM, "12" stays PM, "0" becomes "12" AM; hours 1 to 11 keep their
		// original text.
		if (hournum > 12) {
			hournum -= 12;
			h = Integer.toString(hournum);
			mAmPmStr = "PM";
		} else if (hournum == 12) {
			h = Integer.toString(hournum);
			mAmPmStr = "PM";
		} else if (hournum == 0) {
			hournum += 12;
			h = Integer.toString(hournum);
			mAmPmStr = "AM";
		}
		String TimeofDate = h + ":" + m + ":" + s + " " + mAmPmStr;
		Log.e("ModaLog", "VideoTime: DateUtil albumListTimeofDate" + " TimeofDate=" + TimeofDate);
		return TimeofDate;
	}

}
