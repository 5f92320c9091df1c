/*
 * Sends and receives the app's events through LocalBroadcastManager, so intents stay inside the
 * process. Each event name is one action string; a register method builds an IntentFilter for one
 * or more actions, and the matching send method builds an Intent with that action and, where there
 * is a payload, one or two extras. Several senders fire two actions in a row, a specific one first
 * and then a general one. Every LocalBroadcastManager call is wrapped so that a failure is logged
 * instead of thrown. Three methods reach outside it: dismissNotifications clears the app's
 * notifications, sendBackToHome starts an activity, and sendMediaScan posts a system-wide
 * broadcast.
 */
package com.qihoo.dr.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;


import java.io.File;
import java.io.Serializable;

/**
 * The app's in-process broadcasts. Each event has one action; a send method and its register
 * method use the same one, and the payload travels in the "ARG_DATA" extra unless the receiver
 * reads other keys. Everything goes through the LocalBroadcastManager, so every receiver can be
 * dropped with any of the unregister methods.
 */
public class BroadcastUtils {
    /**
     * Log tag for the warnings written when a register, unregister or send call throws.
     */
    private static final String TAG = "BroadcastUtils";
    /**
     * Prefix joined onto the event names; ACTION_LOGIN, for example, becomes
     * "com.qihoo.dr.action.LOGIN".
     */
    private static final String P = "com.qihoo.dr.action.";

    /**
     * The extra's type depends on the sender: a String (login usid, track id, media path), a
     * Parcelable, a Serializable, an int (count, page, read type, refresh id) or a boolean (submit
     * result). A receiver must read it with the getter for that type.
     */
    public static final String ARG_DATA = "ARG_DATA";

