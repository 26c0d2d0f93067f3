/*
 * Tests MainActivity's visible behaviour through Robolectric. Each test builds a fresh activity
 * and drives it with lifecycle calls, connectivity broadcasts or the WebView's clients. It then
 * checks which of WebView, splash and no-internet label show, what was loaded, and what reached
 * the base class's local server. Robolectric's default active network is connected, so start()
 * begins online unless a test clears the network first. Pages are never really fetched; the shadow
 * WebView only records loaded URLs and the history entries a test pushes.
 */
package de.elrolio.sushiusioMuenchen;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startOnlineLoadsCustomerPageAndRegistersToken() {
        MainActivity activity = start();
        WebView webView = webView(activity);
        // The token stays the same for the whole test process, so it equals the one the activity
        // sent and stored.
        String token = FirebaseInstanceId.getInstance().getToken();

        assertFalse(activity.getActionBar().isShowing());
        assertEquals(Color.parseColor("#e07150"), activity.getWindow().getStatusBarColor());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertSame(activity, shadowOf(webView).getJavascriptInterface("JsHandler"));
        assertTrue(shadowOf(webView).getJavascriptInterface("Android") instanceof WebAppInterface);
        assertTrue(shadowOf(webView).getWebViewClient() instanceof MyWebViewClient);
        assertNotNull(shadowOf(webView).getWebChromeClient());
        assertViews(activity, VISIBLE, INVISIBLE, INVISIBLE);
        assertEquals(START_PAGE, shadowOf(webView).getLastLoadedUrl());
        // List equality checks count and order: startup sends exactly one request, the token
        // registration.
        assertEquals(List.of("/sushiusioMuenchen?cl=api&mt=registerToken&os=android&token=" + token + "&version=1.2"), requests);
        assertEquals(token, prefs().getString("token", null));
    }

    @Test
    public void startOfflineShowsSplashAndNoInternetLabel() {
        // Set before start, so the activity's first connectivity check already sees no network.
        shadowOf(connectivityManager()).setActiveNetworkInfo(null);
        MainActivity activity = start();

        assertViews(activity, INVISIBLE, VISIBLE, VISIBLE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Offline, not even the token registration is sent.
        assertTrue(requests.isEmpty());
    }

    @Test
    public void connectivityLossHidesPageAndReturnReloadsKeptUrl() {
        // Kept so the test can restore the connected network after simulating its loss.
        NetworkInfo network = connectivityManager().getActiveNetworkInfo();
        MainActivity activity = start();
        // Makes the shadow WebView report this as its current URL, the page the activity should
        // keep and reload.
        shadowOf(webView(activity)).pushEntryToHistory(SHOP + "speisekarte");

        connectivityChanged(activity, null);
        assertViews(activity, INVISIBLE, VISIBLE, VISIBLE);

        connectivityChanged(activity, network);
        assertViews(activity, VISIBLE, INVISIBLE, INVISIBLE);
        // On return the kept page is reloaded, not the start page.
        assertEquals(SHOP + "speisekarte", shadowOf(webView(activity)).getLastLoadedUrl());
        // The startup registration plus one more request sent during the loss and return.
        assertEquals(2, requests.size());
    }

    @Test
    public void pauseKeepsUrlAndResumeChecksConnectivityAgain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        shadowOf(webView(activity)).pushEntryToHistory(SHOP + "warenkorb");

        // Pausing keeps the current URL in historyUrl, swaps the WebView for the splash and clears
        // both running flags.
        controller.pause();
        assertEquals(SHOP + "warenkorb", activity.historyUrl);
        assertViews(activity, INVISIBLE, VISIBLE, INVISIBLE);
        assertFalse(MainActivity.getIsActifityRunning());
        assertFalse(MyApplication.activityVisible);

        // Going offline while paused makes resume show the no-internet label, which shows that
        // resume checks connectivity again.
        shadowOf(connectivityManager()).setActiveNetworkInfo(null);
        controller.resume();
        assertViews(activity, INVISIBLE, VISIBLE, VISIBLE);
        assertTrue(MainActivity.getIsActifityRunning());
        assertTrue(MyApplication.activityVisible);
        // Activity keeps the task description in a private field, so it is read here by
        // reflection.
        ActivityManager.TaskDescription taskDescription = ReflectionHelpers.getField(activity, "mTaskDescription");
        assertEquals("Sushiusio München", taskDescription.getLabel());
    }

    @Test
    public void pageGetsTokenThroughJsHandler() {
        WebView webView = webView(start());

        ((MainActivity) shadowOf(webView).getJavascriptInterface("JsHandler")).getToken();

        assertEquals("setToken('" + FirebaseInstanceId.getInstance().getToken() + "')",
                shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void pageCopiesTextThroughAndroidBridge() {
        MainActivity activity = start();

        ((WebAppInterface) shadowOf(webView(activity)).getJavascriptInterface("Android")).copyStringToClipboard("Bestellnummer 42");

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the first item of the primary clip.
        assertEquals("Bestellnummer 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void linksOpenExternalAppsOrLoadInWebView() {
        MainActivity activity = start();
        WebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // A true result means the WebView does not load the mailto link; the activity starts an
        // ACTION_SENDTO intent instead.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:info@shop.example"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:info@shop.example", mail.getDataString());

        // The return value for tel: links is not checked, only the ACTION_DIAL intent.
        client.shouldOverrideUrlLoading(webView, "tel:0891234");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0891234", dial.getDataString());

        // A shop URL is loaded in the same WebView rather than handed to another app.
        client.shouldOverrideUrlLoading(webView, SHOP + "kontakt");
        assertEquals(SHOP + "kontakt", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void firstLoadShowsSplashLaterLoadsBlockTouchAndErrorsToast() {
        MainActivity activity = start();
        WebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);

        // The first page load keeps the splash up until onPageFinished, which sets it to GONE.
        client.onPageStarted(webView, START_PAGE, null);
        assertEquals(VISIBLE, activity.findViewById(R.id.imageView1).getVisibility());
        client.onPageFinished(webView, START_PAGE);
        assertEquals(GONE, activity.findViewById(R.id.imageView1).getVisibility());

        client.onPageStarted(webView, SHOP + "kontakt", null);
        // During later loads the touch listener consumes touches by returning true, so the page
        // cannot be tapped while it loads.
        assertTrue(shadowOf(webView).getOnTouchListener().onTouch(webView, touch));
        // A WebView reporting progress 50 makes onLoadResource show the progress bar, because 50
        // lies in the range where the bar is shown.
        client.onLoadResource(new WebView(activity) {
            @Override public int getProgress() {
                return 50;
            }
        }, SHOP + "logo.png");
        assertEquals(VISIBLE, activity.findViewById(R.id.progressBar2).getVisibility());
        client.onPageFinished(webView, SHOP + "kontakt");
        // After the load finishes, touches pass through again and the bar is gone.
        assertFalse(shadowOf(webView).getOnTouchListener().onTouch(webView, touch));
        assertEquals(GONE, activity.findViewById(R.id.progressBar2).getVisibility());

        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "Host nicht gefunden", SHOP);
        // The toast is the error's description with a fixed prefix in front.
        assertEquals("Oh nein! Host nicht gefunden", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void progressBarShowsOnlyFrom10To99AndFirstFinishHidesSplash() {
        MainActivity activity = start();
        WebView webView = webView(activity);
        WebChromeClient chromeClient = shadowOf(webView).getWebChromeClient();
        ProgressBar progressBar = activity.findViewById(R.id.progressBar2);

        // 10 is the lowest value that shows the bar; the WebView stays hidden behind the splash
        // until 100.
        chromeClient.onProgressChanged(webView, 10);
        assertEquals(VISIBLE, progressBar.getVisibility());
        assertEquals(10, progressBar.getProgress());
        assertViews(activity, INVISIBLE, VISIBLE, INVISIBLE);
        // 100 hides the bar and reveals the WebView, as the first finished load does.
        chromeClient.onProgressChanged(webView, 100);
        assertEquals(GONE, progressBar.getVisibility());
        assertViews(activity, VISIBLE, INVISIBLE, INVISIBLE);
        chromeClient.onProgressChanged(webView, 9);
        assertEquals(GONE, progressBar.getVisibility());
    }

    @Test
    public void backGoesBackInHistoryElseLeaves() {
        MainActivity activity = start();
        WebView webView = webView(activity);
        // Two entries, so the WebView can go back exactly once.
        shadowOf(webView).pushEntryToHistory(START_PAGE);
        shadowOf(webView).pushEntryToHistory(SHOP + "kontakt");

        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // With no earlier entry left, back finishes the activity without calling goBack again.
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optionsMenuHasSettings() {
        MainActivity activity = start();
        // RoboMenu is Robolectric's in-memory Menu, which gives the activity something to inflate
        // its menu into.
        Menu menu = new RoboMenu(activity);

        assertTrue(activity.onCreateOptionsMenu(menu));
        MenuItem settings = menu.findItem(R.id.action_settings);
        assertEquals("Einstellungen", settings.getTitle().toString());
        assertTrue(activity.onOptionsItemSelected(settings));
    }
}
