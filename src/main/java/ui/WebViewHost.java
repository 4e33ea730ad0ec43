package ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

/**
 * The web view of a page screen: loads the page's HTML, runs its scripts and can turn off
 * long-press selection.
 */
@SuppressLint("ViewConstructor")
public class WebViewHost extends WebView {
    @SuppressLint("SetJavaScriptEnabled")
    public WebViewHost(Context context) {
        super(context);
        // JavaScript is on so that runScript's calls and the page's own scripts can run.
        this.getSettings().setJavaScriptEnabled(true);
    }

    public void loadContent(String html) {
        // Relative links and asset paths in the HTML resolve against the app's assets folder.
        this.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
    }

    public void runScript(String js) {
        this.evaluateJavascript(js, null);
    }

    /**
     * Turns long-press selection back on.
     */
    public void reset() {
        this.setOnLongClickListener(null);
        this.setLongClickable(true);
    }

    public void disableLongPressSelect() {
        // Consuming the long click keeps selection from starting; reset undoes both steps.
        this.setOnLongClickListener(v -> true);
        this.setLongClickable(false);
    }
}