    public static final String ACTION_ACCOUNT = P + "ACCOUNT";
    public static final String ACTION_LOGIN_CHANGED = P + "LOGIN_CHANGED";
    public static final String ACTION_LOGIN = P + "LOGIN";
    public static final String ACTION_LOGOUT = P + "LOGOUT";
    public static final String ACTION_LOGIN_CANCEL = P + "LOGIN_CANCEL";
    public static final String ACTION_TOKEN_EXPIRED = P + "TOKEN_EXPIRED";
    public static final String ACTION_NEED_REG_TEL_NUM = P + "NEED_REG_TEL_NUM";
    public static final String ACTION_CAMERA_LIST_CHANGED = P + "CAMERA_LIST_CHANGED";
    public static final String ACTION_DEVICE_RESET = P + "DEVICE_RESET";
    public static final String ACTION_CAMERA_STATUS = P + "CAMERA_STATUS";
    public static final String ACTION_BANMA_STATION_SET = P + "BANMA_STATION_SET";
    public static final String ACTION_IOT_PUSH = P + "IOT_PUSH";
    public static final String ACTION_CAR_ADDED = P + "CAR_ADDED";
    public static final String ACTION_CHERRY_CHANGED = P + "CHERRY_CHANGED";
    public static final String ACTION_CHERRY_SUMMARY = P + "CHERRY_SUMMARY";
    public static final String ACTION_OPEN_MY_CHERRY = P + "OPEN_MY_CHERRY";
    public static final String ACTION_SMALL_AD_READY = P + "SMALL_AD_READY";
    public static final String ACTION_MSG_CHANGED = P + "MSG_CHANGED";
    public static final String ACTION_COMMENT_MSG_CHANGED = P + "COMMENT_MSG_CHANGED";
    public static final String ACTION_FANS_MSG_CHANGED = P + "FANS_MSG_CHANGED";
    public static final String ACTION_MSG_COUNT = P + "MSG_COUNT";
    public static final String ACTION_MSG_READ = P + "MSG_READ";
    public static final String ACTION_GIFT_CHANGED = P + "GIFT_CHANGED";
    public static final String ACTION_MEDIA_DELETED = P + "MEDIA_DELETED";
    public static final String ACTION_PHOTO_REFRESH = P + "PHOTO_REFRESH";
    public static final String ACTION_ADD_PLAY_COUNT = P + "ADD_PLAY_COUNT";
    public static final String ACTION_OPEN_COMMENT = P + "OPEN_COMMENT";
    /**
     * This action has no prefix, so its string is just "COMMENT_CHANGE"; IntentFilter matches
     * actions exactly, so only a filter built from this constant receives it.
     */
    public static final String ACTION_COMMENT_CHANGED = "COMMENT_CHANGE";
    public static final String ACTION_FOLLOW_CHANGED = P + "FOLLOW_CHANGED";
    public static final String ACTION_LIKE_STATUS = P + "LIKE_STATUS";
    public static final String ACTION_USER_REFRESH = P + "USER_REFRESH";
    public static final String ACTION_FINISH = P + "FINISH";
    public static final String ACTION_CLOSE = P + "CLOSE";
    public static final String ACTION_GOTO_HOME = P + "GOTO_HOME";
    public static final String ACTION_GOTO_COMMUNITY = P + "GOTO_COMMUNITY";
    public static final String ACTION_GOTO_TAB = P + "GOTO_TAB";
    public static final String ACTION_PUBLISH_RESULT = P + "PUBLISH_RESULT";
    public static final String ACTION_PUBLISH_FINISHED = P + "PUBLISH_FINISHED";
    public static final String ACTION_SHARE_RESULT = P + "SHARE_RESULT";
    public static final String ACTION_SHARE_VIDEO_RESULT = P + "SHARE_VIDEO_RESULT";
    public static final String ACTION_SHARE_DELETED = P + "SHARE_DELETED";
    public static final String ACTION_TAG_CHANGED = P + "TAG_CHANGED";
    public static final String ACTION_REFRESH = P + "REFRESH";
    public static final String ACTION_SCROLL_TO_TOP = P + "SCROLL_TO_TOP";
    public static final String ACTION_NORMAL_PHOTO = P + "NORMAL_PHOTO";
    public static final String ACTION_TRACK_DELETED = P + "TRACK_DELETED";
    public static final String ACTION_FW_UPDATED = P + "FW_UPDATED";
    public static final String ACTION_BIND_SUCCESS = P + "BIND_SUCCESS";
    public static final String ACTION_SHOW_PAGE = P + "SHOW_PAGE";
    public static final String ACTION_SUBMIT_RESULT = P + "SUBMIT_RESULT";
    public static final String ACTION_WEIBO_RESULT = P + "WEIBO_RESULT";
    public static final String ACTION_CAMERA_CONNECTED = P + "CAMERA_CONNECTED";
    public static final String ACTION_HEAD_IMAGE = P + "HEAD_IMAGE";

    // ---- core ----

    public static void registerReceiver(Context context, String action, BroadcastReceiver receiver) {
        // The argument order here is context, action, receiver, while the private registerFor
        // takes the receiver before the actions.
        registerFor(context, receiver, action);
    }

    /**
     * Builds one filter holding every given action, so a single receiver gets them all and has to
     * tell them apart with intent.getAction().
     */
    private static void registerFor(Context context, BroadcastReceiver receiver, String... actions) {
        try {
            IntentFilter filter = new IntentFilter();
            for (String action : actions) {
                filter.addAction(action);
            }
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        } catch (Throwable ex) {
            AppLog.warnWithTrace(TAG, "register", ex);
        }
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        try {
            // LocalBroadcastManager.unregisterReceiver drops every filter registered for this
            // receiver, so one call undoes all of its registrations at once.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        } catch (Throwable ex) {
            AppLog.warnWithTrace(TAG, "unregisterReceiver", ex);
        }
    }

    public static void sendBroadcast(Context context, Intent intent) {
        try {
            // LocalBroadcastManager delivers asynchronously: this returns before any receiver
            // runs, and a receiver registered later does not get an event that was already sent.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Throwable ex) {
            AppLog.warnWithTrace(TAG, "sendBroadcast", ex);
        }
    }

    public static void sendBroadcastIntent(Activity activity, Intent intent) {
        // An Activity is a Context, so this takes the same path as sendBroadcast.
        sendBroadcast(activity, intent);
    }

    private static void send(Context context, String action) {
        sendBroadcast(context, new Intent(action));
    }

