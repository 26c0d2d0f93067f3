/*
 * Keeps only service and extras; setTag and setReplaceCurrent ignore their arguments, which the
 * library keeps.
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;

/**
 * Stand-in for Firebase JobDispatcher's Job: the service to start and its extras. Jobs run at
 * once here, so tag and replace flag are taken and not kept.
 */
public class Job {

    final Class<? extends JobService> service;
    final Bundle extras;

    private Job(Builder builder) {
        service = builder.service;
        extras = builder.extras;
    }

    public static class Builder {

        private Class<? extends JobService> service;
        private Bundle extras;

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            return this;
        }

        public Job build() {
            return new Job(this);
        }
    }
}
