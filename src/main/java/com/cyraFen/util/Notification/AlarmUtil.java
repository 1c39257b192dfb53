/*
 * Arms one-shot exact alarms that fire AlarmReceiver, and re-arms them from the receiver, so the
 * reminder repeats even where AlarmManager only offers inexact repeats. The schedule travels in
 * the alarm intent's extras: type, title, text, interval and, for rotating messages, a key and an
 * index. On each fire the receiver picks the title and text at the index from '|'-separated lists
 * and saves the advanced index through NotifyHelper. It then arms the next alarm one interval
 * later, schedules a job service and starts NotificationService to show the message. Below KitKat
 * setRepeating is used instead, and the system repeats the alarm itself.
 */
package com.cyraFen.util.Notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.cyraFen.notifyhelper.NotifyHelper;
import com.cyraFen.util.LogUtil;
import com.cyraFen.util.service.JobDispatcherJobService;
import com.cyraFen.util.service.JobSchedulerService;
import com.cyraFen.util.service.JobServiceUtils;

import java.util.Calendar;

public class AlarmUtil {
    private final static String TAG = "[Unity-AlarmUtil]";

    private final static String TITLE = "TITLE";
    private final static String TEXT = "TEXT";
    private final static String INTERVALMILLIS = "INTERVALMILLIS";
    private final static String LOOPKEY = "LOOPKEY";

    private final static String LOOPINDEX = "LOOPINDEX";
    private final static String TYPE = "TYPE";
    /**
     * Cached after the first lookup and shared by every method here.
     */
    private static AlarmManager alarmManager;

    private static AlarmManager getManager(Context context) {
        if (context == null) {
            LogUtil.e(TAG, "AlarmUtil GetManager context is null");
            return null;
        }
        if (alarmManager == null) {
            alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        }
        return alarmManager;
    }

