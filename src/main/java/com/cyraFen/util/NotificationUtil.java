/*
 * Public entry points for scheduling and cancelling reminders; they take their context from
 * ContextInfo, which initContextInfo sets up. Each schedule call first records the settings in
 * NotifyHelper, then arms the alarm through AlarmUtil and clears the canceled-today mark.
 * cancelNotification removes the alarm, the shown notifications and the job services, and then
 * sets the mark.
 */
package com.cyraFen.util;

import android.app.AlarmManager;
import android.content.Context;

import com.cyraFen.notifyhelper.NotifyHelper;
import com.cyraFen.util.Notification.AlarmUtil;
import com.cyraFen.util.Notification.ContextInfo;
import com.cyraFen.util.Notification.LocalNotificationUtil;
import com.cyraFen.util.service.JobDispatcherJobService;
import com.cyraFen.util.service.JobSchedulerService;
import com.cyraFen.util.service.JobServiceUtils;

import java.util.Calendar;

public class NotificationUtil {

    public static void initContextInfo(Context unityContext, String clsName) throws ClassNotFoundException {
        // Class.forName throws if no class has that name, before ContextInfo is touched.
        ContextInfo.init(unityContext, Class.forName(clsName));
    }

    public static void setNotifyHourRepeating(int hour, int type, String title, String text, String key, int index) {
        // The minute is fixed at 0, so the reminder fires on the hour.
        setNotifyHourRepeating(hour, 0, type, title, text, key, index);
    }

    public static void setNotifyHourRepeating(int hour, int min, int type, String title, String text, String key, int index) {
        NotifyHelper.updateRepeatingInfo(hour, type, title, text, key, index);
        Calendar calendar = Calendar.getInstance();
        // Example: called at 21:30 with hour 20, today's 20:00 has passed, so the first alarm is
        // 20:00 tomorrow; called at 19:00, it is 20:00 today.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);
        Calendar nowC = Calendar.getInstance();
        if (nowC.after(calendar)) {
            calendar.add(Calendar.DATE, 1);
        }

        long firstTime = calendar.getTimeInMillis();
        // The interval is one day; on most versions the receiver re-arms the alarm after each
        // fire.
        AlarmUtil.setAlarmRepeating(ContextInfo.context, firstTime, AlarmManager.INTERVAL_DAY, type, title, text, key, index);
        PreferUtil.setTodayCanceledNotify(false);
    }

    public static void setNotificationRepeating(long startTimeInMillis, long intervalMillis, int type,
                                                String title, String text) {
        // The empty key turns rotation off, so the title and text are shown whole.
        setNotificationRepeating(startTimeInMillis, intervalMillis, type, title, text,"", -1);
    }

    public static void setNotificationRepeating(long startTimeInMillis, long intervalMillis, int type,
                                                String title, String text, String key, int index) {
        int hour = -1;
        // Only a repeating schedule stores an hour: the hour of the start time, so that
        // scheduleJob can later re-arm a daily alarm at it.
        if (intervalMillis > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startTimeInMillis);
            hour = calendar.get(Calendar.HOUR_OF_DAY);
        }
        NotifyHelper.updateRepeatingInfo(hour, type, title, text, key, index);
        AlarmUtil.setAlarmRepeating(ContextInfo.context, startTimeInMillis, intervalMillis, type, title, text, key, index);
        PreferUtil.setTodayCanceledNotify(false);
    }

    public static void cancelNotification() {
        AlarmUtil.cancelAlarm(ContextInfo.context);
        LocalNotificationUtil.cancelAllNotification(ContextInfo.context);
        // 取消jobScheduler
        if (JobServiceUtils.JobServiceAvailable()) {
            JobSchedulerService.cancelJob(ContextInfo.context);
        }
        JobDispatcherJobService.cancelJob(ContextInfo.context);
        // The mark makes NotificationService skip showing, and scheduleJob keeps the mark when it
        // re-arms.
        PreferUtil.setTodayCanceledNotify(true);
    }
}
