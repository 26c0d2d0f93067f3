/*
 * Handles incoming Firebase Cloud Messaging data messages. It reads the message, title, url,
 * button names and notificationID from the payload, then reports receipt to a server through
 * MainActivity.getToServer. If MainActivity is running, the content goes to it through static
 * setters and a local "sendNotificationAlertIntent" broadcast. Otherwise a system notification is
 * posted and a MyJobService job is scheduled, whose "sendPushReceivedMessage" broadcast comes back
 * to the receiver registered in onCreate and triggers a second receipt report. SharedPreferences
 * "prefs" holds the token and the ";"-joined list of notification IDs that sendNotification writes
 * and the in-app alert check reads.
 */
package de.elrolio.sushiusioMuenchen;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    // MyJobService's broadcast asks for receipt to be reported again.
    private BroadcastReceiver mPushReceivedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras are put by MyJobService.onStartJob: the saved token and the ID from the
            // job's extras.
            final String token = intent.getStringExtra("token");
            final String notificationID = intent.getStringExtra("notificationID");
            // LocalBroadcastManager delivers onReceive on the main thread, so the server call in
            // sendPushReceivedMessage is moved onto an AsyncTask background thread.
            new AsyncTask<Void, Void, Void>() {
                protected Void doInBackground(Void... params) {
                    sendPushReceivedMessage(token, notificationID);
                    return null;
                }
            }.execute();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver only exists between onCreate and onDestroy, so a job broadcast sent while
        // no instance of this service is alive reaches no receiver here.
        LocalBroadcastManager.getInstance(this).registerReceiver(mPushReceivedReceiver,
                new IntentFilter("sendPushReceivedMessage"));
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, mirroring the registration in onCreate so the
        // receiver does not outlive the service.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPushReceivedReceiver);
        super.onDestroy();
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            // Every field starts as "", so a key missing from the payload yields an empty string
            // instead of null further down.
            String message = "";
            String title = "";
            String url = "";
            String yesButtonName = "";
            String noButtonName = "";
            Map<String, String> map = remoteMessage.getData();
            Object messageObj = map.get("message");
            if(messageObj != null)
                message = messageObj.toString();

            Object titleObj = map.get("title");
            if(titleObj != null)
                title = titleObj.toString();

            Object urlObj = map.get("url");
            if(urlObj != null) {
                url = urlObj.toString();
                // The URL reaches MainActivity as soon as the key is present, whether or not the
                // activity is running; the running branch sets it again below.
                MainActivity.setURLFromPush(url);
            }

            Object yesButtonObj = map.get("yesButtonName");
            if(yesButtonObj != null)
                yesButtonName = yesButtonObj.toString();

            Object noButtonObj = map.get("noButtonName");
            if(noButtonObj != null)
                noButtonName = noButtonObj.toString();

            final SharedPreferences settings = getSharedPreferences("prefs", MODE_PRIVATE);
            // The token is read from the "token" entry of the same prefs; when none was saved, the
            // fallback text is what gets sent to the server.
            String token = settings.getString("token", "failToRegisterForRemoteNotifications");

            String notificationID = "";
            Object notificationIDobj = map.get("notificationID");
            if(notificationIDobj != null)
                notificationID = notificationIDobj.toString();

            // A missing, empty or literal "null" ID becomes "noID", so the value reported, stored
            // and used as the job tag is never empty.
            if(notificationID == "" || notificationID == null || notificationID.isEmpty() || notificationID.equals("null"))
                notificationID = "noID";

            // Receipt is reported directly on the messaging callback's thread, before any alert or
            // notification is shown.
            sendPushReceivedMessage(token, notificationID);

            // MainActivity's running flag picks the path: an in-app alert when it is true, a
            // system notification plus a follow-up job when it is false.
            if(MainActivity.getIsActifityRunning()) {
                // A missing yes button falls back to "OK", while a missing or "null" no button
                // ends up as "", which the activity receives as no second button name.
                if (yesButtonName == "" || yesButtonName == null || yesButtonName.isEmpty() || yesButtonName.equals("null")) {
                    yesButtonName = "OK";
                }
                if (noButtonName == "" || noButtonName == null || noButtonName.isEmpty() || noButtonName.equals("null")) {
                    noButtonName = "";
                }
                MainActivity.setNotificationYesButtonNameFromPush(yesButtonName);
                MainActivity.setNotificationNoButtonNameFromPush(noButtonName);
                // Sets the URL again, so a payload without a url key passes "" to MainActivity.
                MainActivity.setURLFromPush(url);

                MainActivity.setNotificationTitleFromPush(title);
                MainActivity.setNotificationMessageFromPush(message);

                // sendNotification keeps IDs as one ";"-joined string. Any ID stored in it
                // suppresses the in-app alert, except "noID", which always alerts.
                String allNotificationIDs = settings.getString("notificationIDs", "");
                // Splitting the stored list gives a leading empty entry, e.g. ";a;b" becomes ["",
                // "a", "b"]; a push with ID "b" shows no alert, "c" does. This branch never
                // appends its own ID, so only IDs that went through sendNotification suppress
                // alerts.
                if (!Arrays.asList(allNotificationIDs.split(";")).contains(notificationID) || notificationID.equals("noID")) {
                    Log.d(TAG, "displayAlert: " + title);
                    // The broadcast carries only the ID, token and a fixed marker; the title,
                    // message and buttons were already handed over through the static setters
                    // above.
                    Intent intent = new Intent("sendNotificationAlertIntent");
                    intent.putExtra("message", "newMessage");
                    intent.putExtra("notificationID", notificationID);
                    intent.putExtra("token", token);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                }
            }else{
                // The notification records the ID in prefs first, then the job leads to a second
                // receipt report through the broadcast receiver.
                sendNotification(message, title, url, notificationID, token);

                scheduleJob(notificationID);
            }

        }
    }

    public void sendPushReceivedMessage(String token, String notificationID ){
        try {

            String OrdnernameKunde = getResources().getString(R.string.OrdnernameKunde);
            String OrdnernameMuster = "bugMessenger";

            if(!OrdnernameKunde.equals(OrdnernameMuster)){

                String protokoll = "https://";
                // Host including the base path and trailing slash where one is used
                String domain = "customer-app.example/";
                // The default path puts the folder name in front of the query string, so it sits
                // directly after the trailing slash of the domain.
                String pfad = OrdnernameKunde + "?cl=api&mt=pushReceived&token=" + token + "&notificationID=" + notificationID;

                if(OrdnernameKunde.equals("ClickfoodManager") || OrdnernameKunde.equals("TischManager") || OrdnernameKunde.equals("ClickfoodKundenCenterApp")) {
                    domain = "customer-center.example/";
                    pfad = "?cl=api&mt=pushReceived&token=" + token + "&notificationID=" + notificationID;
                }else if (OrdnernameKunde.equals("DiMS")){
                    domain = "projects.example/projekte/dims2/";
                    // This branch uses cl=app and mt=tokenempfangen instead of the
                    // api/pushReceived pair used elsewhere.
                    pfad = "?cl=app&mt=tokenempfangen&token=" + token + "&notificationID=" + notificationID;
                }else if(OrdnernameKunde.equals("ClickBox")) {
                    domain = "box.example/";
                    pfad = "?cl=api&mt=pushReceived&token=" + token + "&notificationID=" + notificationID;
                }else if(OrdnernameKunde.equals("kundenapp2")) {
                    domain = "customer-app2.example/";
                }else if(OrdnernameKunde.equals("gastroSystemPointKunden")) {
                    domain = "projects.example/projekte/gastroSystemPoint_KundenApp/";
                    pfad = "?cl=api&mt=pushReceived&token=" + token + "&notificationID=" + notificationID;
                }else if(OrdnernameKunde.equals("gastroSystemPointService")) {
                    domain = "projects.example/projekte/gastroSystemPoint_ServiceApp/";
                    pfad = "?cl=api&mt=pushReceived&token=" + token + "&notificationID=" + notificationID;
                }else if(OrdnernameKunde.equals("justDevelop")) {
                    // The only branch that switches to plain http and a PHP script path instead of
                    // a query on the base path.
                    protokoll = "http://";
                    domain = "dev-host.example/";
                    pfad = "er/pushNotification/pushReceiver/pushReceived.php?token=" + token + "&notificationID=" + notificationID;
                }else if(OrdnernameKunde.equals("deinkempenHaendlerApp")) {
                    domain = "projects.example/projekte/deinkempenHaendlerApp/";
                }else if(OrdnernameKunde.equals("deinkempende")) {
                    domain = "projects.example/projekte/deinkempenApp/";
                }else if(OrdnernameKunde.equals("clickpayapp")) {
                    domain = "pay-app.example/";
                }else if(OrdnernameKunde.equals("apptitoDemo")) {
                    // This domain has no trailing slash, so the path's leading "?" follows
                    // "apptitoDemo" directly.
                    domain = "customer-app2.example/apptitoDemo";
                    pfad = "?mt=pushReceived&token=" + token + "&notificationID=" + notificationID;
                }

                // Base URL and path are passed separately; getToServer declares IOException, which
                // the catch below only prints.
                MainActivity.getToServer(protokoll + domain, pfad);
            }

        }catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Called when a new token is generated.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token");

        sendRegistrationToServer(token);
    }


    /**
     * Schedules a MyJobService run carrying the notification ID. Below API 21 (Lollipop) nothing
     * is scheduled, so the second receipt report never happens there.
     */
    private void scheduleJob(String notificationID) {
        Bundle myExtrasBundle = new Bundle();
        myExtrasBundle.putString("notificationID", notificationID);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            FirebaseJobDispatcher dispatcher =
                    new FirebaseJobDispatcher(new GooglePlayDriver(this));

            Job myJob = dispatcher.newJobBuilder()
                    // the JobService that will be called
                    .setService(MyJobService.class)
                    // uniquely identifies the job
                    .setTag("my-job-tag-" + notificationID)
                    .setExtras(myExtrasBundle)
                    // don't overwrite an existing job with the same tag
                    .setReplaceCurrent(false)
                    .build();

            dispatcher.schedule(myJob);
        }
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.

     */
    private void sendNotification(String messageBody, String notificationstitle, String notificationsurl, String notificationID, String token) {

        // The same "prefs" file that onMessageReceived reads, so IDs written here suppress later
        // in-app alerts for the same ID.
        final SharedPreferences settings = getSharedPreferences("prefs", MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();

        String allNotificationIDs = settings.getString("notificationIDs", "");

        // The number is the entry count of the split list plus one. An empty list splits to [""]
        // and gives 2; after storing ";a" the split gives ["", "a"] and 3. Each call therefore
        // gets the next number, even for a repeated ID.
        int iNotificationID = allNotificationIDs.split(";").length + 1;
        Log.i("GCM", "notificationID: " + notificationID);

        // The ID is appended even if already present, and the first append leaves a leading ";".
        allNotificationIDs = allNotificationIDs + ";" + notificationID;
        editor.putString("notificationIDs", allNotificationIDs);
        // commit writes synchronously, so the ID is persisted before the notification is posted.
        editor.commit();


        Intent intent = new Intent(this, MainActivity.class);
        // Tapping the notification starts MainActivity in a new task that replaces any existing
        // one, handing over the URL, ID and token as extras.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("PUSHURL", notificationsurl);
        intent.putExtra("notificationID", notificationID);
        intent.putExtra("token", token);

        // The counter serves as both request code and notify id. Distinct request codes keep the
        // PendingIntents from matching each other, since extras are ignored when intents are
        // compared, and distinct ids keep earlier notifications from being replaced.
        int requestCode = iNotificationID;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent,
                PendingIntent.FLAG_ONE_SHOT);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // API 21 and above use the dedicated ic_push icon; older versions fall back to the
        // launcher icon.
        int icon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_push : R.drawable.ic_launcher;
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(icon)
                        .setColor(Color.parseColor("#e07150"))
                        .setContentTitle(notificationstitle)
                        .setContentText(messageBody)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(messageBody))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are required before notify on API 26 and above; creating one with an
            // existing id again leaves the existing channel in place.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(requestCode, notificationBuilder.build());

        PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
        // Turns the screen on for this notification; the 15000 ms timeout (15 s) releases the lock
        // without an explicit release call.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
        wakeLock.acquire(15000);
    }

    /**
     * Does nothing; the token is not sent anywhere from here.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
    }
}
