// Stand-in for the Google Play services scheduler behind Firebase JobDispatcher, a host program on
// the device that can't run here. It keeps the scheduled jobs by tag in SCHEDULED, the device-wide
// store, so a test can read what is scheduled.
package com.firebase.jobdispatcher;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GooglePlayDriver {
    public static final Map<String, Job> SCHEDULED = new HashMap<>();

    /**
     * Context ignored; the real driver uses it to reach Google Play services.
     */
    public GooglePlayDriver(Context context) {
    }

    void schedule(Job job) {
        if (job.replaceCurrent || !SCHEDULED.containsKey(job.tag)) {
            SCHEDULED.put(job.tag, job);
        }
    }

    int cancel(String tag) {
        SCHEDULED.remove(tag);
        return 0;
    }
}
