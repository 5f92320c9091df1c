/*
 * Posts a notification through the system NotificationManager, and on Android 8.0 and later first
 * makes sure the "push" channel exists. A missing NotificationManager makes the call do nothing.
 */
package com.qihoo.dr.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationHelper {
    /**
     * Id of the one channel every notification from this helper is posted to.
     */
    static final String CHANNEL_ID = "push";

    public static void showNotification(Context context, Notification notification, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Checking first leaves an existing channel as it is; the channel's display name is the
        // app's label.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Posting again with the same id replaces the notification shown under that id.
        manager.notify(id, notification);
    }
}
