// Small replacement for the smart-scheduler library's job: what to run, after how long. The
// network and charging needs are kept with the builder; the replacement runs the job in any case.
package io.hypertrack.smart_scheduler;

/**
 * Job copies only the id, callback and interval from its Builder; the builder's job type, tag,
 * network type and charging flag are stored but never read.
 */
public class Job {
    private final int jobId;
    private final SmartScheduler.JobScheduledCallback callback;
    private final long intervalMillis;

    Job(Builder builder) {
        jobId = builder.jobId;
        callback = builder.callback;
        intervalMillis = builder.intervalMillis;
    }

    public int getJobId() {
        return jobId;
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }

    SmartScheduler.JobScheduledCallback getCallback() {
        return callback;
    }

    public static class Builder {
        private final int jobId;
        private final SmartScheduler.JobScheduledCallback callback;
        private final int jobType;
        private final String tag;
        private int requiredNetworkType;
        private boolean requiresCharging;
        private long intervalMillis;

        public Builder(int jobId, SmartScheduler.JobScheduledCallback callback, int jobType, String tag) {
            this.jobId = jobId;
            this.callback = callback;
            this.jobType = jobType;
            this.tag = tag;
        }

        public Builder setRequiredNetworkType(int networkType) {
            requiredNetworkType = networkType;
            return this;
        }

        public Builder setRequiresCharging(boolean requiresCharging) {
            this.requiresCharging = requiresCharging;
            return this;
        }

        public Builder setIntervalMillis(long intervalMillis) {
            this.intervalMillis = intervalMillis;
            return this;
        }

        public Job build() {
            return new Job(this);
        }
    }
}
