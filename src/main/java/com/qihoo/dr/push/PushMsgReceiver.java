/*
 * Receives push broadcasts, filters and stores the messages, posts notifications, and opens the
 * matching screen when a notification is tapped. For the push SDK action, onReceive parses the
 * payload as a PushMsg; a payload that fails to parse goes to dispatchPayload, which decrypts it
 * and builds PushMsg objects with action types 1001, 1002 or 1004. Parsed messages pass type,
 * login and qid checks, are stored through MsgDbMgr and broadcast, and are then shown only if the
 * settings allow it. For the notification action, buildLaunchIntent maps the message's action type
 * to an Intent and attaches the message under ARG_PUSH_MSG for PushIntentHelper.consumePushMsg.
 */
package com.qihoo.dr.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.qihoo.drive.ActivityCarDvr;
import com.qihoo.drive.ActivityFansList;
import com.qihoo.drive.ActivityMain;
import com.qihoo.drive.ActivityParkingMonitorDetail;
import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.drive.DrApplication;
import com.qihoo.drive.SystemMessageDetialWebActivity;
import com.qihoo.dr.community.ActivityChannel;
import com.qihoo.dr.community.PhotoDetailActivity;
import com.qihoo.dr.env.SettingsPrefs;
import com.qihoo.dr.push.notification.NotificationBuilder;
import com.qihoo.dr.push.notification.NotificationHelper;
import com.qihoo.dr.push.provider.MsgDbMgr;
import com.qihoo.dr.update.FwCheckUpdateInfo;
import com.qihoo.dr.update.UpdateMgr;
import com.qihoo.dr.utils.AesCrypto;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DeviceUtils2;
import com.qihoo.dr.utils.SettingCommon;
import com.qihoo.dr.utils.analytics.StatAgentHelper;
import com.qihoo.dr.utils.pojo.JavaBean.FwOtaPushMsg;
import com.qihoo.dr.utils.pojo.JavaBean.IotPushMsg;
import com.qihoo.dr.utils.pojo.JavaBean.PushMsg;

import java.util.ArrayList;

import org.json.JSONObject;

