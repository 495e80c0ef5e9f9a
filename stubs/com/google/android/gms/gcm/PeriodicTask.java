// Stand-in for Google Play services' GCM Network Manager (not served): a task repeated every
// period seconds.
package com.google.android.gms.gcm;

public class PeriodicTask extends Task {

    private final long period;

    private PeriodicTask(Builder builder) {
        super(builder.tag, builder.service, builder.updateCurrent);
        this.period = builder.period;
    }

    public long getPeriod() {
        return period;
    }

    public static class Builder {
        private String tag;
        private Class<? extends GcmTaskService> service;
        private boolean updateCurrent;
        private long period;

        public Builder setService(Class<? extends GcmTaskService> service) {
            this.service = service;
            return this;
        }

        public Builder setPeriod(long seconds) {
            this.period = seconds;
            return this;
        }

        /**
         * setFlex, setRequiredNetwork and setPersisted ignore their arguments in this stub, unlike
         * Play services, whose PeriodicTask keeps them for the scheduler.
         */
        public Builder setFlex(long seconds) {
            return this;
        }

        public Builder setUpdateCurrent(boolean updateCurrent) {
            this.updateCurrent = updateCurrent;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setRequiredNetwork(int network) {
            return this;
        }

        public Builder setPersisted(boolean persisted) {
            return this;
        }

        public PeriodicTask build() {
            return new PeriodicTask(this);
        }
    }
}
