/*
 * One static flag, shared process-wide and readable within the package, becomes true on
 * activityResumed and false on activityPaused; it starts false.
 */
package de.elrolio.sushiusioMuenchen;

import android.app.Application;

/**
 * Keeps whether MainActivity is visible; MainActivity reports its resume and pause.
 */
public class MyApplication extends Application {

    static boolean activityVisible;

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
