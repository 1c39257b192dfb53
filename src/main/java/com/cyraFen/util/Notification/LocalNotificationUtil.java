/*
 * Builds, posts and cancels the app's reminder notification. showNotification makes a pending
 * intent that opens the activity named by the target_package string resource, then builds the
 * notification with the app's icons and color. It posts it under a fixed tag and id, so each new
 * reminder replaces the one still showing. From O, a high-importance channel is created each time
 * before building, and creating an existing channel again has no effect.
 */
package com.cyraFen.util.Notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.cyraFen.util.LogUtil;
import com.cyraFen.util.R;

public class LocalNotificationUtil {
    private static final String TAG = "[Unity-LocalNotificationUtil]";
    private static final int NOTIFICATION_ID = 0x01;
    /**
     * Cached after the first lookup and shared by every method here.
     */
    private static NotificationManager notificationManager;

    private static NotificationManager getManager(Context context) {
        if (context == null) {
            LogUtil.e(TAG,"get manager if null!");
            return null;
        }

        if (notificationManager == null) {
            notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Needs a non-null context; showNotification has already checked this through getManager.
     */
    private static Notification createNotification(Context context, PendingIntent pendingIntent, String title, String text) {
       Notification notification = null;
       int color = ContextCompat.getColor(context, R.color.icon_color);
        // From O a notification must name a channel, so the channel is made and the platform
        // builder is used; older versions use the compat builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "unity-game";
            String CHANNEL_TITLE = "unity-game";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_TITLE, NotificationManager.IMPORTANCE_HIGH);
            getManager(context).createNotificationChannel(channel);
            notification = new Notification.Builder(context, CHANNEL_ID)
                    .setChannelId(CHANNEL_ID)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setContentIntent(pendingIntent)
                    .setColor(color)
                    .setSmallIcon(R.drawable.icon_small)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_large))
                    .setAutoCancel(true)
                    .build();

        } else {
            // The compat builder's channel id matters only on O and later, and this branch never
            // runs there.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "unity-game");
            builder.setContentTitle(title)
                    .setContentText(text)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.icon_small)
                    .setColor(color)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_large))
                    .setAutoCancel(true);
            notification = builder.build();
        }
        return notification;
    }

    public static void showNotification(Context context, String title, String text) {
        if (getManager(context) == null) {
            return;
        }
        Intent intent = new Intent();
        // The class name comes from a string resource, so the activity opened by a tap is chosen
        // in resources rather than in code.
        intent.setClassName(context, context.getResources().getString(R.string.target_package));
        // CLEAR_TOP together with SINGLE_TOP brings an existing instance of the activity forward
        // instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for every reminder.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT );

        getManager(context).notify(TAG, NOTIFICATION_ID, createNotification(context, pendingIntent, title, text));
    }

    public static void cancelNotification(Context context) {
        if (getManager(context) != null) {
            // Cancels by the same tag and id that showNotification uses, so only the reminder is
            // removed.
            getManager(context).cancel(TAG, NOTIFICATION_ID);
        }

    }

    public static void cancelAllNotification(Context context) {
        if (getManager(context) != null) {
            // Removes every notification this app has posted, not only the reminder.
            getManager(context).cancelAll();
        }
    }
}