    /**
     * A String argument resolves to this overload rather than the Serializable one, because String
     * is the more specific parameter type; the value is stored as a String extra.
     */
    private static void send(Context context, String action, String data) {
        sendBroadcast(context, new Intent(action).putExtra(ARG_DATA, data));
    }

    /**
     * An Intent argument also lands here, since Intent implements Parcelable.
     */
    private static void send(Context context, String action, Parcelable data) {
        sendBroadcast(context, new Intent(action).putExtra(ARG_DATA, data));
    }

    private static void send(Context context, String action, Serializable data) {
        sendBroadcast(context, new Intent(action).putExtra(ARG_DATA, data));
    }

    // ---- registrations that name no event: each takes the events its callers' receivers handle ----

    /** Sign-in state, like counts, finish, car position pushes, the small ad and firmware updates. */
    public static void registerReceiver(Context context, BroadcastReceiver receiver) {
        // Seven actions for one receiver; that receiver also gets the LOGIN_CHANGED event that
        // login, logout and account changes send.
        registerFor(context, receiver, ACTION_LOGIN_CHANGED, ACTION_LOGIN_CANCEL, ACTION_LIKE_STATUS,
                ACTION_FINISH, ACTION_IOT_PUSH, ACTION_SMALL_AD_READY, ACTION_FW_UPDATED);
    }

    /** Sign-in state, comment changes and profile refreshes. */
    public static void registerLocalReceiver(Context context, BroadcastReceiver receiver) {
        // Includes the unprefixed ACTION_COMMENT_CHANGED, which registerCommentReceiver also
        // listens for.
        registerFor(context, receiver, ACTION_LOGIN_CHANGED, ACTION_COMMENT_CHANGED, ACTION_USER_REFRESH);
    }

    /** Anything that changes the list of shares: a refresh, a deleted or a published share. */
    public static void registerGlobalReceiver(Context context, BroadcastReceiver receiver) {
        registerFor(context, receiver, ACTION_REFRESH, ACTION_SHARE_DELETED, ACTION_PUBLISH_FINISHED);
    }

    /** Follow changes and a finished device bind. */
    public static void register(Context context, BroadcastReceiver receiver) {
        registerFor(context, receiver, ACTION_FOLLOW_CHANGED, ACTION_BIND_SUCCESS);
    }

    /** A finished sign-in; the receivers unregister themselves on it. */
    public static void registerOnce(Context context, BroadcastReceiver receiver) {
        // Same filter as registerCompletion and registerLoginReceiver, so the three are
        // interchangeable.
        registerFor(context, receiver, ACTION_LOGIN);
    }

    public static void registerCompletion(Context context, BroadcastReceiver receiver) {
        registerFor(context, receiver, ACTION_LOGIN);
    }

    public static void registerBanmaChejiReceiver(Context context, BroadcastReceiver receiver) {
        registerFor(context, receiver, ACTION_BANMA_STATION_SET);
    }

    public static void registerApChangeReceiver(Context context, BroadcastReceiver receiver) {
        // Pairs with notifyConnected just below, which sends this action with no extra.
        registerFor(context, receiver, ACTION_CAMERA_CONNECTED);
    }

    public static void notifyConnected(Context context) {
        send(context, ACTION_CAMERA_CONNECTED);
    }

    // ---- unregister, under the names the callers use ----

    public static void unregister(Context context, BroadcastReceiver receiver) {
        // This and every unregister alias below call the same method, so any of them removes any
        // receiver, whichever register method added it.
        unregisterReceiver(context, receiver);
    }

    public static void unregisterCameraListReceiver(Context context, BroadcastReceiver receiver) {
        unregisterReceiver(context, receiver);
    }

    public static void unregisterCarPosReceiver(Context context, BroadcastReceiver receiver) {
        unregisterReceiver(context, receiver);
    }

    public static void unregisterCloseReceiver(Context context, BroadcastReceiver receiver) {
        unregisterReceiver(context, receiver);
    }

    public static void unregisterCommentLikeReceiver(Context context, BroadcastReceiver receiver) {
        unregisterReceiver(context, receiver);
    }

