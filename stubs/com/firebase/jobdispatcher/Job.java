// Stand-in for Firebase JobDispatcher's Job (not served here): what was set on the builder.
package com.firebase.jobdispatcher;

public class Job {
    public Class<? extends JobService> service;
    public String tag;
    public boolean recurring;
    public int lifetime;
    public Trigger trigger;
    public boolean replaceCurrent;
    public RetryStrategy retryStrategy;

    private Job() {
    }

    public static class Builder {
        private final Job job = new Job();

        public Builder setService(Class<? extends JobService> service) {
            job.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            job.tag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            job.recurring = recurring;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            job.lifetime = lifetime;
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            job.trigger = trigger;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            job.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            job.retryStrategy = retryStrategy;
            return this;
        }

        /**
         * Returns the job unchecked and the same object each call; the real builder throws when
         * the service or tag is missing.
         */
        public Job build() {
            return job;
        }
    }
}
