/*
 * Drives the library end to end as a host game would. It registers an activity, books a daily
 * notification and pushes the alarm through the receiver and NotificationService. It then makes
 * attribution, event, analytics and crash calls. Results are printed rather than asserted: the
 * titles and texts of shown notifications, each listener callback, and the log lines of the
 * analytics tags.
 */
package com.cyraFen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import com.cyraFen.util.Notification.NotificationService;
import com.cyraFen.util.NotificationUtil;
import com.cyrafen.util.appsflyer.AppsflyerCallbackListener;
import com.cyrafen.util.appsflyer.Util;
import com.cyrafen.util.firebase.AnalyticsUtil;
import com.cyrafen.util.firebase.CrashlyticsUtil;

import java.lang.reflect.Proxy;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Does the Unity player's part, as Unity can't run here: run with mvn -q test -Dtest=UnityHostExample.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        Activity player = Robolectric.buildActivity(Activity.class).create().get();
        // This must come first, because the notification calls below read the context and class
        // name it stores.
        NotificationUtil.initContextInfo(player, Activity.class.getName());
        // Titles and texts are split on |, and each alarm shows one pair picked by the rotation
        // index, which starts at 0 here.
        NotificationUtil.setNotifyHourRepeating(20, 1, "Daily reward|Come back", "Your chest is ready|A new level waits", "daily", 0);

        // Android delivers the armed alarm; the receiver starts NotificationService, which shows it.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) player.getSystemService(Context.ALARM_SERVICE));
        // fireAlarm sends the PendingIntent of the earliest armed alarm, as the system would at
        // its trigger time.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // The broadcast is queued on the main looper, and idling that looper runs the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver hands off by starting NotificationService; Robolectric records that start
        // instead of running it, so the intent is taken here to run the service by hand.
        Intent started = shadowOf(player.getApplication()).getNextStartedService();
        // startCommand(0, 1) delivers the intent with no flags and start id 1.
        Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        // Every looper is idled, not only the main one, so work the service posts to a worker
        // thread has finished before the notifications are read.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        NotificationManager manager = (NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification shown : shadowOf(manager).getAllNotifications()) {
            // Only notifications on the unity-game channel, the one the service posts to, are
            // printed.
            if ("unity-game".equals(shown.getChannelId())) System.out.println("notification: " + shown.extras.getString(Notification.EXTRA_TITLE)
                    + " / " + shown.extras.getString(Notification.EXTRA_TEXT));
        }

        // A dynamic proxy implements the listener interface and prints each callback's name and
        // its first argument.
        AppsflyerCallbackListener listener = (AppsflyerCallbackListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{AppsflyerCallbackListener.class}, (proxy, method, args) -> {
                    System.out.println("appsflyer " + method.getName() + (args == null ? "" : ": " + args[0]));
                    return null;
                });
        // With a non-empty dev key, the install is reported to the listener as an organic
        // conversion.
        Util.init(player, "dev-key", listener, true, true, false);
        // After init, an activity created with a VIEW intent and a data URI has its link
        // attributed, so the listener receives the link's query parameters, such as campaign.
        Robolectric.buildActivity(Activity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?campaign=winter&media_source=mail"))).create();
        HashMap<String, Object> level = new HashMap<>();
        level.put("level", 3);
        Util.logEvent(player, "level_up", level);
        // This is logged under AppEventsLogger as purchase valueToSum=0.99.
        com.cyrafen.util.facebook.Util.logEvent(player, "purchase", 0.99);
        // Analytics events are dropped until initAnalytics has run, so this call must precede the
        // logEvent below.
        AnalyticsUtil.initAnalytics(player);
        // A parameter key that starts with a digit gets an a_ prefix, so 1st_try is logged as
        // a_1st_try.
        AnalyticsUtil.logEvent("level_up", "1st_try", "yes");
        // The message and the stack text are joined with a newline into the message of one
        // exception.
        CrashlyticsUtil.postException("save failed", "at Game.save()");

        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only the tags written by the attribution, event, analytics and crash calls are
            // printed; all other tags are skipped.
            if (item.tag.matches("AppsFlyer|AppEventsLogger|FirebaseAnalytics|Crashlytics")) {
                System.out.println(item.tag + ": " + item.msg + (item.throwable == null ? "" : " " + item.throwable));
            }
        }
    }
}
