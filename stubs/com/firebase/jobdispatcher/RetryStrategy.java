// Stand-in for Firebase JobDispatcher's RetryStrategy (not served here): how a failed job is retried.
package com.firebase.jobdispatcher;

public class RetryStrategy {
    /** The wait before each retry doubles, from the initial backoff up to the maximum. */
    public static final int RETRY_POLICY_EXPONENTIAL = 1;

    public final int policy;
    public final int initialBackoff;
    public final int maximumBackoff;

    /**
     * Values are not checked, unlike the real dispatcher's backoff validation.
     */
    RetryStrategy(int policy, int initialBackoff, int maximumBackoff) {
        this.policy = policy;
        this.initialBackoff = initialBackoff;
        this.maximumBackoff = maximumBackoff;
    }
}