    public static void unregisterFinishReceiver(Context context, BroadcastReceiver receiver) {
        unregisterReceiver(context, receiver);
    }

    public static void unregisterLocalReceiver(Context context, BroadcastReceiver receiver) {
        unregisterReceiver(context, receiver);
    }

    public static void unregisterLoginReceiver(Context context, BroadcastReceiver receiver) {
        unregisterReceiver(context, receiver);
    }

    public static void unregisterRefreshReceiver(Context context, BroadcastReceiver receiver) {
        unregisterReceiver(context, receiver);
    }

    public static void unregisterShareVideoResultReceiver(Context context, BroadcastReceiver receiver) {
        unregisterReceiver(context, receiver);
    }

    public static void unregisterSysStatusReceiver(Context context, BroadcastReceiver receiver) {
        unregisterReceiver(context, receiver);
    }

    public static void unregisterTrackDeletedReceiver(Context context, BroadcastReceiver receiver) {
        unregisterReceiver(context, receiver);
    }

    public static void unregisterVideoDeleteReceiver(Context context, BroadcastReceiver receiver) {
        unregisterReceiver(context, receiver);
    }

    // ---- account ----

    public static void registerAccountReceiver(Context context, BroadcastReceiver receiver) {
        registerFor(context, receiver, ACTION_ACCOUNT);
    }

    /** The account SDK's change becomes the app's login-changed event. */
    public static void handleAccountChanged(Context context) {
        // Same event as notifyLoginChanged, with no extra.
        send(context, ACTION_LOGIN_CHANGED);
    }

    public static void registerAccountChangeReceiver(Context context, BroadcastReceiver receiver) {
        // This and registerLoginChangedReceiver build the same filter; its receivers hear login,
        // logout and account changes alike, since all three send this action.
        registerFor(context, receiver, ACTION_LOGIN_CHANGED);
    }

    public static void registerLoginChangedReceiver(Context context, BroadcastReceiver receiver) {
        registerFor(context, receiver, ACTION_LOGIN_CHANGED);
    }

    public static void notifyLoginChanged(Context context) {
        send(context, ACTION_LOGIN_CHANGED);
    }

    /** A new avatar picture; receivers read its file path from "ARG_HEAD_IMAGE_BITMAP". */
    public static void registerHeadImageReceiver(Context context, BroadcastReceiver receiver) {
        registerFor(context, receiver, ACTION_HEAD_IMAGE);
    }

    public static void sendHeadImageBroadcast(Context context, String path) {
        // The path travels under "ARG_HEAD_IMAGE_BITMAP", not ARG_DATA, and is read with
        // getStringExtra.
        sendBroadcast(context, new Intent(ACTION_HEAD_IMAGE).putExtra("ARG_HEAD_IMAGE_BITMAP", path));
    }

    public static void registerLoginReceiver(Context context, BroadcastReceiver receiver) {
        registerFor(context, receiver, ACTION_LOGIN);
    }

    /** data is the user's usid; receivers read it from ARG_DATA. */
    public static void sendLoginBroadcast(Context context, String data) {
        // Sends LOGIN carrying the usid first, then LOGIN_CHANGED with no extra; a receiver
        // registered for both is called twice, once per action.
        send(context, ACTION_LOGIN, data);
        send(context, ACTION_LOGIN_CHANGED);
    }

    public static void registerLogoutReceiver(Context context, BroadcastReceiver receiver) {
        registerFor(context, receiver, ACTION_LOGOUT);
    }

    public static void sendLogoutBroadcast(Context context) {
        // LOGOUT first, then the same payload-free LOGIN_CHANGED that sign-in sends, so a
        // LOGIN_CHANGED receiver has to check the sign-in state itself.
        send(context, ACTION_LOGOUT);
        send(context, ACTION_LOGIN_CHANGED);
    }

    public static void notifyLoggedOut(Context context) {
        sendLogoutBroadcast(context);
    }

    public static void registerLoginCancelReceiver(Context context, BroadcastReceiver receiver) {
        registerFor(context, receiver, ACTION_LOGIN_CANCEL);
    }

