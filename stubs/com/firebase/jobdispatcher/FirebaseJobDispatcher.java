/*
 * Starts the job's service immediately; the library defers it through its driver.
 */
package com.firebase.jobdispatcher;

import android.content.Intent;

/**
 * Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher. Scheduling starts the job's service
 * at once with Context.startService, the job's extras as the intent's extras; nothing is kept
 * pending, so tag and replace flag have nothing to act on.
 */
public class FirebaseJobDispatcher {

    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void schedule(Job job) {
        Intent intent = new Intent(driver.context, job.service);
        if (job.extras != null) {
            intent.putExtras(job.extras);
        }
        driver.context.startService(intent);
    }
}
