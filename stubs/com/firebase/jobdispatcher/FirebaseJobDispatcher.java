// Stand-in for Firebase JobDispatcher (not served here): builds jobs and hands them to the driver.
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {
    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public RetryStrategy newRetryStrategy(int policy, int initialBackoff, int maximumBackoff) {
        return new RetryStrategy(policy, initialBackoff, maximumBackoff);
    }

    /**
     * Never throws here; the real dispatcher throws ScheduleFailedException on failure.
     */
    public void mustSchedule(Job job) {
        driver.schedule(job);
    }

    public int cancel(String tag) {
        return driver.cancel(tag);
    }
}
