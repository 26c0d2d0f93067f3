/*
 * A runner rather than a check: it builds MainActivity under Robolectric and prints the loaded
 * URL, the stored token and which of WebView, splash and no-internet label are visible. It has
 * none of AppTestBase's setup, so no requests are recorded and static state is not reset between
 * runs. Nothing is asserted, so it passes whatever the app shows.
 */
package de.elrolio.sushiusioMuenchen;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app in its host, Robolectric (online, as Robolectric's network is by default), and
 * prints what it shows. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Lets the app's background work finish before the views are read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs anything the app posted to the main looper during setup, so the printed views
        // reflect its settled state.
        shadowOf(getMainLooper()).idle();

        WebView webView = activity.findViewById(R.id.webView1);
        System.out.println("Loaded URL: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("Stored token: " + activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("token", null));
        System.out.println("WebView visible: " + (webView.getVisibility() == View.VISIBLE));
        System.out.println("Splash visible: " + (activity.findViewById(R.id.imageView1).getVisibility() == View.VISIBLE));
        System.out.println("No-internet label visible: " + (activity.findViewById(R.id.noInternetLabel).getVisibility() == View.VISIBLE));
    }
}