    public static void registerTokenExpiredReceiver(Context context, BroadcastReceiver receiver) {
        registerFor(context, receiver, ACTION_TOKEN_EXPIRED);
    }

    public static void sendSessionInvalid(Context context) {
        // Sends TOKEN_EXPIRED, the action registerTokenExpiredReceiver listens for.
        send(context, ACTION_TOKEN_EXPIRED);
    }

    public static void registerNeedRegTelNumReceiver(Context context, BroadcastReceiver receiver) {
        registerFor(context, receiver, ACTION_NEED_REG_TEL_NUM);
    }

    // ---- devices ----

    public static void registerCameraListReceiver(Context context, BroadcastReceiver receiver) {
        registerFor(context, receiver, ACTION_CAMERA_LIST_CHANGED);
    }

    public static void notifyCameraListChanged(Context context) {
        send(context, ACTION_CAMERA_LIST_CHANGED);
    }

    public static void sendBindSuccessBroadcast(Context context) {
        // A bind sends BIND_SUCCESS, which register() receivers get, and then CAMERA_LIST_CHANGED,
        // which registerCameraListReceiver receivers get.
        send(context, ACTION_BIND_SUCCESS);
        send(context, ACTION_CAMERA_LIST_CHANGED);
    }

    public static void registerResetReceiver(Context context, BroadcastReceiver receiver) {
        registerFor(context, receiver, ACTION_DEVICE_RESET);
    }

    public static void registerSysStatusReceiver(Context context, BroadcastReceiver receiver) {
        registerFor(context, receiver, ACTION_CAMERA_STATUS);
    }

    public static void sendCameraStatusBroadcast(Context context) {
        send(context, ACTION_CAMERA_STATUS);
    }

    public static void notifyBanmaStationSet(Context context) {
        send(context, ACTION_BANMA_STATION_SET);
    }

    public static void sendIotPushMsg(Context context, Parcelable msg) {
        // registerCarPosReceiver, registerCarLocationRefreshReceiver and the seven-action
        // registerReceiver all receive this Parcelable.
        send(context, ACTION_IOT_PUSH, msg);
    }

    public static void registerCarPosReceiver(Context context, BroadcastReceiver receiver) {
        registerFor(context, receiver, ACTION_IOT_PUSH);
    }

    public static void registerCarLocationRefreshReceiver(Context context, BroadcastReceiver receiver) {
        registerFor(context, receiver, ACTION_IOT_PUSH);
    }

    public static void sendFwUpdatedBroadcast(Context context) {
        send(context, ACTION_FW_UPDATED);
    }

    public static void registerTrackDeletedReceiver(Context context, BroadcastReceiver receiver) {
        registerFor(context, receiver, ACTION_TRACK_DELETED);
    }

    public static void sendTrackDeletedBroadcast(Context context, String trackId) {
        // The track id travels as a String in ARG_DATA.
        send(context, ACTION_TRACK_DELETED, trackId);
    }

    // ---- cherry points, ads, messages ----

    public static void registerCarInfoAddedReceiver(Context context, BroadcastReceiver receiver) {
        registerFor(context, receiver, ACTION_CAR_ADDED);
    }

    public static void notifyCarAdded(Context context) {
        send(context, ACTION_CAR_ADDED);
    }

    public static void registerCherryRefreshReceiver(Context context, BroadcastReceiver receiver) {
        registerFor(context, receiver, ACTION_CHERRY_CHANGED);
    }

    public static void sendCherryChangedBroadcast(Context context) {
        send(context, ACTION_CHERRY_CHANGED);
    }

    public static void registerCherrySummaryReceiver(Context context, BroadcastReceiver receiver) {
        registerFor(context, receiver, ACTION_CHERRY_SUMMARY);
    }

    public static void sendCherrySummary(Context context, Parcelable summary) {
        // The summary is a Parcelable in ARG_DATA; registerCherrySummaryReceiver listens for it.
        send(context, ACTION_CHERRY_SUMMARY, summary);
    }

    public static void registerExportedReceiver(Context context, BroadcastReceiver receiver) {
        // Listens for OPEN_MY_CHERRY, which openMyCherry sends with no extra; this registration is
        // local like every other here.
        registerFor(context, receiver, ACTION_OPEN_MY_CHERRY);
    }

