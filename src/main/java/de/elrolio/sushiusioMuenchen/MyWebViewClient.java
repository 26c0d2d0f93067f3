/*
 * Controls the activity's WebView. It sends mailto and tel links to system intents and loads all
 * other URLs in the same view. The started flag switches from a splash image (imageView1) on the
 * first load to a progress bar (progressBar2) and touch blocking on every later load.
 */
package de.elrolio.sushiusioMuenchen;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

public class MyWebViewClient extends WebViewClient {

    private Activity activity = null;
    ObjectAnimator scaleDown;
    /**
     * Stays false until the first page finishes, so the splash path runs only for the initial
     * load.
     */
    boolean started = false;

    public MyWebViewClient(Activity activity) {
        this.activity = activity;
    }
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Shows the failure description as a short toast over the page.
        Toast.makeText(activity, "Oh nein! " + description, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // mailto opens a compose intent and tel opens the dialer without placing a call. Every
        // other URL is loaded in this view, and returning true tells the WebView that loading is
        // already handled here.
        if (url.startsWith("mailto:")) {
            Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            view.getContext().startActivity(mailIntent);

        } else if (url.startsWith("tel:")) {
            Intent dialPhoneIntent = new Intent(Intent.ACTION_DIAL,
                    Uri.parse(url));
            view.getContext().startActivity(dialPhoneIntent);

        } else {
            view.loadUrl(url);
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        System.out.println("start");
        // During the initial load only the splash image is shown; input is not blocked.
        if(!started) {
            super.onPageStarted(view, url, favicon);
            activity.getWindow().getDecorView().findViewById(R.id.imageView1).setVisibility(View.VISIBLE);
        }
        else{
            super.onPageStarted(view, url, favicon);
            // Block touch input while a page is loading
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override public boolean onTouch(View v, MotionEvent event) {

                    return (true);

                }
            });
        }

    }

    @Override
    public void onLoadResource(final WebView view, final String url) {
        if(started){
            System.out.println("onLoadResource: " + view);

            final ProgressBar progressBar = (ProgressBar) activity.getWindow().getDecorView().findViewById(R.id.progressBar2);

            final int iProgress = view.getProgress();
            // The bar is reset to hidden and zero, then shown only for progress from 10 to 99. For
            // example, 5 stays hidden, 50 shows at 50, and 100 hides it.
            progressBar.setVisibility(View.GONE);
            progressBar.setProgress(0);
            if(iProgress<100 && iProgress >= 10) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(iProgress);
            }else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPageFinished(WebView view,String url) {
        // The first finish hides the splash and switches all later loads to touch blocking. A later
        // finish hides the progress bar and lets touch through again.
        if(!started){
            activity.getWindow().getDecorView().findViewById(R.id.imageView1).setVisibility(View.GONE);
            // From now on onPageStarted blocks touch and onLoadResource drives the progress bar.
            started=true;
        }else{
            activity.getWindow().getDecorView().findViewById(R.id.progressBar2).setVisibility(View.GONE);
            // Returning false hands touches back to the WebView, undoing the blocker set in
            // onPageStarted.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override public boolean onTouch(View v, MotionEvent event) {

                    return (false);

                }
            });
        }
    }
}
