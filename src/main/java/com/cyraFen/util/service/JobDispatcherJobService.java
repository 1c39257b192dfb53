/*
 * Schedules a recurring dispatcher job so that NotifyHelper.scheduleJob runs once a day, shortly
 * before NotifyHelper.hour. doService computes the delay to the next target time and registers the
 * job under a fixed tag. When the job fires, onStartJob calls the helper. cancelJob removes the
 * job by that same tag. Scheduling errors are logged and never thrown to the caller.
 */
package com.cyraFen.util.service;

import android.content.Context;

import com.cyraFen.notifyhelper.NotifyHelper;
import com.cyraFen.util.LogUtil;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

import java.util.Calendar;

public class JobDispatcherJobService extends JobService {
    private static final String TAG = "JobDispatcherJobService";
    private static final String JOB_TAG = "tag-jobs";

    public static void doService(Context context) {
        try {
            FirebaseJobDispatcher firebaseJobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
            long startTime = getStartTime();
            // getStartTime returns milliseconds, and the trigger window is given in seconds.
            startTime = startTime / 1000;
            // A negative delay skips scheduling entirely.
            if (startTime < 0) {
                return;
            }
            // The window is 60 s either side of the target, from now at the earliest.
            // setReplaceCurrent replaces any job already under JOB_TAG instead of adding a second one.
            Job myJob = firebaseJobDispatcher.newJobBuilder()
                    .setService(JobDispatcherJobService.class)    // the JobService that will be called
                    .setTag(JOB_TAG)        // uniquely identifies the job
                    .setRecurring(true)     //设置是否循环
                    .setLifetime(Lifetime.FOREVER)//设置Job的生命周期
                    .setTrigger(Trigger.executionWindow((int)Math.max(0, startTime - 60), (int)(startTime + 60))) // 设置job触发的时间
                    .setReplaceCurrent(true) //设置重复时是否更新
                    .setRetryStrategy(firebaseJobDispatcher.newRetryStrategy(RetryStrategy.RETRY_POLICY_EXPONENTIAL, 60 * 60, 3 * 3600)) //设置重试策略
                    .build();
            // mustSchedule throws if the dispatcher refuses the job, and the catch below only logs
            // it.
            firebaseJobDispatcher.mustSchedule(myJob);
        } catch (Exception e) {
            LogUtil.i(TAG, "JobDispatcherJobService doService failed:" + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public boolean onStartJob(JobParameters job) {
        doJob();
        return false;
    }

    private void doJob() {
        NotifyHelper.scheduleJob(getApplicationContext());
    }

    /**
     * The target is minute 56, second 0 of the hour before NotifyHelper.hour, moved to tomorrow if
     * that moment has passed. Example: with hour 9 and the time now 10:00, the target is tomorrow
     * at 08:56, which gives 82,560,000 ms.
     */
    static long getStartTime(){
        int hourTime = NotifyHelper.hour - 1;

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourTime);
        calendar.set(Calendar.MINUTE, 56);
        calendar.set(Calendar.SECOND, 0);

        Calendar nowCalendar = Calendar.getInstance();

        if (nowCalendar.after(calendar)) {
            LogUtil.d(TAG, "now is after alarm, date+=1");
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTimeInMillis() - nowCalendar.getTimeInMillis();
    }

    /**
     * Uses the same JOB_TAG as doService. A null context is ignored.
     */
    public static void cancelJob(Context context){
        if (context == null){
            return;
        }

        FirebaseJobDispatcher firebaseJobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        firebaseJobDispatcher.cancel(JOB_TAG);
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return false;
    }
}
