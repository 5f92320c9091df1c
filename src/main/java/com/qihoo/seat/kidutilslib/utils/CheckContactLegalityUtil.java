/*
 * Validates a contact number typed by the user and shows a toast naming the problem when it fails.
 * checkContactLegality runs the public checks in order: any character above 127, any non-digit,
 * fewer than 5 digits, and finally the number must match either the mobile pattern or the QQ
 * pattern.
 */
package com.qihoo.seat.kidutilslib.utils;

import android.content.Context;
import android.widget.Toast;

import com.qihoo.seat.kidutilslib.R;

import java.util.regex.Pattern;

public class CheckContactLegalityUtil {

    /**
     * "12345" passes as QQ; "01234" fails both patterns; "" passes the first two checks and is
     * rejected as too short; null throws in isChineseChar.
     */
    public static boolean checkContactLegality(Context mContext, String mContactNumber) {
        if (isChineseChar(mContactNumber)) {
            Toast.makeText(mContext,
                    mContext.getResources().
                            getString(R.string.kidsmart_contact_format_error_char), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!isNumeric(mContactNumber)) {
            Toast.makeText(mContext,
                    mContext.getResources().
                            getString(R.string.kidsmart_contact_format_error_char), Toast.LENGTH_SHORT).show();
            return false;
        } else if (isNumeric(mContactNumber)) {
            if (mContactNumber.length() < 5) {
                Toast.makeText(mContext,
                        mContext.getResources().
                                getString(R.string.kidsmart_contact_num_short_char), Toast.LENGTH_SHORT).show();
                return false;
            } else if (!isMobileNO(mContactNumber ) && !isQQ(mContactNumber)) {
                Toast.makeText(mContext,
                        mContext.getResources().
                                getString(R.string.kidsmart_contact_format_error_char), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;
    }


    /**
     * (byte) c != c holds for any char above 127, so any non-ASCII character returns true, not
     * only Chinese ones.
     */
    public static boolean isChineseChar(String str) {
        if (str.equals("")) return false;
        char[] chars = str.toCharArray();
        for (char c : chars)
            if ((byte) c != c)
                return true;
        return false;
    }

    /**
     * Empty text counts as numeric because the loop never runs.
     */
    public static boolean isNumeric(String str) {
        for (int i = str.length(); --i >= 0; ) {
            if (!Character.isDigit(str.charAt(i)))
                return false;
        }
        return true;
    }

    public static boolean isMobileNO(String phoneNumber) {
        Pattern pattern;
        // Matches exactly 11 digits beginning with 1.
        pattern = Pattern.compile("^1[0-9]{10}$");
        if (pattern.matcher(phoneNumber).matches()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isQQ(String phoneNumber) {
        Pattern pattern;
        // Matches 5 to 12 digits with no leading zero.
        pattern = Pattern.compile("^[1-9][0-9]{4,11}$");
        if (pattern.matcher(phoneNumber).matches()) {
            return true;
        } else {
            return false;
        }
    }

}