    public static void openMyCherry(Context context) {
        send(context, ACTION_OPEN_MY_CHERRY);
    }

    public static void notifyAdReady(Context context) {
        // Goes to receivers added by the seven-action registerReceiver.
        send(context, ACTION_SMALL_AD_READY);
    }

    public static void notifyMsgChanged(Context context) {
        send(context, ACTION_MSG_CHANGED);
    }

    public static void notifyCommentMsgChanged(Context context) {
        // The specific event goes first, then the general MSG_CHANGED, so a receiver listening
        // only for MSG_CHANGED gets one call for either kind of message.
        send(context, ACTION_COMMENT_MSG_CHANGED);
        send(context, ACTION_MSG_CHANGED);
    }

    public static void notifyFansMsgChanged(Context context) {
        send(context, ACTION_FANS_MSG_CHANGED);
        send(context, ACTION_MSG_CHANGED);
    }

    public static void sendMessageCountBroadcast(Context context, int type, int count) {
        // Two int extras: the type under "ARG_TYPE" and the count under ARG_DATA, both read with
        // getIntExtra.
        sendBroadcast(context, new Intent(ACTION_MSG_COUNT).putExtra("ARG_TYPE", type).putExtra(ARG_DATA, count));
    }

    public static void sendMessageReadChanged(Context context, int type) {
        // The type is an int in ARG_DATA. setMsgRead below sends the same action with no extra, so
        // a receiver reading getIntExtra gets its own default value then.
        sendBroadcast(context, new Intent(ACTION_MSG_READ).putExtra(ARG_DATA, type));
    }

    public static void setMsgRead(Context context) {
        send(context, ACTION_MSG_READ);
    }

    public static void sendShowPageBroadcast(Context context, int page) {
        // The page is an int in ARG_DATA.
        sendBroadcast(context, new Intent(ACTION_SHOW_PAGE).putExtra(ARG_DATA, page));
    }

    public static void dismissNotifications(Context context) {
        try {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        } catch (Throwable ex) {
            AppLog.warnWithTrace(TAG, "dismissNotifications", ex);
        }
    }

    public static void sendSubmitResult(Context context, boolean success) {
        // The result is a boolean in ARG_DATA, read with getBooleanExtra.
        sendBroadcast(context, new Intent(ACTION_SUBMIT_RESULT).putExtra(ARG_DATA, success));
    }

    // ---- community ----

    public static void notifyGiftChanged(Context context) {
        send(context, ACTION_GIFT_CHANGED);
    }

    public static void registerAddPlayCountReceiver(Context context, BroadcastReceiver receiver) {
        registerFor(context, receiver, ACTION_ADD_PLAY_COUNT);
    }

    public static void sendShareItemBroadcast(Context context, Parcelable item) {
        // The item rides on the ADD_PLAY_COUNT action, which registerAddPlayCountReceiver
        // receives.
        send(context, ACTION_ADD_PLAY_COUNT, item);
    }

    public static void registerCommentLikeReceiver(Context context, BroadcastReceiver receiver) {
        // Listens for OPEN_COMMENT, which both sendCommentLikeSuccess and sendOpenCommentBroadcast
        // send, so the action alone does not tell the two apart.
        registerFor(context, receiver, ACTION_OPEN_COMMENT);
    }

    public static void sendCommentLikeSuccess(Context context, Serializable comment) {
        send(context, ACTION_OPEN_COMMENT, comment);
    }

    public static void sendOpenCommentBroadcast(Context context, Serializable comment) {
        send(context, ACTION_OPEN_COMMENT, comment);
    }

    public static void registerCommentReceiver(Context context, BroadcastReceiver receiver) {
        // Receives the unprefixed "COMMENT_CHANGE" action, which registerLocalReceiver also
        // receives.
        registerFor(context, receiver, ACTION_COMMENT_CHANGED);
    }

    public static void registerFollowChangedReceiver(Context context, BroadcastReceiver receiver) {
        // This and the two methods after it build the same FOLLOW_CHANGED filter; register()
        // receivers get the event too.
        registerFor(context, receiver, ACTION_FOLLOW_CHANGED);
    }

