/*
 * Service started by the alarm receiver to show one reminder. onCreate sets up ContextInfo and,
 * from O, puts the service in the foreground with its own placeholder notification, as
 * startForegroundService requires. onHandleIntent checks the title, the text and the
 * canceled-today mark, then hands the message to LocalNotificationUtil. IntentService runs each
 * intent on a worker thread and stops itself when its queue is empty, and onDestroy then removes
 * the foreground notification.
 */
package com.cyraFen.util.Notification;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.cyraFen.util.LogUtil;
import com.cyraFen.util.PreferUtil;
import com.cyraFen.util.R;

public class NotificationService extends IntentService {
    public final static String TITLE = "TITLE";
    public final static String TEXT = "TEXT";
    public static final String FLOATWINDOW_SHOW = "FLOATWINDOW_SHOW";
    public static final String FLOATWINDOW_CLOSE = "FLOATWINDOW_CLOSE";
    public static final String NOTIFICATION_SHOW = "NOTIFICATION_SHOW";

    public NotificationService() {
        super("NotificationService");
    }

    public void onCreate() {
        super.onCreate();
        // PreferUtil, used in onHandleIntent, reads ContextInfo.context.
        if (ContextInfo.context == null) {
            ContextInfo.init(this, this.getClass());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        }
    }


    protected void onHandleIntent(@Nullable Intent intent) {
        LogUtil.i("[Unity-NotificationService]", "onHandleIntent call：" + intent.getAction());
        String title = intent.getStringExtra(TITLE);
        String text = intent.getStringExtra(TEXT);
        // An empty or missing title or text ends the intent without showing anything.
        if (title == null || title.isEmpty() || text == null || text.isEmpty()) {
            return;
        }

        // The canceled-today mark overrides the action, so nothing is shown for the rest of the
        // day the mark was set.
        if (PreferUtil.isTodayCanceledNotify()) {
            LogUtil.d("[Unity-NotificationService]", "Do't show today.....");
        } else {
            if (NOTIFICATION_SHOW.equals(intent.getAction())) {
                LocalNotificationUtil.showNotification(this, title, text);
            }
        }
    }

    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("[Unity-NotificationService]", "NotificationService onDestroy");
        stopForeground(true);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private boolean startMyOwnForeground(){
        // This channel is separate from the reminder channel, so the placeholder notification is
        // kept apart from the reminders.
        String NOTIFICATION_CHANNEL_ID = "unity-game1";
        String channelName = "unity-game1";
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return false; 
        }
        manager.createNotificationChannel(chan);
        
        Notification notification =
            new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
            .setContentText(NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.icon_small)
            .build();
        // This is the same id as LocalNotificationUtil's, but that one is posted with a tag, so
        // the two notifications do not replace each other.
        final int NOTIFICATION_ID = 1;
        startForeground(NOTIFICATION_ID, notification);
        return true;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service works only through started intents.
        return null;
    }

}
