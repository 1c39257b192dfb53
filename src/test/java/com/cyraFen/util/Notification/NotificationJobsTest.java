/*
 * Robolectric tests of the local notification path. NotificationUtil books an alarm whose intent
 * carries the titles, texts and rotation index. The delivered alarm starts NotificationService and
 * re-arms itself. Backup jobs on the Firebase JobDispatcher and the platform JobScheduler restore
 * the daily alarm from the schedule saved in preferences. freshProcess clears the static caches
 * between steps, so each step is checked as a new process would meet it.
 */
package com.cyraFen.util.Notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cyraFen.StaticState;
import com.cyraFen.notifyhelper.NotifyHelper;
import com.cyraFen.util.NotificationUtil;
import com.cyraFen.util.PreferUtil;
import com.cyraFen.util.service.JobDispatcherJobService;
import com.cyraFen.util.service.JobSchedulerService;
import com.cyraFen.util.service.JobServiceUtils;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Trigger;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
    /**
     * This is the tag NotificationService posts under; the tests look it up with id 1.
     */
    private static final String TAG = "[Unity-LocalNotificationUtil]";
    private Activity activity;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;
    private JobScheduler jobScheduler;

    @Before
    public void setUp() throws Exception {
        // LocalNotificationUtil keeps a static NotificationManager, which is cleared so that this
        // test's application supplies a new one instead of the one from the last test.
        StaticState.set(LocalNotificationUtil.class, "notificationManager", null);
        freshProcess();
        // GooglePlayDriver.SCHEDULED is a static map of booked jobs keyed by tag, so it outlives
        // each test unless it is cleared.
        GooglePlayDriver.SCHEDULED.clear();
        activity = Robolectric.buildActivity(Activity.class).create().get();
        // Sets ContextInfo again after freshProcess nulled its context just above; the code under
        // test reads it.
        NotificationUtil.initContextInfo(activity, Activity.class.getName());
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        jobScheduler = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /** What a new process starts with: no schedule known, no context, no cached AlarmManager. */
    private static void freshProcess() throws Exception {
        // With hour -1, a later job reads the hour back from the saved schedule, as
        // jobsRestoreTheSavedDailyScheduleAndKeepTodaysCancel shows.
        NotifyHelper.hour = -1;
        ContextInfo.context = null;
        // Nulled so that the next call has to fetch the AlarmManager from its context again.
        StaticState.set(AlarmUtil.class, "alarmManager", null);
    }

    private static Intent extrasOf(ScheduledAlarm alarm) {
        // The intent saved in the alarm's PendingIntent holds the extras the receiver will get.
        return shadowOf(alarm.operation).getSavedIntent();
    }

    private JSONObject savedSchedule() throws Exception {
        // The schedule is stored as a JSON string under notify_key_info; with the {} default, a
        // missing key makes getInt throw a JSONException rather than read as 0.
        return new JSONObject(activity.getSharedPreferences("notify_info", Context.MODE_PRIVATE)
                .getString("notify_key_info", "{}"));
    }

    /** Sends the armed alarm as Android would and returns the intent that starts NotificationService. */
    private Intent deliverArmedAlarm() throws Exception {
        // send() fires the PendingIntent directly, without removing the alarm from the shadow's
        // list.
        alarms.peekNextScheduledAlarm().operation.send();
        // Runs the queued broadcast, so the receiver's onReceive has finished before the started
        // service is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null if the receiver started no service.
        return shadowOf(activity.getApplication()).getNextStartedService();
    }

    private static Intent showIntent(String title, String text) {
        return new Intent(NotificationService.NOTIFICATION_SHOW)
                .putExtra(NotificationService.TITLE, title).putExtra(NotificationService.TEXT, text);
    }

    /** Milliseconds from now to the next hour:min:00, today if still ahead, otherwise tomorrow. */
    private static long millisUntil(int hour, int min) {
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, min);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // Only a time strictly earlier than now rolls over to tomorrow: at 21:00, a request for
        // 20:30 gives tomorrow at 20:30, 84,600,000 ms ahead.
        if (at.getTimeInMillis() < System.currentTimeMillis()) {
            at.add(Calendar.DATE, 1);
        }
        return at.getTimeInMillis() - System.currentTimeMillis();
    }

    @Test
    public void dailyNotificationArmsNextHourMinuteAndSavesSchedule() throws Exception {
        // Set first, so the assertion below shows that booking a daily notification clears today's
        // mute.
        PreferUtil.setTodayCanceledNotify(true);
        // The arguments are hour 20, minute 30, then 1, two titles, three texts, loop key k and
        // starting index 2.
        NotificationUtil.setNotifyHourRepeating(20, 30, 1, "A|B", "x|y|z", "k", 2);

        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The 2000 ms slack covers the time between booking the alarm and this check.
        assertEquals(millisUntil(20, 30), alarm.triggerAtTime - System.currentTimeMillis(), 2000);
        Intent extras = extrasOf(alarm);
        assertEquals("A|B", extras.getStringExtra("TITLE"));
        assertEquals("k", extras.getStringExtra("LOOPKEY"));
        assertEquals(2, extras.getIntExtra("LOOPINDEX", -1));
        // The repeat interval travels in the intent so that the receiver can re-arm the alarm a
        // day later.
        assertEquals(AlarmManager.INTERVAL_DAY, extras.getLongExtra("INTERVALMILLIS", 0));
        assertEquals(20, savedSchedule().getInt("hour"));
        assertEquals("x|y|z", savedSchedule().getString("text"));
        assertFalse(PreferUtil.isTodayCanceledNotify());

        // A second booking overwrites the saved schedule rather than adding another, and an empty
        // loop key is taken as given.
        NotificationUtil.setNotifyHourRepeating(9, 1, "T", "x", "", 0);
        assertEquals(9, savedSchedule().getInt("hour"));
    }

    @Test
    public void oneShotIsArmedWithoutRotationOrHourAndNotReArmed() throws Exception {
        long start = System.currentTimeMillis() + 60_000;
        // An interval of 0 makes a one-shot alarm, and the 2 is carried as the TYPE extra.
        NotificationUtil.setNotificationRepeating(start, 0, 2, "Title", "Text");

        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(start, alarm.triggerAtTime);
        assertEquals(2, extrasOf(alarm).getIntExtra("TYPE", -1));
        // There is no LOOPKEY extra, so nothing rotates.
        assertFalse(extrasOf(alarm).hasExtra("LOOPKEY"));
        // The saved hour is -1 because a one-shot alarm has no daily hour.
        assertEquals(-1, savedSchedule().getInt("hour"));

        assertEquals("Title", deliverArmedAlarm().getStringExtra(NotificationService.TITLE));
        // The trigger time is still the original one, so the receiver booked no new alarm.
        assertEquals(start, alarms.peekNextScheduledAlarm().triggerAtTime);
        // A one-shot alarm does not book a backup job either.
        assertTrue(GooglePlayDriver.SCHEDULED.isEmpty());

        // A repeating one records the hour of its start.
        Calendar at845 = Calendar.getInstance();
        // Seconds and milliseconds keep the current time's values; only the hour is checked.
        at845.set(Calendar.HOUR_OF_DAY, 8);
        at845.set(Calendar.MINUTE, 45);
        // The 6-hour interval and loop key k make this alarm a repeating one.
        NotificationUtil.setNotificationRepeating(at845.getTimeInMillis(), 6 * 3600_000L, 2, "T", "x", "k", 0);
        assertEquals(8, savedSchedule().getInt("hour"));
    }

    @Test
    public void deliveredAlarmRotatesReArmsAndStartsTheService() throws Exception {
        NotificationUtil.setNotifyHourRepeating(20, 1, "A|B", "x|y|z", "k", 2);

        // Clearing the statics shows that the receiver works from the alarm's extras and the saved
        // preferences alone.
        freshProcess();
        Intent started = deliverArmedAlarm();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        // With index 2, titles A|B and texts x|y|z, the pair shown is A and x.
        assertEquals("A", started.getStringExtra(NotificationService.TITLE));
        assertEquals("x", started.getStringExtra(NotificationService.TEXT));

        // Re-arming replaces the delivered alarm rather than adding a second one.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        // The next trigger comes one INTERVAL_DAY after delivery.
        assertEquals(AlarmManager.INTERVAL_DAY, next.triggerAtTime - System.currentTimeMillis(), 2000);
        assertEquals("A|B", extrasOf(next).getStringExtra("TITLE"));
        assertEquals(1, extrasOf(next).getIntExtra("LOOPINDEX", -1));
        // Delivery also books the JobDispatcher backup job under the tag tag-jobs.
        assertTrue(GooglePlayDriver.SCHEDULED.containsKey("tag-jobs"));
        // The receiver passes hour -1, which keeps the stored hour.
        assertEquals(20, savedSchedule().getInt("hour"));
        assertEquals(1, savedSchedule().getInt("index"));

        // The job in a later process re-arms the daily alarm with the lists, so rotation goes on.
        freshProcess();
        // It is called directly with the statics cleared, so the hour and the lists come from the
        // saved schedule.
        NotifyHelper.scheduleJob(activity);
        next = alarms.peekNextScheduledAlarm();
        // The restored alarm is set for 20:00, the saved hour at minute 0.
        assertEquals(millisUntil(20, 0), next.triggerAtTime - System.currentTimeMillis(), 2000);
        assertEquals("x|y|z", extrasOf(next).getStringExtra("TEXT"));
        // Index 1, saved by the delivery, carries over into the restored alarm.
        assertEquals(1, extrasOf(next).getIntExtra("LOOPINDEX", -1));
    }

    @Test
    public void oneTitleRotatesOverAllTexts() throws Exception {
        // With a single title, index 1 picks the second text, so the pair is T and y.
        NotificationUtil.setNotifyHourRepeating(20, 1, "T", "x|y", "k", 1);

        Intent started = deliverArmedAlarm();
        assertEquals("T", started.getStringExtra(NotificationService.TITLE));
        assertEquals("y", started.getStringExtra(NotificationService.TEXT));
    }

    @Test
    public void serviceShowsANotificationThatOpensTheGameUnlessTitleOrTextIsEmpty() {
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        // An empty title or a null text posts no notification.
        service.onHandleIntent(showIntent("", "Text"));
        service.onHandleIntent(showIntent("Title", null));
        assertNull(notifications.getNotification(TAG, 1));

        service.onHandleIntent(showIntent("Title", "Text"));
        Notification shown = notifications.getNotification(TAG, 1);
        assertEquals("Title", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("unity-game", shown.getChannelId());
        assertEquals("com.unity3d.player.UnityPlayerActivity",
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // Cancels the notification by the same tag and id 1 that the service posted it with.
        LocalNotificationUtil.cancelNotification(activity);
        assertNull(notifications.getNotification(TAG, 1));
    }

    @Test
    public void cancelRemovesAlarmNotificationsAndJobsAndMutesToday() {
        NotificationUtil.setNotifyHourRepeating(20, 1, "T", "x", "", 0);
        // Both backup jobs are booked so the cancel below can be seen removing them.
        JobDispatcherJobService.doService(activity);
        JobSchedulerService.doService(activity);
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        service.onHandleIntent(showIntent("T", "x"));

        // This one call clears the alarm, the shown notification and both jobs, and mutes the rest
        // of today.
        NotificationUtil.cancelNotification();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(notifications.getAllNotifications().isEmpty());
        assertTrue(GooglePlayDriver.SCHEDULED.isEmpty());
        assertTrue(jobScheduler.getAllPendingJobs().isEmpty());

        // The mute still holds, so the service posts nothing for the rest of today.
        service.onHandleIntent(showIntent("T", "x"));
        assertNull(notifications.getNotification(TAG, 1));
    }

    @Test
    public void jobsRestoreTheSavedDailyScheduleAndKeepTodaysCancel() throws Exception {
        freshProcess();
        // With no saved schedule, the job books no alarm.
        NotifyHelper.scheduleJob(activity);
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        NotificationUtil.setNotifyHourRepeating(20, 1, "T", "x", "", 0);
        NotificationUtil.cancelNotification();
        freshProcess();
        // Null params are passed because they are not read; the job restores the 20:00 alarm even
        // after the cancel.
        Robolectric.buildService(JobDispatcherJobService.class).create().get().onStartJob(null);
        assertEquals(millisUntil(20, 0), alarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis(), 2000);
        // The cancel still mutes today, so the schedule survives while today's notification stays
        // off.
        assertTrue(PreferUtil.isTodayCanceledNotify());

        // Only the alarm is removed here, which leaves the saved schedule for the next job.
        AlarmUtil.cancelAlarm(activity);
        freshProcess();
        // The platform JobScheduler path restores the alarm the same way, booking exactly one.
        Robolectric.buildService(JobSchedulerService.class).create().get().onStartJob(null);
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void backupJobsRunAroundMinute56OfTheHourBeforeAndCancel() {
        // Setting the hour directly gives getStartTime a target without booking an alarm.
        NotifyHelper.hour = 20;
        JobDispatcherJobService.doService(activity);
        JobSchedulerService.doService(activity);

        // Both windows are centred on 19:56, four minutes before the 20:00 alarm.
        long target = millisUntil(19, 56);
        Trigger window = GooglePlayDriver.SCHEDULED.get("tag-jobs").trigger;
        // The JobDispatcher window is in seconds: a target 3,600,000 ms away gives a window of
        // 3540 to 3660, checked to within 2 s.
        assertEquals(target / 1000 - 60, window.windowStart, 2);
        assertEquals(target / 1000 + 60, window.windowEnd, 2);
        JobInfo job = jobScheduler.getAllPendingJobs().get(0);
        // The platform job works in milliseconds, 60,000 on either side of the target, checked to
        // within 2000.
        assertEquals(target - 60_000, job.getMinLatencyMillis(), 2000);
        assertEquals(target + 60_000, job.getMaxExecutionDelayMillis(), 2000);
        assertTrue(JobServiceUtils.JobServiceAvailable());

        // Each service cancels the job on its own scheduler, so both calls are needed to clear
        // both.
        JobDispatcherJobService.cancelJob(activity);
        JobSchedulerService.cancelJob(activity);
        assertTrue(GooglePlayDriver.SCHEDULED.isEmpty());
        assertTrue(jobScheduler.getAllPendingJobs().isEmpty());
    }

    @Test
    public void preferencesRoundTripAndTodaysCancelLapsesNextDay() {
        // savaPrefer and getPrefer have String and long overloads, and the type of the default
        // value picks the read.
        PreferUtil.savaPrefer(activity, "name", "value");
        PreferUtil.savaPrefer(activity, "count", 5L);
        assertEquals("value", PreferUtil.getPrefer(activity, "name", ""));
        assertEquals(5L, PreferUtil.getPrefer(activity, "count", 0L));

        PreferUtil.setTodayCanceledNotify(true);
        assertTrue(PreferUtil.isTodayCanceledNotify());
        // Backdating the stored cancel time by one day makes the mute lapse.
        PreferUtil.savaPrefer(activity, "pre_name_canceled_notify", System.currentTimeMillis() - AlarmManager.INTERVAL_DAY);
        // Reading a lapsed mute reports false and resets the stored time to 0.
        assertFalse(PreferUtil.isTodayCanceledNotify());
        assertEquals(0L, PreferUtil.getPrefer(activity, "pre_name_canceled_notify", -1L));
    }
}
