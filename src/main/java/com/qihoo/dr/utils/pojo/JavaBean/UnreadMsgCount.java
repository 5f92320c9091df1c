package com.qihoo.dr.utils.pojo.JavaBean;

import android.content.Context;

import java.io.Serializable;

/**
 * Unread message counts of the "Mine" page, by kind; a new one counts nothing unread.
 */
public class UnreadMsgCount implements Serializable {
    public int commentCount;
    public int atMeCount;
    public int fansCount;
    public int sysMsgCount;

    public int getTotalUnreadCount(Context context) {
        return commentCount + atMeCount + fansCount + sysMsgCount;
    }
}
