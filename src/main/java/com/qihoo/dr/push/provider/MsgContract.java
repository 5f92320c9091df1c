package com.qihoo.dr.push.provider;

import android.net.Uri;

/**
 * Names of the store that keeps the received push messages.
 */
public class MsgContract {
    public static final String AUTHORITY = "com.qihoo.dr.push.msg";
    public static final String TABLE = "push_msg";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

    /**
     * "_id" is the row-id column name that Android's CursorAdapter requires.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_MSG_ID = "msg_id";
    public static final String COLUMN_QID = "qid";
    public static final String COLUMN_ACTION_TYPE = "action_type";
    public static final String COLUMN_MSG_STATUS = "msg_status";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_CONTENT = "content";
}
