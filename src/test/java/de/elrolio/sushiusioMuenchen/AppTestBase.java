/*
 * Common setup for the app's Robolectric tests, so every test starts from the same static state
 * and can see the app's network traffic. Before each test, AsyncTask work is made to run on the
 * calling thread, the broadcast manager singleton is dropped, the local server is started once,
 * recorded requests are cleared and MainActivity's statics are reset. Tests compare the shared
 * requests list against paths built by received and read. The other helpers fetch views,
 * preferences and the connectivity manager, and simulate network changes.
 */
package de.elrolio.sushiusioMuenchen;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the app's background tasks in line and sends its https requests, whatever their host, to a
 * local HTTP server that records each request's path and query.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static final String SHOP = "https://app.vendor-one.example/sushiusioMuenchen/";
    static final String START_PAGE = SHOP + "?cl=app";
    /**
     * The server's handler thread writes this list while the test thread reads it, hence a
     * copy-on-write list; entries hold path and query, without the host.
     */
    static final List<String> requests = new CopyOnWriteArrayList<>();
    private static HttpServer server;

    @Before
    public void resetApp() throws IOException {
        // With an inline executor, a task's background work runs inside the call that started it,
        // so its requests are recorded before the assertions run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The support library's singleton outlives Robolectric's per-test application.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        startServer();
        requests.clear();
        MainActivity.isActivityRunning = false;
        MainActivity.setURLFromPush("");
    }

    /**
     * Runs once per JVM because URL.setURLStreamHandlerFactory throws an Error if set a second
     * time; later tests reuse the first server and its port.
     */
    private static synchronized void startServer() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        final int port = server.getAddress().getPort();
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                return new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
            }
        });
    }

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    static ConnectivityManager connectivityManager() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    static String received(String token, String notificationID) {
        return "/sushiusioMuenchen?cl=api&mt=pushReceived&token=" + token + "&notificationID=" + notificationID;
    }

    static String read(String token, String notificationID) {
        return "/sushiusioMuenchen?cl=api&mt=pushRead&token=" + token + "&notificationID=" + notificationID;
    }

    static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webView1);
    }

    /**
     * A null network means offline; idling the main looper runs the app's receiver before this
     * returns.
     */
    static void connectivityChanged(Activity activity, NetworkInfo network) {
        shadowOf(connectivityManager()).setActiveNetworkInfo(network);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
    }

    static void assertViews(Activity activity, int webView, int splash, int noInternetLabel) {
        assertEquals("WebView", webView, activity.findViewById(R.id.webView1).getVisibility());
        assertEquals("splash", splash, activity.findViewById(R.id.imageView1).getVisibility());
        assertEquals("no-internet label", noInternetLabel, activity.findViewById(R.id.noInternetLabel).getVisibility());
    }
}
