/*
 * Runs when the job scheduled for a background notification fires. It takes the ID from the job
 * extras and the token from prefs, then broadcasts "sendPushReceivedMessage" locally.
 * MyFirebaseMessagingService's receiver turns that broadcast into a second receipt report.
 */
package de.elrolio.sushiusioMuenchen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class MyJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // scheduleJob always puts this extra; a job without it would fail here on toString of
        // null.
        String notificationID = jobParameters.getExtras().get("notificationID").toString();

        final SharedPreferences settings = getSharedPreferences("prefs", MODE_PRIVATE);
        String token = settings.getString("token", "failToRegisterForRemoteNotifications");

        Intent intent = new Intent("sendPushReceivedMessage");
        intent.putExtra("message", "sendPushReceivedMessage");
        intent.putExtra("notificationID", notificationID);
        intent.putExtra("token", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        // false means no work continues after returning, since the broadcast is sent synchronously
        // above.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // false asks the dispatcher not to retry the job if it is stopped.
        return false;
    }
}
