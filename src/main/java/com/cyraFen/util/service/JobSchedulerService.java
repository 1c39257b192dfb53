/*
 * Books, cancels and runs one platform JobScheduler job. doService turns the delay from
 * JobDispatcherJobService.getStartTime into a latency and deadline. cancelJob removes the job by
 * the same id. When the job runs, it only hands off to NotifyHelper.scheduleJob with the
 * application context.
 */
package com.cyraFen.util.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.cyraFen.notifyhelper.NotifyHelper;

/**
 * The platform JobScheduler counterpart of JobDispatcherJobService, used from API 21 to 23. Its
 * one job runs in the same window and only calls NotifyHelper.scheduleJob.
 */
public class JobSchedulerService extends JobService {
    /**
     * Both schedule and cancel use this one id, so scheduling again replaces a pending job rather
     * than adding a second one.
     */
    private static final int JOB_ID = 1;

    public static void doService(Context context) {
        // getStartTime returns milliseconds; the window is 60 s either side of the target, from now
        // at the earliest.
        long startTime = JobDispatcherJobService.getStartTime();
        // A negative start time books nothing and leaves any job already pending in place.
        if (startTime < 0) {
            return;
        }
        JobInfo jobInfo = new JobInfo.Builder(JOB_ID, new ComponentName(context, JobSchedulerService.class))
                .setMinimumLatency(Math.max(0, startTime - 60 * 1000))
                .setOverrideDeadline(startTime + 60 * 1000)
                .build();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(jobInfo);
    }

    public static void cancelJob(Context context) {
        if (context == null) {
            return;
        }
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancel(JOB_ID);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        NotifyHelper.scheduleJob(getApplicationContext());
        // Returning false tells the system the work finished inside this call, so no jobFinished
        // call is owed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means a job stopped early is not rescheduled by the system.
        return false;
    }
}
