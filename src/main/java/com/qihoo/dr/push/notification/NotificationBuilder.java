package com.qihoo.dr.push.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.qihoo.dr.utils.pojo.JavaBean.PushMsg;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds the notification for a push message. Tapping it sends the broadcast that
 * PushMsgReceiver turns into the message's page.
 */
public class NotificationBuilder {
    private static final AtomicInteger nextId = new AtomicInteger((int) (System.currentTimeMillis() / 1000L));

    /**
     * Messages that carry an id keep one notification each; the others get a new id every time.
     */
    public static int generateId(PushMsg msg) {
        if (msg != null && msg.id != null) {
            return msg.id.hashCode();
        }
        return nextId.incrementAndGet();
    }

    public static Notification createNotification(Context context, PushMsg msg) {
        Intent intent = new Intent("com.qihoo.dr.BROADCAST_FROM_NOTIFICATION");
        intent.setPackage(context.getPackageName());
        intent.putExtra("ARG_EXTRA", msg);
        intent.putExtra("ARG_FROM_NOTIFICATION", true);
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, msg.notification_id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(context, NotificationHelper.CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(msg.title)
                .setContentText(msg.message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg.message))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
    }
}
