/*
 * Only holds a Context, unlike the library's Play-services driver.
 */
package com.firebase.jobdispatcher;

import android.content.Context;

/**
 * Stand-in for Firebase JobDispatcher's GooglePlayDriver, which hands jobs to Google Play
 * services. Here it starts the job's service at once on the given Context.
 */
public class GooglePlayDriver {

    final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }
}