    /**
     * Extras play no part in PendingIntent matching, and filterHashCode ignores them as well, so
     * this bare intent gets the same request code and identity as the alarm armed by the other
     * overload; this is what lets cancelAlarm reach it.
     */
    private static PendingIntent createPendingIntent(Context context) {
        if (context == null) {
            LogUtil.e(TAG, "AlarmUtil createPendingIntent context is null");
            return null;
        }
        Intent intent = new Intent(context, AlarmReceiver.class);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            PendingIntent.getService(context, intent.filterHashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // With FLAG_UPDATE_CURRENT, an existing matching pending intent is reused and its extras
        // are replaced.
        return PendingIntent.getBroadcast(context, intent.filterHashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent createPendingIntent(Context context, int type, String title, String text,
                                                     long intervalMillis, String key, int index) {
        if (context == null) {
            LogUtil.e(TAG, "AlarmUtil createPendingIntent context is null");
            return null;
        }
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(TYPE, type);
        intent.putExtra(TITLE, title);
        intent.putExtra(TEXT, text);
        intent.putExtra(INTERVALMILLIS, intervalMillis);
        // Without a key, no loop extras are sent, so the receiver reads index as -1 and shows the
        // title and text unsplit.
        if (!TextUtils.isEmpty(key)) {
            intent.putExtra(LOOPKEY, key);
            intent.putExtra(LOOPINDEX, index);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            PendingIntent.getService(context, intent.filterHashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // Every alarm shares one PendingIntent identity, and an alarm set with a matching
        // PendingIntent replaces the earlier one, so only one schedule is live at a time.
        return PendingIntent.getBroadcast(context, intent.filterHashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }



    public static void cancelAlarm(Context context) {
        if (context == null) {
            LogUtil.e(TAG, "AlarmUtil cancelAlarm context is null");
            return;
        }
        AlarmManager manager = getManager(context);
        if (manager == null) {
            LogUtil.e(TAG, "[cancelAlarm] manager is null");
            return;
        }
        LogUtil.i(TAG, "[cancelAlarm] called");
        // The bare pending intent matches the armed one, so the pending alarm is removed whatever
        // extras it carries.
        manager.cancel(createPendingIntent(context));
    }

    /**
     * \brief 设定第一次触发时间，并以固定间隔循环触发
     * \param[in] context 应用上下文
     * \param[in] firstTime 第一次触发时间
     * \param[in] intervalMillis 间隔时间
     */
    public static void setAlarmRepeating(Context context, long firstTime, long intervalMillis, int type,
        String title, String text, String key, int index) {
        if (context == null) {
            LogUtil.e(TAG, "AlarmUtil setAlarmRepeating context is null");
            return;
        }
        AlarmManager manager = getManager(context);
        if (manager == null) {
            LogUtil.e(TAG, "[setAlarmRepeatingMain] manager is null");
            return;
        }
        // The calendar is used only to print the first fire time in the log.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(firstTime);
        LogUtil.i(TAG, "[setAlarmRepeating] called" + ", time = " + calendar.getTime() + " type:" + type + " title:" + title + " text:" + text + " key:" + key);
        PendingIntent sender = createPendingIntent(context, type, title, text, intervalMillis, key, index);
        // From M the alarm may fire during Doze, and from KitKat setExact keeps exact timing; both
        // are one-shot and depend on the receiver to re-arm, while the oldest branch repeats on
        // its own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, firstTime, sender);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            manager.setExact(AlarmManager.RTC_WAKEUP, firstTime, sender);
        } else {
            manager.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, intervalMillis, sender);
        }
    }

    public static class AlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent extras) {
            LogUtil.i("[Unity-AlarmReceiver]", "[onReceive]");
            int type = extras.getIntExtra(TYPE, -1);
            // An intent without a TYPE extra did not come from setAlarmRepeating, so nothing is
            // shown or re-armed.
            if (type == -1) {
                return;
            }
            String originTitle = extras.getStringExtra(TITLE);
            String originText = extras.getStringExtra(TEXT);
            long intervalMillis = extras.getLongExtra(INTERVALMILLIS, -1);
            String key = extras.getStringExtra(LOOPKEY);
            int index = extras.getIntExtra(LOOPINDEX, -1);
            String title = originTitle;
            String text = originText;
            // Rotation runs only with a non-empty key and an index of 0 or more. Example: title
            // "A|B", text "x|y|z", index 2. The limit is count 2, and 2 >= 2 resets the index to
            // 0, which shows A and x; the index then becomes 1. With the single title "A", the
            // limit is the text count 3, so index 2 shows A and z.
            if (key != null && !key.isEmpty() && index >= 0) {
                String[] titles = originTitle.split("\\|");
                String[] texts = originText.split("\\|");
                if (titles != null && texts != null) {
                    int count = Math.min(titles.length, texts.length);
                    if (index >= (titles.length == 1 ? texts.length : count)) {
                        index = 0;
                    }
                    title = titles.length > 1 ? titles[index] : originTitle;
                    text = texts[index];
                    index += 1;
                }
            }
            // A fresh process may reach here first, and NotifyHelper and PreferUtil read
            // ContextInfo.context.
            if (ContextInfo.context == null) {
                ContextInfo.init(context, context.getClass());
            }
            LogUtil.i(TAG, "[onReceive] called, " + " ");
            // Only a positive interval re-arms; an alarm armed with zero or a negative interval
            // shows once.
            if (intervalMillis > 0) {
                // Passing -1 keeps the stored hour, while type, the original lists, key and the
                // advanced index are saved.
                NotifyHelper.updateRepeatingInfo(-1, type, originTitle, originText, key, index);
                AlarmManager manager = getManager(context);
                if (manager == null) {
                    return;
                }
                // The next alarm carries the original lists and the advanced index, so the
                // following fire shows the next message in turn.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalMillis,
                            createPendingIntent(context, type, originTitle, originText, intervalMillis, key, index));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    manager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalMillis,
                            createPendingIntent(context, type, originTitle, originText, intervalMillis, key, index));
                } else {
                    manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalMillis, intervalMillis,
                            createPendingIntent(context, type, originTitle, originText, intervalMillis, key, index));
                }
                // 再次调度 jobScheduler
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    // Below N the scheduler service is used only when JobServiceUtils reports it
                    // available; from N on, the dispatcher service is always scheduled.
                    if (JobServiceUtils.JobServiceAvailable()) {
                        JobSchedulerService.doService(context);
                    }
                } else {
                    JobDispatcherJobService.doService(context);
                }

            }
            // The message is sent on every fire, repeating or not, and NotificationService decides
            // whether to show it.
            Intent intent = new Intent(context, NotificationService.class);
            intent.putExtra(NotificationService.TITLE, title);
            intent.putExtra(NotificationService.TEXT, text);
            intent.setAction(NotificationService.NOTIFICATION_SHOW);
            // From O a service started in the background must be a foreground service;
            // NotificationService.onCreate meets this by calling startForeground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }
    }

}
