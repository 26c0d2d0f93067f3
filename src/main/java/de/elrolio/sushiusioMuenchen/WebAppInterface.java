/*
 * Page script can call only methods marked @JavascriptInterface, so this bridge exposes clipboard
 * copying alone, and each call runs the activity's own method.
 */
package de.elrolio.sushiusioMuenchen;

import android.webkit.JavascriptInterface;

/**
 * The page's "Android" bridge: hands its calls on to MainActivity.
 */
public class WebAppInterface {

    private MainActivity activity;

    public WebAppInterface(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void copyStringToClipboard(String text) {
        activity.copyStringToClipboard(text);
    }
}
