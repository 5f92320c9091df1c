/*
 * Stores each received push message as one row keyed by its message id, and flips rows to read.
 * One lazily created SQLiteOpenHelper serves every call, and each public method opens the database
 * through getDb. Besides the columns that the updates filter on (msg_id, qid, action_type,
 * msg_status), the whole message is kept as Gson JSON in the content column.
 */
package com.qihoo.dr.push.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.qihoo.dr.utils.pojo.JavaBean.PushMsg;

/**
 * Keeps the received push messages and their read state (msg_status 1 = read).
 */
public class MsgDbMgr {
    private static final String DB_NAME = "push_msg.db";
    /**
     * Created once and shared by every caller; getDb's class lock keeps two threads from making
     * two helpers.
     */
    private static DbHelper helper;

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            // Schema version 1 with an empty onUpgrade: changing the CREATE statement reaches only
            // devices whose database does not exist yet.
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // msg_id is UNIQUE, so the database itself also refuses a second row for the same
            // message id.
            db.execSQL("CREATE TABLE " + MsgContract.TABLE + " ("
                    + MsgContract.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + MsgContract.COLUMN_MSG_ID + " TEXT UNIQUE, "
                    + MsgContract.COLUMN_QID + " TEXT, "
                    + MsgContract.COLUMN_ACTION_TYPE + " INTEGER, "
                    + MsgContract.COLUMN_MSG_STATUS + " INTEGER, "
                    + MsgContract.COLUMN_TIME + " INTEGER, "
                    + MsgContract.COLUMN_CONTENT + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static synchronized SQLiteDatabase getDb(Context context) {
        if (helper == null) {
            // Built from the application context, so the static helper does not keep an Activity
            // alive.
            helper = new DbHelper(context.getApplicationContext());
        }
        // SQLiteOpenHelper keeps the opened database, so calls after the first reuse it instead of
        // reopening.
        return helper.getWritableDatabase();
    }

    /**
     * Returns the new row id, or -1 when a message with the same id is stored already.
     */
    public static long insertOrUpdateMsg(Context context, PushMsg msg) {
        SQLiteDatabase db = getDb(context);
        // msg_id is stored and matched as text, so id 42 is written and looked up as "42".
        Cursor cursor = db.query(MsgContract.TABLE, new String[]{MsgContract.COLUMN_ID},
                MsgContract.COLUMN_MSG_ID + "=?", new String[]{String.valueOf(msg.id)}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                // An existing row is returned as -1 and left unchanged; its status and content are
                // not overwritten.
                return -1;
            }
        } finally {
            // The finally block closes the cursor on the early return as well.
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put(MsgContract.COLUMN_MSG_ID, String.valueOf(msg.id));
        values.put(MsgContract.COLUMN_QID, msg.qid);
        values.put(MsgContract.COLUMN_ACTION_TYPE, msg.action_type);
        values.put(MsgContract.COLUMN_MSG_STATUS, msg.msg_status);
        values.put(MsgContract.COLUMN_TIME, msg.time);
        values.put(MsgContract.COLUMN_CONTENT, new Gson().toJson(msg));
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, for example
        // on the UNIQUE msg_id.
        return db.insert(MsgContract.TABLE, null, values);
    }

    /**
     * True when the message was stored and unread.
     */
    public static boolean setMsgReaded(Context context, PushMsg msg) {
        ContentValues values = new ContentValues();
        values.put(MsgContract.COLUMN_MSG_STATUS, 1);
        // The status<>1 condition makes a repeat call report false: a stored row with status 0
        // updates 1 row and gives true, and calling again updates 0 rows and gives false. A row
        // whose status is NULL never matches, because NULL<>1 is not true in SQL.
        return getDb(context).update(MsgContract.TABLE, values,
                MsgContract.COLUMN_MSG_ID + "=? AND " + MsgContract.COLUMN_MSG_STATUS + "<>1",
                new String[]{String.valueOf(msg.id)}) > 0;
    }

    public static void setAllCommentMsgReaded(Context context, String qid) {
        // Marks every row with action_type 20 for this qid.
        setAllReaded(context, qid, 20);
    }

    public static void setAllFansMsgReaded(Context context, String qid) {
        // Marks every row with action_type 22 for this qid.
        setAllReaded(context, qid, 22);
    }

    private static void setAllReaded(Context context, String qid, int actionType) {
        ContentValues values = new ContentValues();
        values.put(MsgContract.COLUMN_MSG_STATUS, 1);
        // A null qid becomes "", which matches rows stored with an empty qid, not rows whose qid
        // is NULL. There is no status filter here, so rows that are already read are rewritten,
        // and the updated-row count is dropped.
        getDb(context).update(MsgContract.TABLE, values,
                MsgContract.COLUMN_ACTION_TYPE + "=? AND " + MsgContract.COLUMN_QID + "=?",
                new String[]{String.valueOf(actionType), qid == null ? "" : qid});
    }
}
