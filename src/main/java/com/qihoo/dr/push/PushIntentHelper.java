/*
 * Checks push action types and consumes a pushed message carried in a launch intent under
 * ARG_PUSH_MSG, the key that PushMsgReceiver.buildLaunchIntent fills.
 */
package com.qihoo.dr.push;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.qihoo.dr.push.provider.MsgDbMgr;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.pojo.JavaBean.PushMsg;

public class PushIntentHelper {

    /**
     * True only for 0 through 6.
     */
    public static boolean isValidActionType(int actionType) {
        return actionType == 0 || actionType == 1 || actionType == 2 || actionType == 3 ||
                actionType == 4 || actionType == 5 || actionType == 6;
    }


    public static void consumePushMsg(Context context, Intent intent){
        try {
            if (intent == null || !intent.hasExtra("ARG_PUSH_MSG")) {
                return;
            }
            Parcelable parcelable = intent.getParcelableExtra("ARG_PUSH_MSG");
            if(parcelable == null || !(parcelable instanceof PushMsg)){
                return;
            }
            // The change broadcast goes out only when marking the message read succeeds.
            boolean result= MsgDbMgr.setMsgReaded(context, (PushMsg) parcelable);
            if(result){
                BroadcastUtils.notifyMsgChanged(context);
            }
            // Because a null PushMsg is stored under the key, a second call on the same intent
            // finds null and returns before marking the message read again.
            intent.removeExtra("ARG_PUSH_MSG");
            intent.putExtra("ARG_PUSH_MSG", (PushMsg) null);
        }catch(Throwable e){
        }
    }
}
