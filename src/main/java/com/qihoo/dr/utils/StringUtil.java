/*
 * String trimming helpers: quote stripping, repeated prefix and suffix removal, and length-capped
 * truncation with an ellipsis.
 */
package com.qihoo.dr.utils;

import android.text.TextUtils;

public class StringUtil {
    /**
     * Removes one double quote from each end only when both ends have one; a value quoted only at
     * the start comes back unchanged.
     */
    public static String stripQuotes(String str) {
        if (str != null && str.startsWith("\"") && str.endsWith("\"")) {
            return str.substring(1, str.length() - 1);
        } else {
            return str;
        }
    }

    /**
     * Strips listed prefixes until none matches, in any order; with prefixes a and b, "abab x"
     * goes to "bab x", then "ab x", and the recursion gives " x". Null or empty input is returned
     * as is.
     */
    public static String trimPrefixes(String str, String[] prefixes) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        boolean flag = true;
        String tmp = str;
        while (flag) {
            flag = false;
            for (String prefix : prefixes) {
                while (tmp.startsWith(prefix)) {
                    tmp = tmp.substring(prefix.length(), tmp.length());
                    flag = true;
                }
            }
            if (flag) {
                tmp = trimPrefixes(tmp, prefixes);
            }
        }
        return tmp;
    }

    /**
     * Mirror of trimPrefixes, working from the end of the string.
     */
    public static String trimSuffixes(String str, String[] suffixes) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        boolean flag = true;
        String tmp = str;
        while (flag) {
            flag = false;
            for (String suffix : suffixes) {
                while (tmp.endsWith(suffix)) {
                    tmp = tmp.substring(0, tmp.length() - suffix.length());
                    flag = true;
                }
            }
            if (flag) {
                tmp = trimSuffixes(tmp, suffixes);
            }
        }
        return tmp;
    }

    public static String truncateString(String string, int maxSize) {
        AppLog.warn(StringUtil.class.getSimpleName(), "simplifyString string = " + string + " maxSize = " + maxSize);
        if (TextUtils.isEmpty(string)) {
            return string;
        }
        AppLog.warn(StringUtil.class.getSimpleName(), "simplifyString string.length() = " + string.length());
        // Strings up to maxSize + 3 chars are kept, since cutting them would not shorten them;
        // with maxSize 5, "abcdefghij" becomes "abcde...".
        if (string.length() <= maxSize + 3) {
            return string;
        } else {
            String retStr = string.substring(0, maxSize) + "...";
            AppLog.warn(StringUtil.class.getSimpleName(), "simplifyString retStr = " + retStr);
            return retStr;
        }
    }
}
