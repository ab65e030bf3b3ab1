/*
 * Posts and removes this app's status-bar notifications through the system NotificationManager.
 * sendNotification wraps the caller's Intent in an activity PendingIntent and posts under a
 * caller-chosen id. clearNotification later uses that id to remove just that notification, and
 * clearAllNotification removes all of them.
 */
package com.dalridor.commonlibs.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class LocalNotificationUtils {

    private static final String TAG = "LocalNotificationUtils";

    private static void sendNotification(Context context, String tickerText, String contentTitle,
                                         String contentText, int smallIcon, Intent intent, int id) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // id serves as both the PendingIntent request code and the notification id. A second call
        // with the same id replaces the shown notification, and FLAG_UPDATE_CURRENT overwrites the
        // earlier intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Auto-cancel removes the notification once the user taps it and its content intent fires.
        // The OR-ed defaults ask for both the system's default sound and its default vibration.
        Notification notification = builder.setSmallIcon(smallIcon)
                .setContentText(contentText)
                .setTicker(tickerText)
                .setContentTitle(contentTitle)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .build();
        notificationManager.notify(id, notification);
    }
    
    public static void clearAllNotification(Context context){
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * notificationID must equal the id that sendNotification passed to notify for that
     * notification to be removed.
     */
    private static void clearNotification(Context context, int notificationID) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationID);
    }

}
