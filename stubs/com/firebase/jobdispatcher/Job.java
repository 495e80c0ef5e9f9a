// Stand-in for the Firebase JobDispatcher library (not served): a job as it was built; the host
// hands it back to the service as its parameters.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public class Job implements JobParameters {

    private final String tag;
    private final Class<? extends JobService> service;
    final boolean replaceCurrent;

    private Job(Builder builder) {
        this.tag = builder.tag;
        this.service = builder.service;
        this.replaceCurrent = builder.replaceCurrent;
    }

    @Override
    public String getTag() {
        return tag;
    }

    public Class<? extends JobService> getService() {
        return service;
    }

    public static class Builder {
        private String tag;
        private Class<? extends JobService> service;
        private boolean replaceCurrent;

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * setLifetime, setTrigger, setConstraints, setRetryStrategy, setRecurring and setExtras
         * ignore their arguments in this stub, unlike the library, whose Job keeps each of them
         * for the scheduler.
         */
        public Builder setLifetime(int lifetime) {
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            return this;
        }

        public Builder setExtras(Bundle extras) {
            return this;
        }

        public Job build() {
            return new Job(this);
        }
    }
}
