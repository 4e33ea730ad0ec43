/*
 * Checks the search screen: a search from the system keyboard lists matching passages that open in
 * the reading view, initial text leaves the cursor after it, and with the custom keyboard and
 * input buttons turned on their keys type into the query. Each test gets its own activity from the
 * field initializer, since JUnit makes a new instance per test.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.reader.ui.LinkFragment;
import app.reader.ui.SearchFragment;
import config.Settings;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private final ReaderActivity activity = Robolectric.buildActivity(ReaderActivity.class).setup().get();

    private ViewGroup openSearch() {
        shadowOf(this.activity).clickMenuItem(ReaderActivity.MENU_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        return this.activity.findViewById(R.id.search_layout);
    }

    private static ViewGroup results(ViewGroup layout) {
        // The layout's last child is a container whose first child holds the result rows.
        return (ViewGroup) ((ViewGroup) layout.getChildAt(layout.getChildCount() - 1)).getChildAt(0);
    }

    @Test
    public void systemKeyboardSearchListsMatchingPassagesThatOpenInTheReadingView() {
        ViewGroup layout = this.openSearch();
        EditText input = layout.findViewById(R.id.search_text);
        assertEquals(0, ((ViewGroup) layout.findViewById(R.id.search_buttons)).getChildCount());
        // Upper case still finds the lower-case "light"; the test expects three children, the
        // second being John 1:4.
        input.setText("LIGHT");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ViewGroup results = results(layout);
        assertEquals(3, results.getChildCount());
        assertEquals("John 1:4 In him was life; and the life was the light of men.", ((TextView) results.getChildAt(1)).getText().toString());

        results.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(this.activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof LinkFragment);
        assertTrue(((ReaderApplication) this.activity.getApplication()).getDocumentHost().getText().startsWith("John"));

        // Reopening search and finding nothing leaves the results empty.
        layout = this.openSearch();
        ((EditText) layout.findViewById(R.id.search_text)).setText("no such words");
        ((EditText) layout.findViewById(R.id.search_text)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(0, results(layout).getChildCount());
    }

    @Test
    public void initialTextLeavesTheCursorAfterIt() {
        this.activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, SearchFragment.newInstance("Word")).commitNow();
        EditText input = this.activity.findViewById(R.id.search_text);
        assertEquals("Word", input.getText().toString());
        // A selection at 4, the length of "Word", puts the cursor after the text.
        assertEquals(4, input.getSelectionStart());
    }

    @Test
    public void customKeyboardAndInputButtonsInsertTheirText() throws Exception {
        config.AppConfig settings = ((ReaderApplication) this.activity.getApplication()).getDocument().getConfig();
        Settings.put(settings, "search-custom-keyboard", true);
        Settings.put(settings, "search-input-buttons", true);
        ViewGroup layout = this.openSearch();
        // With the custom keyboard the layout's first child is another EditText, and the usual
        // search_text field is hidden.
        EditText input = (EditText) layout.getChildAt(0);
        assertNotSame(layout.findViewById(R.id.search_text), input);
        assertEquals(View.GONE, layout.findViewById(R.id.search_text).getVisibility());

        ViewGroup firstRow = (ViewGroup) layout.getChildAt(3);
        // A key in the first keyboard row followed by the second input button types "d-".
        firstRow.getChildAt(3).performClick();
        ((ViewGroup) layout.findViewById(R.id.search_buttons)).getChildAt(1).performClick();
        assertEquals("d-", input.getText().toString());

        input.setText("darkness");
        // The layout's eighth child runs the search; the test expects two results for "darkness".
        layout.getChildAt(7).performClick();
        assertEquals(2, results(layout).getChildCount());
    }
}
