/*
 * Tests push handling by starting MyFirebaseMessagingService with the message as intent extras,
 * with the activity either in front or not started at all. In front, a message shows a dialog and
 * is reported to the server. In the background it becomes a notification, schedules MyJobService
 * and stores its ID in the notificationIDs preference, a list written as ;id;id. Opening the app
 * through the notification's intent reports the read, removes that ID and loads the pushed URL,
 * which also wins over the kept page on reconnect.
 */
package de.elrolio.sushiusioMuenchen;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

public class PushTest extends AppTestBase {

    /** Sends a push message with the given data keys and values, as the push client hands it on. */
    private static void push(String... data) {
        Intent intent = new Intent().putExtra("from", "000000000000");
        // Arguments come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last key.
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        // Starting the service delivers the extras as one message to onMessageReceived; idling the
        // main looper then runs whatever the service posted, such as showing the dialog.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        shadowOf(getMainLooper()).idle();
    }

    /** Starts the app in front and forgets its token registration request. */
    private static MainActivity startAppInFront() {
        MainActivity activity = start();
        // Drops the startup token registration so that request assertions see only push reports.
        requests.clear();
        return activity;
    }

    @Test
    public void pushInFrontShowsDialogAndYesLoadsPushedUrl() {
        MainActivity activity = startAppInFront();
        String token = prefs().getString("token", null);

        push("notificationID", "5", "title", "Aktion", "message", "Heute 20% Rabatt",
                "url", SHOP + "aktion", "yesButtonName", "Ansehen", "noButtonName", "Später");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Aktion", shadowOf(dialog).getTitle().toString());
        assertEquals("Heute 20% Rabatt", shadowOf(dialog).getMessage().toString());
        assertEquals("Ansehen", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Später", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // In front, receipt is reported before the read, both with the stored token.
        assertEquals(List.of(received(token, "5"), read(token, "5")), requests);

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's listener runs through the main looper, so idling runs it before the URL is
        // checked.
        shadowOf(getMainLooper()).idle();
        assertEquals(SHOP + "aktion", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void pushInFrontDefaultsMissingIdAndLabelsAndSkipsStoredIds() {
        startAppInFront();
        String token = prefs().getString("token", null);

        // A missing notificationID is reported as noID, an empty yes label becomes OK, a missing
        // no label hides the negative button, and only receipt is reported.
        push("title", "Hallo", "message", "Willkommen", "yesButtonName", "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertEquals(List.of(received(token, "noID")), requests);

        // With ;9;123 stored, ID 9 matches a whole entry and shows no dialog. ID 12 counts as new
        // even though ;123 begins with ;12, so the shown dialogs go 1, 1, 2.
        prefs().edit().putString("notificationIDs", ";9;123").commit();
        push("notificationID", "9", "title", "Schon gesehen");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        push("notificationID", "12", "title", "Neu");
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void pushWithoutDataShowsAndSendsNothing() {
        startAppInFront();

        push();

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(requests.isEmpty());
    }

    @Test
    public void pushInBackgroundNotifiesAndScheduledJobReportsReceiptAgain() {
        // No activity is started, so the message arrives with the app in the background.
        Application app = RuntimeEnvironment.getApplication();
        // A pre-stored token, which the notification's intent and the reports must carry.
        prefs().edit().putString("token", "tok-6").commit();

        push("notificationID", "7", "title", "Bestellung", "message", "Ihre Bestellung ist unterwegs",
                "url", SHOP + "bestellung");

        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(notificationManager).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("Bestellung", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ihre Bestellung ist unterwegs", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Ihre Bestellung ist unterwegs", notification.extras.getString(Notification.EXTRA_BIG_TEXT));
        assertEquals(Color.parseColor("#e07150"), notification.color);
        assertEquals(R.drawable.ic_push, notification.getSmallIcon().getResId());
        assertEquals(app.getString(R.string.default_notification_channel_id), notification.getChannelId());
        // The notification's tap intent opens MainActivity with the URL, ID and token that the
        // opening path reads.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(SHOP + "bestellung", tap.getStringExtra("PUSHURL"));
        assertEquals("7", tap.getStringExtra("notificationID"));
        assertEquals("tok-6", tap.getStringExtra("token"));
        // With no list stored before, the first ID is written as ;7.
        assertEquals(";7", prefs().getString("notificationIDs", null));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // FirebaseJobDispatcher here starts the job's service at once with startService, so the
        // job shows up as the next started service and runs when started by hand.
        Intent job = shadowOf(app).getNextStartedService();
        assertEquals(MyJobService.class.getName(), job.getComponent().getClassName());
        Robolectric.buildService(MyJobService.class, job).create().startCommand(0, 1);
        shadowOf(getMainLooper()).idle();
        // The job reports receipt again, so the same received request appears twice.
        assertEquals(List.of(received("tok-6", "7"), received("tok-6", "7")), requests);
    }

    private static MainActivity openFromNotification() {
        // Builds the intent a notification tap delivers, as in the background test.
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("PUSHURL", SHOP + "bestellung").putExtra("notificationID", "7").putExtra("token", "tok-7");
        return Robolectric.buildActivity(MainActivity.class, tap).setup().get();
    }

    @Test
    public void openFromNotificationReportsReadAndLoadsPushedUrl() {
        // From ;3;7;71 only the whole entry 7 is removed, leaving ;3;71 with 71 untouched.
        prefs().edit().putString("notificationIDs", ";3;7;71").commit();

        MainActivity activity = openFromNotification();

        // The check uses contains, not equals, because startup also registers the token.
        assertTrue(requests.contains(read("tok-7", "7")));
        assertEquals(";3;71", prefs().getString("notificationIDs", null));
        assertEquals(SHOP + "bestellung", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void pushedUrlWinsOverKeptPageUrlOnReconnect() {
        NetworkInfo network = connectivityManager().getActiveNetworkInfo();
        MainActivity activity = openFromNotification();
        // Makes the WebView's current URL a different page from the pushed one.
        shadowOf(webView(activity)).pushEntryToHistory(SHOP + "speisekarte");

        connectivityChanged(activity, null);
        connectivityChanged(activity, network);

        // After the loss and return the pushed URL is reloaded, not the history page.
        assertEquals(SHOP + "bestellung", shadowOf(webView(activity)).getLastLoadedUrl());
    }
}
