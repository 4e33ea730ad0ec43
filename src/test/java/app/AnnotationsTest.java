/*
 * Checks the notes list against rows written straight into the annotations database: which rows
 * appear and in what order, the Share, Delete and open links that address entries by their
 * position in the list, the export menu item and the exported text file. Each test starts a fresh
 * activity; the helpers open the list, read the web view's last page as text, and tap links
 * through the reading view tests' helper.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import androidx.appcompat.view.menu.MenuBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import app.reader.ui.LinkFragment;
import ui.WebViewHost;
import utils.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class AnnotationsTest {
    private ReaderActivity activity;

    @Before
    public void setUp() {
        this.activity = Robolectric.buildActivity(ReaderActivity.class).setup().get();
        ReaderApplication app = (ReaderApplication) this.activity.getApplication();
        new AnnotationStore(app, app.getDocument()).loadAnnotations();
        // Five rows: three notes under the C01 prefix with modified times 300, 200 and 100, one
        // highlight and one note under another prefix; the assertions expect only the three notes,
        // newest first.
        try(SQLiteDatabase db = app.openOrCreateDatabase(AnnotationStore.DATABASE, 0, null)) {
            insert(db, "note", "C01.JHN.1.1", "the Word", 300);
            insert(db, "note", "C01.GEN.1.2", "formless", 100);
            insert(db, "note", "C01.GEN.1.1", "creation", 200);
            insert(db, "highlight", "C01.GEN.1.3", "light", 400);
            insert(db, "note", "OTHER.GEN.1.1", "another project", 500);
        }
    }

    private static void insert(SQLiteDatabase db, String type, String reference, String text, long modified) {
        ContentValues row = new ContentValues();
        row.put("type", type);
        row.put("reference", reference);
        row.put("text", text);
        row.put("created", 1);
        row.put("modified", modified);
        db.insert("annotations", null, row);
    }

    private WebViewHost openNotes() {
        shadowOf(this.activity).clickMenuItem(ReaderActivity.MENU_NOTES);
        // Idling runs the work the menu click posts to the main thread, so the notes page is
        // loaded before the web view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ReadingViewTest.webView(this.activity);
    }

    private static String page(WebViewHost web) {
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // Keeps only the body, turns each tag into a bar and folds runs of bars and blanks into
        // one, so "<body><p>John 1:1</p>" becomes "|John 1:1|".
        return html.substring(html.indexOf("<body>")).replaceAll("<[^>]*>", "|").replaceAll("(\\|\\s*)+", "|");
    }

    @Test
    public void listsOneTypeInTheChosenOrderAndResorts() {
        MenuBuilder menu = new MenuBuilder(this.activity);
        this.activity.onCreateOptionsMenu(menu);
        this.activity.onPrepareOptionsMenu(menu);
        // The export item is hidden until the notes list is open.
        assertFalse(menu.findItem(ReaderActivity.MENU_EXPORT).isVisible());
        WebViewHost web = this.openNotes();
        this.activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(ReaderActivity.MENU_EXPORT).isVisible());
        assertEquals("|John 1:1|the Word|Share|Delete|Genesis 1:1|creation|Share|Delete|Genesis 1:2|formless|Share|Delete|", page(web));
        assertEquals(3, ((ViewGroup.MarginLayoutParams) web.getLayoutParams()).topMargin);
        // John lacks bc-allow-long-press-select, so selection is off for the whole list.
        assertFalse(web.isLongClickable());

        // Sorting by reference reloads the same web view with Genesis ahead of John.
        shadowOf(this.activity).clickMenuItem(ReaderActivity.MENU_SORT_BY_REFERENCE);
        assertEquals("|Genesis 1:1|creation|Share|Delete|Genesis 1:2|formless|Share|Delete|John 1:1|the Word|Share|Delete|", page(web));
        // E-2 opens the third entry in the current order, John 1:1 after the re-sort, in a popup
        // that is the second fragment after the list.
        ReadingViewTest.click(web, "E-2");
        TextView popup = (TextView) this.activity.getSupportFragmentManager().getFragments().get(1).getView();
        assertEquals("John 1:1\nthe Word", popup.getText().toString());
    }

    @Test
    public void linksOpenShareAndDeleteByPositionAndIgnoreStaleOnes() {
        WebViewHost web = this.openNotes();
        // S-1 shares the second entry in date order; the send intent sits inside the chooser
        // intent as its EXTRA_INTENT.
        ReadingViewTest.click(web, "S-1");
        Intent share = shadowOf(this.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Genesis 1:1: creation", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("readers@example.org", share.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("My annotations", share.getStringExtra(Intent.EXTRA_SUBJECT));

        // The first D-1 deletes that entry and hides it in the page by script; the repeat, the
        // non-numeric D-x and the out-of-range S-9 must change nothing and start no activity.
        ReadingViewTest.click(web, "D-1");
        assertEquals("hideAnnotation(1)", shadowOf(web).getLastEvaluatedJavascript());
        ReadingViewTest.click(web, "D-1");
        ReadingViewTest.click(web, "D-x");
        ReadingViewTest.click(web, "S-9");
        assertEquals(null, shadowOf(this.activity).getNextStartedActivity());
        try(SQLiteDatabase db = this.activity.openOrCreateDatabase(AnnotationStore.DATABASE, 0, null)) {
            // Five rows less one, so the repeated D-1 did not delete the note after the removed
            // one.
            assertEquals(4, DatabaseUtils.queryNumEntries(db, "annotations"));
            assertEquals(0, DatabaseUtils.queryNumEntries(db, "annotations", "text = 'creation'"));
        }

        // I-0 opens the first entry, John 1:1, in the reading view.
        ReadingViewTest.click(web, "I-0");
        assertTrue(this.activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof LinkFragment);
        assertTrue(page(ReadingViewTest.webView(this.activity)).startsWith("|John"));
    }

    @Test
    public void exportSharesAFileWithTitleVersionAndLinesEndingInCrLf() throws Exception {
        this.openNotes();
        shadowOf(this.activity).clickMenuItem(ReaderActivity.MENU_EXPORT);
        // The export is a text file in the cache, shared through a content URI with read
        // permission, holding a title line, a version line and one line per note in date order,
        // each ended by CRLF.
        Intent share = shadowOf(this.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("My annotations", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://app.reader.files/cache/annotations.txt", uri.toString());
        InputStream in = new FileInputStream(new File(this.activity.getCacheDir(), "annotations.txt"));
        assertEquals("Reader\r\nVersion 1.0\r\nJohn 1:1: the Word\r\nGenesis 1:1: creation\r\nGenesis 1:2: formless\r\n",
            FileUtils.readText(in));
    }
}