    public static void registerFollowRefreshReceiver(Context context, BroadcastReceiver receiver) {
        registerFor(context, receiver, ACTION_FOLLOW_CHANGED);
    }

    public static void registerFollowResultReceiver(Context context, BroadcastReceiver receiver) {
        registerFor(context, receiver, ACTION_FOLLOW_CHANGED);
    }

    public static void sendFollowResult(Context context, Parcelable result) {
        // The result is a Parcelable in ARG_DATA.
        send(context, ACTION_FOLLOW_CHANGED, result);
    }

    public static void registerLikeStatusReceiver(Context context, BroadcastReceiver receiver) {
        registerFor(context, receiver, ACTION_LIKE_STATUS);
    }

    public static void sendLikeBroadcast(Context context, String shareId, int likeCount) {
        // The share id (String) and the new count (int) travel under their own keys, not ARG_DATA;
        // registerLikeStatusReceiver and the seven-action registerReceiver both receive it.
        sendBroadcast(context, new Intent(ACTION_LIKE_STATUS)
                .putExtra("ARG_LIKE_STATUS_NEED_REFRESH_ID", shareId)
                .putExtra("ARG_LIKE_COUNT_NEED_REFRESH", likeCount));
    }

    public static void sendLikeCountChanged(Context context, String shareId, int likeCount) {
        sendLikeBroadcast(context, shareId, likeCount);
    }

    public static void registerProfileRefreshReceiver(Context context, BroadcastReceiver receiver) {
        registerFor(context, receiver, ACTION_USER_REFRESH);
    }

    public static void sendUserBroadcast(Context context, String qid) {
        // The qid travels under "ARG_LIKE_STATUS_NEED_REFRESH_QID"; registerProfileRefreshReceiver
        // and registerLocalReceiver both receive it.
        sendBroadcast(context, new Intent(ACTION_USER_REFRESH).putExtra("ARG_LIKE_STATUS_NEED_REFRESH_QID", qid));
    }

    public static void sendUserLiked(Context context, String qid) {
        sendUserBroadcast(context, qid);
    }

    public static void registerShareDeletedReceiver(Context context, BroadcastReceiver receiver) {
        registerFor(context, receiver, ACTION_SHARE_DELETED);
    }

    public static void sendShareDeletedBroadcast(Context context, Parcelable item) {
        // registerShareDeletedReceiver and registerGlobalReceiver both receive this.
        send(context, ACTION_SHARE_DELETED, item);
    }

    public static void sendTagChangedBroadcast(Context context) {
        send(context, ACTION_TAG_CHANGED);
    }

    public static void registerNormalPhotoReceiver(Context context, BroadcastReceiver receiver) {
        registerFor(context, receiver, ACTION_NORMAL_PHOTO);
    }

    public static void registerScrollToTopReceiver(Context context, BroadcastReceiver receiver) {
        registerFor(context, receiver, ACTION_SCROLL_TO_TOP);
    }

    public static void registerRefreshReceiver(Context context, BroadcastReceiver receiver) {
        registerFor(context, receiver, ACTION_REFRESH);
    }

    public static void sendRefreshBroadcast(Context context) {
        // Sends REFRESH with no extra; a receiver reading the id with getIntExtra gets its
        // default.
        send(context, ACTION_REFRESH);
    }

    /** The list that owns action reloads the item with this id (read as an int from ARG_DATA). */
    public static void sendRefreshBroadcast(Context context, String action, int id) {
        // For example sendRefreshBroadcast(context, ACTION_REFRESH, 5) reaches
        // registerRefreshReceiver and registerGlobalReceiver receivers with ARG_DATA 5; any action
        // string works, including one with no register method here.
        sendBroadcast(context, new Intent(action).putExtra(ARG_DATA, id));
    }

    // ---- publishing, sharing, navigation ----

    public static void registerPublishReceiver(Context context, BroadcastReceiver receiver) {
        registerFor(context, receiver, ACTION_PUBLISH_RESULT);
    }

