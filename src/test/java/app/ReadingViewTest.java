/*
 * Checks the reading view's first page and its links, and that the launcher intent resolves to the
 * reader activity; the web view and tap helpers are shared with other tests in the package.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.reader.ui.PopupFragment;
import ui.WebViewHost;

@RunWith(RobolectricTestRunner.class)
public class ReadingViewTest {
    static WebViewHost webView(ReaderActivity activity) {
        return (WebViewHost) activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
    }

    static void click(WebViewHost web, String url) {
        // Calls the web view client's link handler as a tap would, then idles the main looper so
        // any posted work runs.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheFirstBookAndOpensReferencesAndWebLinks() {
        ReaderActivity activity = Robolectric.buildActivity(ReaderActivity.class).setup().get();
        WebViewHost web = webView(activity);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Genesis<br><br>1 In the beginning God created"));
        assertTrue(html, html.contains("<a href=\"R-0\">John 1:5</a>"));

        // Pages are loaded with the asset base URL, so a tapped relative link arrives in this full
        // form; the reference opens in a popup as the second fragment.
        click(web, "file:///android_asset/R-0");
        PopupFragment popup = (PopupFragment) activity.getSupportFragmentManager().getFragments().get(1);
        assertEquals("John 1:5\nAnd the light shineth in darkness; and the darkness comprehended it not.",
            ((TextView) popup.getView()).getText().toString());

        // A web link leaves the app through an ACTION_VIEW intent carrying the same address.
        click(web, "https://example.org/page");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/page", intent.getDataString());
    }

    @Test
    public void theLauncherStartsTheReaderActivity() {
        // Resolves through the package manager, so the manifest's launcher entry is what is
        // checked.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("app.reader");
        assertEquals(ReaderActivity.class.getName(),
            RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
    }
}