public class PushMsgReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "PushMsgReceiver";

    /**
     * Base64-decodes the payload, AES-CBC decrypts it with the IoT logging key and returns the
     * text. Empty input or any failure returns null, and each attempt reports a success or fail
     * stat event, with the exception message as the reason on failure.
     */
    private static String decryptPayload(Context context, String payload) {
        if (TextUtils.isEmpty(payload)) {
            return null;
        }
        String key = SettingCommon.getIotLoggingKey(context);
        try {
            final byte[] payloadBytes = payload.getBytes();
            final byte[] decodePayloadBytes = Base64.decode(payloadBytes, Base64.DEFAULT);
            final byte[] rawBytes = AesCrypto.decryptAesCbc(decodePayloadBytes, key, key);
            final String decryptMsg = new String(rawBytes);
            AppLog.warn(LOG_TAG, "decryptMsg decryptMsg = " + decryptMsg);
            StatAgentHelper.onEventWithTwoParams(context, "push_msg_decrypt", "result", "success", "reason", "none");
            return decryptMsg;
        } catch (Throwable e) {
            AppLog.warnWithTrace(LOG_TAG, "decryptMsg", e);
            StatAgentHelper.onEventWithTwoParams(context, "push_msg_decrypt", "result", "fail", "reason", e.getMessage());
            return null;
        }
    }


    /**
     * Handles payloads that are not plain PushMsg JSON. Types 1001 and 1004 always post a
     * notification, 1003 posts one only if shouldShowFwOta agrees, and 4 is re-broadcast as an
     * IotPushMsg without a notification. Any other type, including a missing one (read as 0), is
     * ignored.
     */
    public static void dispatchPayload(Context context, String payload) {
        String jsonString = decryptPayload(context, payload);
        try {
            // If decryption returned null this parse throws, and the catch below only logs it.
            JSONObject jsonMsg = new JSONObject(jsonString);
            int msgType = jsonMsg.optInt("type");
            if (msgType == 1001) {
                IotPushMsg iotPushMsg = new Gson().fromJson(jsonString, IotPushMsg.class);
                PushMsg pushMsg = new PushMsg();
                // The notification id is generated from the still-empty message and stored in both
                // notification_id and notifyId.
                int notifyId = pushMsg.notification_id = NotificationBuilder.generateId(pushMsg);
                // The action type set here, together with the full decrypted JSON kept in
                // action_content, lets buildLaunchIntent parse the JSON again when the
                // notification is tapped.
                pushMsg.action_type = 1001;
                pushMsg.action_content = jsonString;
                pushMsg.title = iotPushMsg.data.title;
                pushMsg.message = iotPushMsg.data.msg;
                NotificationHelper.showNotification(context, NotificationBuilder.createNotification(context, pushMsg), notifyId);
            } else if (msgType == 4) {
                IotPushMsg iotPushMsg = new Gson().fromJson(jsonString, IotPushMsg.class);
                BroadcastUtils.sendIotPushMsg(context, iotPushMsg);
            } else if (msgType == 1003) {
                FwOtaPushMsg iotPushMsg = new Gson().fromJson(jsonString, FwOtaPushMsg.class);
                if (shouldShowFwOta(context, iotPushMsg)) {
                    PushMsg pushMsg = new PushMsg();
                    int notifyId = pushMsg.notification_id = NotificationBuilder.generateId(pushMsg);
                    // Message type 1003 is stored as action type 1002, the value that
                    // buildLaunchIntent routes to the OTA page.
                    pushMsg.action_type = 1002;
                    pushMsg.action_content = jsonString;
                    pushMsg.title = iotPushMsg.data.title;
                    pushMsg.message = iotPushMsg.data.msg;
                    NotificationHelper.showNotification(context, NotificationBuilder.createNotification(context, pushMsg), notifyId);
                }
            } else if (msgType == 1004) {
                IotPushMsg iotPushMsg = new Gson().fromJson(jsonString, IotPushMsg.class);
                PushMsg pushMsg = new PushMsg();
                int notifyId = pushMsg.notification_id = NotificationBuilder.generateId(pushMsg);
                pushMsg.action_type = 1004;
                pushMsg.action_content = jsonString;
                pushMsg.title = iotPushMsg.data.title;
                pushMsg.message = iotPushMsg.data.msg;
                NotificationHelper.showNotification(context, NotificationBuilder.createNotification(context, pushMsg), notifyId);
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace(LOG_TAG, "handleEncryptMsg", e);
        }
    }


    /**
     * Returns false for a missing message or data, or when the first entry of the firmware or
     * e-dog check list makes UpdateMgr.isFwNeedUpdate return true. Every other case shows the
     * notification: a message that is neither firmware nor e-dog, an empty list, or a null first
     * entry.
     */
    private static boolean shouldShowFwOta(Context context, FwOtaPushMsg fwOtaPushMsg) {
        if (fwOtaPushMsg == null || fwOtaPushMsg.data == null) {
            return false;
        }
        UpdateMgr updateMgr = new UpdateMgr();
        updateMgr.setContext(context);
        ArrayList<FwCheckUpdateInfo> list = null;
        if (fwOtaPushMsg.data.isFirmware()) {
            list = updateMgr.initFwCheckInfoList(fwOtaPushMsg.data.sn);
        } else if (fwOtaPushMsg.data.isEDog()) {
            list = updateMgr.initEdogCheckInfoList(fwOtaPushMsg.data.sn);
        }
        AppLog.warn(LOG_TAG, "needShowFwOtaNotification fwCheckUpdateInfos = " + list);
        // Only the first entry of the list is checked; later entries are not looked at.
        if (list != null && list.size() > 0) {
            FwCheckUpdateInfo fwCheckUpdateInfo = list.get(0);
            if (fwCheckUpdateInfo != null) {
                boolean checkLocalHasDownload = UpdateMgr.isFwNeedUpdate(
                        fwCheckUpdateInfo.appId,
                        fwCheckUpdateInfo.projectId,
                        fwCheckUpdateInfo.versionCode
                );
                if (checkLocalHasDownload) {
                    AppLog.warn(LOG_TAG, "needShowFwOtaNotification checkLocalHasDownload return true! not needShowFwOtaNotification");
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Handles two actions. Any uncaught error, including a missing extras bundle, ends in the
     * outer catch and is only logged.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            Bundle bundle = intent.getExtras();
            AppLog.warn(LOG_TAG, "onReceive action = " + action);
            if ("com.qihoo.psdk.app.msg".equals(action)) {
                // Returns at once when CommonUtils.isInternational is true.
                if (CommonUtils.isInternational(context)) {
                    return;
                }
                String payload = bundle.getString("payload");
                if (TextUtils.isEmpty(payload)) {
                    return;
                }
                AppLog.warn(LOG_TAG, "onReceive action = " + action + " payload = " + payload);
                final PushMsg msg;
                try {
                    // When the payload is not valid PushMsg JSON, it is handed to dispatchPayload
                    // to decrypt and route.
                    msg = new Gson().fromJson(payload, PushMsg.class);
                } catch (Throwable t) {
                    AppLog.warnWithTrace(LOG_TAG, "Gson().fromJson payload = " + payload, t);
                    dispatchPayload(context, payload);
                    return;
                }

                try {
                    // isUnknownType keeps only types 0 to 5, 20, 22 and 23, so type 6 and types
                    // 1001, 1002 and 1004 are dropped on this path.
                    if (isUnknownType(msg)) {
                        AppLog.warn(LOG_TAG, "onReceive msg is throw msg = " + msg);
                        return;
                    }

                    AppLog.warn(LOG_TAG, "onReceive msg.id = " + msg.id);

                    // A missing qid, or the literal text "null" in any letter case, becomes empty,
                    // which skips the qid check below.
                    if (msg.qid == null || "null".equalsIgnoreCase(msg.qid)) {
                        msg.qid = "";
                    }
                    // Comment, fans and at-me messages get a prefixed id before the login check;
                    // for example, id "42" of type 20 becomes "comment_42". They are dropped when
                    // no account is logged in.
                    if (msg.action_type == 20) {
                        msg.id = PushTopics.commentTopic(msg.id);
                        AccountManager accountManager = DrApplication.getInstance().getAccountManager();
                        boolean isValid = (accountManager != null && accountManager.isLoggedIn());
                        //如果是评论类的push，但是用户未登录，则不提示，也不处理
                        if (!isValid) {
                            return;
                        }
                    }
                    if (msg.action_type == 22) {
                        msg.id = PushTopics.fansTopic(msg.id);
                        AccountManager accountManager = DrApplication.getInstance().getAccountManager();
                        boolean isValid = (accountManager != null && accountManager.isLoggedIn());
                        //如果是粉丝类的push，但是用户未登录，则不提示，也不处理
                        if (!isValid) {
                            return;
                        }
                    }
                    if (msg.action_type == 23) {
                        msg.id = PushTopics.atMeTopic(msg.id);
                        AccountManager accountManager = DrApplication.getInstance().getAccountManager();
                        boolean isValid = (accountManager != null && accountManager.isLoggedIn());
                        //如果是@类的push，但是用户未登录，则不提示，也不处理
                        if (!isValid) {
                            return;
                        }
                    }
                    //针对qid验证
                    if (!TextUtils.isEmpty(msg.qid)) {
                        // A message addressed to a qid is kept only when that qid equals the
                        // logged-in account's qid; having no account or no logged-in qid drops it.
                        String loginedQid = null;
                        AccountManager accountManager = DrApplication.getInstance().getAccountManager();
                        if (accountManager != null) {
                            loginedQid = accountManager.getQid();
                        }
                        if (TextUtils.isEmpty(loginedQid) || !loginedQid.equals(msg.qid)) {
                            return;
                        }
                    }

                    // The id is set on the message before it is saved, and is kept in notifyId for
                    // showNotification.
                    final int notifyId = msg.notification_id = NotificationBuilder.generateId(msg);
                    //资讯类是否是暗消息
                    boolean isDarkMsg = false;
                    // A news message (types 0 to 5) with a time is dark when no first-launch time
                    // is saved, or when the first launch came more than 86400000 ms (one day)
                    // after msg.time, which is in seconds. Example: a time of 1000 gives 1000000
                    // ms; a launch time of 90000000 is 89000000 ms later, so the message gets
                    // msg_status 1 and is stored but never notified.
                    if (isNewsType(msg) && msg.time > 0) {
                        long appStartTime = SettingsPrefs.getLong("APP_FIRST_LAUNCH_TIME", -1L);
                        if (appStartTime < 0 || (appStartTime - msg.time * 1000L > 86400000L)) {
                            msg.msg_status = 1;
                            isDarkMsg = true;
                        }
                    }

                    //判断是否是重复的push消息
                    long insertId = MsgDbMgr.insertOrUpdateMsg(context, msg);
                    // insertOrUpdateMsg returns -1 for a duplicate, as the log says; such a
                    // message stops here, before any broadcast, stat or notification.
                    if (insertId == -1) {
                        AppLog.warn(LOG_TAG, "isDuplicatePush msg.id = " + msg.id);
                        return;
                    }

                    // Fans messages send only the fans broadcast, and all others send the general
                    // one. refreshOnMsg then adds the comment broadcast for type 20.
                    if (msg.action_type == 22) {
                        BroadcastUtils.notifyFansMsgChanged(context);
                    } else {
                        BroadcastUtils.notifyMsgChanged(context);
                    }
                    refreshOnMsg(context, msg);

                    // Receipt is counted with event value 1 for every type except comments; taps
                    // are counted with 3 in the notification branch.
                    if (msg.action_type != 20) {
                        StatAgentHelper.onPushEvent(context, msg.id, 1L);
                    }

                    // Dark messages end here, after they have been saved and broadcast.
                    if (isDarkMsg) {
                        return;
                    }

                    // On this path isValidActionType matches the news types 0 to 5, which also
                    // need the news notification setting; types 20, 22 and 23 skip that setting.
                    if (PushIntentHelper.isValidActionType(msg.action_type)) {

                        boolean isNewsNotificationSwitcherOff = !SettingCommon.isPushNewsNotificationEnabled(context);
                        if (isNewsNotificationSwitcherOff) {
                            AppLog.warn(LOG_TAG, "isNewsNotificationSwitcherOff!! return");
                            return;
                        }
                    }

                    // The global push setting and a system-level block on notifications both stop
                    // the notification, though the message has already been saved.
                    boolean pushSwither = SettingsPrefs.isPushNotificationEnabled();
                    AppLog.warn(LOG_TAG, "onReceive pushSwither = " + pushSwither);
                    if (!pushSwither) {
                        return;
                    }
                    if (DeviceUtils2.isNotificationBlocked(context)) {
                        return;
                    }
                    NotificationHelper.showNotification(context, NotificationBuilder.createNotification(context, msg), notifyId);
                } catch (Exception e) {
                    AppLog.warnWithTrace(LOG_TAG, "Gson().fromJson payload = " + payload, e);
                }
            } else if ("com.qihoo.dr.BROADCAST_FROM_NOTIFICATION".equals(action)) {
                // The tapped message comes back as the ARG_EXTRA parcelable; if it is null,
                // nothing opens.
                final PushMsg msg = bundle.getParcelable("ARG_EXTRA");
                AppLog.warn(LOG_TAG, "onReceive BROADCAST_FROM_NOTIFICATION msg = " + msg);
                if (msg == null) {
                    return;
                }
                // Comment taps are not counted; other taps are counted only when
                // ARG_FROM_NOTIFICATION is true.
                boolean isComment = (msg.action_type == 20);
                if (!isComment) {
                    boolean isExitViewFromNotification = intent.getBooleanExtra("ARG_FROM_NOTIFICATION", false);
                    if (isExitViewFromNotification) {
                        StatAgentHelper.onPushEvent(context, msg.id, 3L);
                    }
                }
                //获取处理Push消息的Activity或其Intent
                Intent newIntent = buildLaunchIntent(context, msg, intent);
                if (newIntent == null) {
                    return;
                }
                // The flag is needed because a receiver's context is not an Activity, and starting
                // an activity from such a context without NEW_TASK fails.
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(newIntent);
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace(LOG_TAG, "onReceive", e);
        }
    }

    /**
     * Marks the message read and broadcasts the change whether or not the marking succeeded,
     * unlike consumePushMsg.
     */
    private static void markAndRefresh(Context context, PushMsg msg) {
        //当打开一个通知时，把该条消息设置为已读
        MsgDbMgr.setMsgReaded(context, msg);
        BroadcastUtils.notifyMsgChanged(context);
    }

    /**
     * Sends the comment broadcast only for type 20; onReceive calls it after the general
     * broadcast.
     */
    private void refreshOnMsg(Context context, PushMsg msg) {
        if (msg.action_type == 20) {
            BroadcastUtils.notifyCommentMsgChanged(context);
        }
    }

    /**
     * A null message counts as unknown, so a payload that parses to null is dropped.
     */
    private boolean isUnknownType(PushMsg msg) {
        if (msg == null) {
            return true;
        }
        return isUnknownPush(msg.action_type);
    }

    /**
     * True for any type outside 0 to 5, 20, 22 and 23.
     */
    private boolean isUnknownPush(int type) {
        return type != 0 &&
                type != 1 &&
                type != 2 &&
                type != 3 &&
                type != 4 &&
                type != 5 &&

                type != 20 &&
                type != 22 &&
                type != 23;
    }

    /**
     * News types are exactly 0 to 5, and the dark-message check applies only to them.
     */
    private boolean isNewsType(PushMsg msg) {
        if (msg == null) {
            return false;
        }
        return msg.action_type == 0 ||
                msg.action_type == 1 ||
                msg.action_type == 2 ||
                msg.action_type == 3 ||
                msg.action_type == 4 ||
                msg.action_type == 5;
    }


    /**
     * 构建拉起Activity的Intent
     */
    private static Intent buildLaunchIntent(Context context, PushMsg msg, Intent extraIntent) {
        // Picks the target by action type. Types 0, 2 and 5 mark the message read at once and do
        // not attach it; every other intent built here carries it under ARG_PUSH_MSG. Type 0
        // builds nothing, so the tap only marks the message read. Unknown types, or a failed parse
        // in types 1001, 1002 and 1004, return null, which onReceive treats as nothing to open.
        Intent intent = null;
        boolean attachMsg2Intent = true;
        if (msg.action_type == 0) {
            markAndRefresh(context, msg);
            attachMsg2Intent = false;
        } else if (msg.action_type == 1 || msg.action_type == 20 || msg.action_type == 23) {
            if (TextUtils.isEmpty(msg.action_content)) {
                intent = DefaultLaunchIntent.create(context);
            } else {
                intent = new Intent(context, ActivityMain.class);
                // When isActivityRunning reports ActivityMain, the detail activity is opened
                // directly; otherwise ActivityMain is launched. Either way the intent gets the
                // sub-page extra and the share id.
                if (DeviceUtils2.isActivityRunning(context, intent)) {
                    intent = new Intent(context, PhotoDetailActivity.class);
                }
                intent.putExtra("ARG_GOTO_SUB_PAGE", "GOTO_SUB_PAGE_SHARE_DETAIL");
                try {
                    intent.putExtra("share_id", msg.action_content);
                } catch (Exception ignore) {
                }
            }

        } else if (msg.action_type == 2) {
            markAndRefresh(context, msg);
            intent = DefaultLaunchIntent.create(context);
            attachMsg2Intent = false;
        } else if (msg.action_type == 3) {

            if (TextUtils.isEmpty(msg.action_content)) {

                intent = DefaultLaunchIntent.create(context);
            } else {
                //更新栏目ID
                intent = new Intent(context, ActivityMain.class);
                if (DeviceUtils2.isActivityRunning(context, intent)) {

                    intent = new Intent(context, ActivityChannel.class);
                }
                intent.putExtra("ARG_GOTO_SUB_PAGE", "GOTO_SUB_PAGE_CHANNEL");
                try {
                    // action_content is expected to be JSON with tag_id and tag_name; if it fails
                    // to parse, the channel intent still launches without those two extras.
                    JSONObject tag = new JSONObject(msg.action_content);
                    String channelId = tag.optString("tag_id");
                    String channelName = tag.optString("tag_name");
                    intent.putExtra("ARG_GOTO_SUB_PAGE_CHANNEL_ID", channelId);
                    intent.putExtra("ARG_GOTO_SUB_PAGE_CHANNEL_NAME", channelName);
                } catch (Exception ignore) {
                }
            }

        } else if (msg.action_type == 4) {
            String url = msg.action_content;
            intent = new Intent(context, ActivityMain.class);
            // When ActivityMain is reported running, the URL goes straight to the web activity;
            // only the ActivityMain route gets the sub-page extra. Account Q, T and qid are added
            // when an account manager exists.
            if (DeviceUtils2.isActivityRunning(context, intent)) {
                intent = new Intent(context, SystemMessageDetialWebActivity.class);
            } else {
                intent.putExtra("ARG_GOTO_SUB_PAGE", "GOTO_SUB_PAGE_WEB_VIEW_SYS_PUSH_MSG");
            }
            intent.putExtra("url", url);
            AccountManager am = DrApplication.getInstance().getAccountManager();
            if (am != null) {
                intent.putExtra("Q", am.getQ());
                intent.putExtra("T", am.getT());
                intent.putExtra("qid", am.getQid());
            }
            intent.putExtra("AUTO_CLOSE_OPEN_OTHER_BROWSER", true);
        } else if (msg.action_type == 5) {
            markAndRefresh(context, msg);
            String url = msg.action_content;
            // Opens action_content as a URI in any app that handles ACTION_VIEW; the message has
            // already been marked read.
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            attachMsg2Intent = false;
        } else if (msg.action_type == 22) {
            intent = new Intent(context, ActivityMain.class);
            // On the direct route the fans list also gets ARG_TYPE 1, while the sub-page extra is
            // added to either intent.
            if (DeviceUtils2.isActivityRunning(context, intent)) {
                intent = new Intent(context, ActivityFansList.class);
                intent.putExtra("ARG_TYPE", 1);
            }
            intent.putExtra("ARG_GOTO_SUB_PAGE", "GOTO_SUB_PAGE_FANS_LIST");
        } else if (msg.action_type == 1001) {
            try {
                // action_content holds the decrypted JSON stored by dispatchPayload. Its data is
                // read before the intent is created, so missing data leaves intent null.
                IotPushMsg iotPushMsg = new Gson().fromJson(msg.action_content, IotPushMsg.class);
                String alarmId = iotPushMsg.data.alarmId;
                String sn = iotPushMsg.data.sn;
                intent = new Intent(context, ActivityMain.class);
                if (DeviceUtils2.isActivityRunning(context, intent)) {
                    intent = new Intent(context, ActivityParkingMonitorDetail.class);
                } else {
                    intent.putExtra("ARG_GOTO_SUB_PAGE", "GOTO_SUB_PAGE_LIANWANGMOKUAI_WEB_VIEW");
                }
                intent.putExtra("ARG_PARKING_MONITOR_SN", sn);
                intent.putExtra("ARG_PARKING_MONITOR_ALARMID", alarmId);
                intent.putExtra("ARG_PARKING_IS_SHOW_TIPS", false);
            } catch (Throwable e) {
                AppLog.warnWithTrace(LOG_TAG, "getLaunchIntent", e);
            }
        } else if (msg.action_type == 1002) {
            try {
                // Always opens ActivityMain with the OTA sub page and the whole parsed message as
                // its parameter; a parse failure leaves intent null.
                FwOtaPushMsg pushMsg = new Gson().fromJson(msg.action_content, FwOtaPushMsg.class);
                intent = new Intent(context, ActivityMain.class);
                intent.putExtra("ARG_GOTO_SUB_PAGE", "GOTO_SUB_PAGE_FW_OTA");
                intent.putExtra("GOTO_SUB_PAGE_PARAMS", pushMsg);
            } catch (Throwable e) {
                AppLog.warnWithTrace(LOG_TAG, "getLaunchIntent", e);
            }
        } else if (msg.action_type == 1004) {
            try {
                // Only the device sn is passed on, and ActivityCarDvr is opened directly when
                // ActivityMain is reported running.
                IotPushMsg pushMsg = new Gson().fromJson(msg.action_content, IotPushMsg.class);
                String sn = pushMsg.data.sn;
                intent = new Intent(context, ActivityMain.class);
                if (DeviceUtils2.isActivityRunning(context, intent)) {
                    intent = new Intent(context, ActivityCarDvr.class);
                } else {
                    intent.putExtra("ARG_GOTO_SUB_PAGE", "GOTO_SUB_PAGE_FIND_MY_CAR");
                }
                intent.putExtra("ARG_CONNECT_CARDVR_PUSH_SN", sn);
            } catch (Throwable e) {
                AppLog.warnWithTrace(LOG_TAG, "getLaunchIntent", e);
            }
        }
        if (attachMsg2Intent && intent != null) {
            intent.putExtra("ARG_PUSH_MSG", msg);
        }
        return intent;
    }

}
