// Stand-in for Firebase JobDispatcher's Lifetime (not served here): how long a job stays scheduled.
package com.firebase.jobdispatcher;

public final class Lifetime {
    /** The job stays scheduled across reboots. */
    public static final int FOREVER = 2;

    private Lifetime() {
    }
}