    public static void sendShareResultToActivity(Context context, Parcelable result) {
        // The same result goes out twice: as PUBLISH_RESULT first, then as SHARE_VIDEO_RESULT,
        // each to its own receivers.
        send(context, ACTION_PUBLISH_RESULT, result);
        send(context, ACTION_SHARE_VIDEO_RESULT, result);
    }

    public static void registerShareVideoResultReceiver(Context context, BroadcastReceiver receiver) {
        registerFor(context, receiver, ACTION_SHARE_VIDEO_RESULT);
    }

    public static void registerShareReceiver(Context context, BroadcastReceiver receiver) {
        registerFor(context, receiver, ACTION_SHARE_RESULT);
    }

    public static void sendShareResultToFragment(Context context, Parcelable result) {
        // SHARE_RESULT, received through registerShareReceiver.
        send(context, ACTION_SHARE_RESULT, result);
    }

    public static void sendPublishFinished(Context context) {
        // Reaches registerGlobalReceiver receivers with no extra.
        send(context, ACTION_PUBLISH_FINISHED);
    }

    public static void registerShareResultReceiver(Context context, BroadcastReceiver receiver) {
        registerFor(context, receiver, ACTION_WEIBO_RESULT);
    }

    /** The Weibo SDK's reply intent is handed on whole, in ARG_DATA. */
    public static void sendWeiboResult(Context context, Intent intent) {
        // The Intent is nested whole as a Parcelable extra; the receiver reads it back with
        // getParcelableExtra(ARG_DATA).
        send(context, ACTION_WEIBO_RESULT, intent);
    }

    public static void handleWeiboIntent(Context context, Intent intent) {
        sendWeiboResult(context, intent);
    }

    public static void registerFinishReceiver(Context context, BroadcastReceiver receiver) {
        registerFor(context, receiver, ACTION_FINISH);
    }

    public static void registerCloseReceiver(Context context, BroadcastReceiver receiver) {
        registerFor(context, receiver, ACTION_CLOSE);
    }

    /** Back to the home screen: ActivityMain (singleTask) comes to the front and the screens above it close. */
    public static void sendBackToHome(Context context) {
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the screen; without it
        // startActivity from such a context throws. Unlike the broadcast helpers, a failure here
        // is not caught.
        context.startActivity(new Intent(context, com.qihoo.drive.ActivityMain.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    public static void sendGotoHomeBroadcast(Context context) {
        // This and the next two sends carry no extra.
        send(context, ACTION_GOTO_HOME);
    }

    public static void sendGotoCommunityBroadcast(Context context) {
        send(context, ACTION_GOTO_COMMUNITY);
    }

    public static void sendGotoTabBroadcast(Context context) {
        send(context, ACTION_GOTO_TAB);
    }

    // ---- local media ----

    public static void registerVideoDeleteReceiver(Context context, BroadcastReceiver receiver) {
        // This and registerPhotoDeletedReceiver share one filter, so both hear video and photo
        // deletions alike.
        registerFor(context, receiver, ACTION_MEDIA_DELETED);
    }

    public static void registerPhotoDeletedReceiver(Context context, BroadcastReceiver receiver) {
        registerFor(context, receiver, ACTION_MEDIA_DELETED);
    }

    public static void notifyMediaDeleted(Context context, String path) {
        // The deleted file's path is a String in ARG_DATA.
        send(context, ACTION_MEDIA_DELETED, path);
    }

    public static void registerPhotoRefreshReceiver(Context context, BroadcastReceiver receiver) {
        registerFor(context, receiver, ACTION_PHOTO_REFRESH);
    }

    public static void notifyMediaScan(Context context) {
        send(context, ACTION_PHOTO_REFRESH);
    }

    /** Tells the system media scanner that the file at path changed (or is gone). */
    public static void sendMediaScan(Context context, String path) {
        try {
            // A system-wide broadcast through Context.sendBroadcast, not the local manager, so
            // local receivers never see it. A null path makes new File throw, and the catch logs
            // it.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
        } catch (Throwable ex) {
            AppLog.warnWithTrace(TAG, "sendMediaScan", ex);
        }
    }
}
