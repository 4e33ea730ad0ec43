/*
 * Robolectric tests for the text-on-image screen that ReaderActivity opens from its menu in setUp.
 * Most checks read the bitmap of the preview ImageView and locate the text as the box of
 * near-white pixels. Helpers find controls by type in a depth-first walk under the pager, and they
 * drive sliders and touches the way a user would. After each action the main looper is idled so
 * that the redraw lands before a pixel is read. Saving and sharing are checked through the shadow
 * content resolver, the started intents and the toasts.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.reader.ui.TextOnImageFragment;
import library.ReferenceId;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextOnImageTest {
    /**
     * A fresh activity is built for each test, so no state carries over between tests.
     */
    private ReaderActivity activity;

    @Before
    public void setUp() {
        // visible() attaches the window, so views get laid out and can receive the touches that
        // later tests dispatch.
        this.activity = Robolectric.buildActivity(ReaderActivity.class).setup().visible().get();
        shadowOf(this.activity).clickMenuItem(ReaderActivity.MENU_TEXT_ON_IMAGE);
        // Runs the queued main-thread work so the fragment and its first preview exist before any
        // test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Resets Glide's shared state so the next test's image loads start fresh.
        Glide.tearDown();
    }

    private ImageView previewImage() {
        return this.activity.findViewById(R.id.preview_image);
    }

    private Bitmap preview() {
        // Assumes the preview always holds a BitmapDrawable; any other drawable would throw
        // ClassCastException here.
        return ((BitmapDrawable) this.previewImage().getDrawable()).getBitmap();
    }

    /**
     * Depth-first and pre-order: a view is added before its descendants, and the index used in
     * view() depends on that order. A view that is not a ViewGroup fails the loop test at once and
     * adds no children.
     */
    static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if(type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for(int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    private <T extends View> T view(Class<T> type, int index) {
        // The index counts matches under the pager only. For example, SeekBar index 6 is the
        // seventh slider in layout order, so a control added earlier in the layout shifts every
        // later index.
        return find(this.activity.findViewById(R.id.pager), type, new ArrayList<>()).get(index);
    }

    /**
     * Moves a slider as the user would.
     */
    private void slide(int index, int progress) {
        SeekBar slider = this.view(SeekBar.class, index);
        slider.setProgress(progress);
        // Calling the listener directly with fromUser true reports the change as a user drag
        // would, which setProgress alone does not do.
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, progress, true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The box around the white pixels, the text's, within the rows from top to bottom.
     */
    private Rect textBounds(int top, int bottom) {
        Bitmap bitmap = this.preview();
        Rect box = null;
        for(int y = top; y < bottom; y++) {
            for(int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                // Only pixels above 240 in all three channels count, so anti-aliased or tinted
                // text is ignored. The method returns null when no pixel in the rows qualifies,
                // and pagesChangeAlignmentColourAndBrightness relies on that.
                if(Color.red(pixel) > 240 && Color.green(pixel) > 240 && Color.blue(pixel) > 240) {
                    // The first hit seeds a 1×1 rect and union grows it. For example, hits at
                    // (10,5) and (20,7) give Rect(10,5,21,8), with exclusive right and bottom.
                    box = box == null ? new Rect(x, y, x + 1, y + 1) : box;
                    box.union(x, y, x + 1, y + 1);
                }
            }
        }
        return box;
    }

    private Rect textBounds() {
        return this.textBounds(0, this.preview().getHeight());
    }

    private static void assertInsideMargins(Rect text, int size) {
        // The margin is 3% per side with integer division. For size 360 this gives
        // Rect(10,10,349,349), and contains() requires the whole text box to fall within it.
        Rect inside = new Rect(size * 3 / 100, size * 3 / 100, size * 97 / 100, size * 97 / 100);
        assertTrue(text + " in " + inside, inside.contains(text));
    }

    private static MotionEvent touch(int action, float x, float y, long time) {
        // The down time is 0 and the event time is offset by time milliseconds, so a gesture built
        // from several calls has rising timestamps.
        return MotionEvent.obtain(0, SystemClock.uptimeMillis() + time, action, x, y, 0);
    }

    @Test
    public void previewShowsTheFittedTextOverABackgroundWithinTheMargins() {
        Bitmap bitmap = this.preview();
        assertEquals(360, bitmap.getWidth());
        int corner = bitmap.getPixel(2, 2);
        // The corner at (2,2) lies inside the margin, so it samples the background, which must be
        // one of these three colours.
        assertTrue(Integer.toHexString(corner), corner == 0xFF1E3A5F || corner == 0xFF2F5D39 || corner == 0xFF2F5D3A);
        Rect text = this.textBounds();
        assertInsideMargins(text, 360);
        // For a 360-pixel preview the text height must be more than 180 and at most 288.
        assertTrue(text.toString(), text.height() > 360 / 2 && text.height() <= 360 * 80 / 100);
    }

    @Test
    public void pagesChangeAlignmentColourAndBrightness() {
        // Limiting the rows to 30 below the top measures only the first line's left edge, which
        // must move more than 20 px left after the third image button under the pager is clicked.
        int firstLineLeft = this.textBounds(0, this.textBounds().top + 30).left;
        this.view(ImageButton.class, 2).performClick();
        assertTrue(this.textBounds(0, this.textBounds().top + 30).left < firstLineLeft - 20);

        // The colour page is the pager's fourth child, and the square is the first child of that
        // page's first child; the touch lands at its top-right corner.
        ViewGroup colorPage = (ViewGroup) ((ViewGroup) this.activity.findViewById(R.id.pager)).getChildAt(3);
        View square = ((ViewGroup) colorPage.getChildAt(0)).getChildAt(0);
        Rect text = this.textBounds();
        square.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, square.getWidth() - 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // After the touch no near-white pixel is left anywhere, so the text colour has changed.
        assertNull(this.textBounds());
        int red = 0;
        // Scans one column 5 px inside the old text box and counts strongly red pixels; more than
        // 10 are required.
        for(int y = text.top; y < text.bottom; y++) {
            int pixel = this.preview().getPixel(text.left + 5, y);
            red += Color.red(pixel) > 200 && Color.green(pixel) < 60 ? 1 : 0;
        }
        assertTrue(red > 10);

        int background = this.preview().getPixel(2, 2);
        // Slider index 6 at 75 must raise the corner's red channel by more than 100.
        this.slide(6, 75);
        assertTrue(Color.red(this.preview().getPixel(2, 2)) > Color.red(background) + 100);
    }

    @Test
    public void pickedImageIsBlurred() throws Exception {
        File image = new File(this.activity.getCacheDir(), "edge.png");
        Bitmap edge = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        edge.eraseColor(Color.BLACK);
        Canvas canvas = new Canvas(edge);
        // The clip limits drawColor to x 200–399, which leaves a black left half beside a white
        // right half with a hard edge.
        canvas.clipRect(200, 0, 400, 400);
        canvas.drawColor(Color.WHITE);
        try(FileOutputStream out = new FileOutputStream(image)) {
            edge.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        RecyclerView backgrounds = this.view(RecyclerView.class, 0);
        // The first item of the first RecyclerView starts the picker; the test then feeds the
        // PNG's file URI back as the result.
        backgrounds.getChildAt(0).performClick();
        Intent picker = shadowOf(this.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(this.activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        shadowOf(Looper.getMainLooper()).idle();
        // Column 196 must be pure black before blurring; after blurring, light from the white half
        // must reach it.
        assertEquals(Color.BLACK, this.preview().getPixel(196, 2));

        this.slide(9, 100);
        // The blur shows up asynchronously, so the loop polls up to 500 times every 10 ms (about 5
        // s), idling the looper each time, until the pixel changes.
        for(int i = 0; i < 500 && this.preview().getPixel(196, 2) == Color.BLACK; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        int blurred = this.preview().getPixel(196, 2);
        // A red value strictly between 40 and 215 means a mixed grey, neither the original black
        // nor white.
        assertTrue(Integer.toHexString(blurred), Color.red(blurred) > 40 && Color.red(blurred) < 215);
    }

    @Test
    public void dragAndPinchKeepTheTextInsideItsLimits() {
        ImageView preview = this.previewImage();
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100, 0));
        for(int step = 1; step <= 10; step++) {
            // The drag moves in ten 60 px steps from (100,100) to (700,700), well past the 360 px
            // preview.
            preview.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100 + step * 60, 100 + step * 60, step * 10));
        }
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 700, 700, 110));
        shadowOf(Looper.getMainLooper()).idle();
        Rect text = this.textBounds();
        assertInsideMargins(text, 360);
        // The text still fits within the margins but has a bottom below 300, so the drag moved it
        // to the lower edge and was held there.
        assertTrue(text.toString(), text.bottom > 300);

        SeekBar width = this.view(SeekBar.class, 3);
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        for(int step = 0; step <= 10; step++) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            // The two pointers spread from x 150/210 to −50/410, so the gap grows from 60 to 460
            // px.
            at[0].x = 150 - step * 20;
            at[1].x = 210 + step * 20;
            at[0].y = at[1].y = 150;
            // The first event carries pointer index 1 in the action's index bits, announcing the
            // second finger; the later events are moves.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : MotionEvent.ACTION_MOVE;
            preview.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The pinch must move the width slider (SeekBar index 3) into the range 76–96.
        assertTrue(String.valueOf(width.getProgress()), width.getProgress() > 75 && width.getProgress() <= 96);
        assertTrue(this.textBounds().width() > text.width());
    }

    @Test
    public void doubleTapEditsTheTextAndSaveRedrawsIt() {
        Rect before = this.textBounds();
        ImageView preview = this.previewImage();
        for(int tap = 0; tap < 2; tap++) {
            // Two down/up pairs, each 10 ms long and 100 ms apart, form a double tap at (150,150).
            preview.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 150, 150, tap * 100));
            preview.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 150, 150, tap * 100 + 10));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The editor appears outside the pager, so fields and buttons are searched under the whole
        // content view.
        List<EditText> fields = find(this.activity.findViewById(android.R.id.content), EditText.class, new ArrayList<>());
        assertEquals("In the beginning God created the heaven and the earth.", fields.get(0).getText().toString());
        fields.get(0).setText("Light");
        find(this.activity.findViewById(android.R.id.content), Button.class, new ArrayList<>()).get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After saving, the fragment at the content container is the TextOnImageFragment again.
        assertTrue(this.activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof TextOnImageFragment);
        assertNotEquals(before, this.textBounds());
        // The single word "Light" must render at less than half the height of the original verse.
        assertTrue(this.textBounds().height() < before.height() / 2);
    }

    private ByteArrayOutputStream galleryEntry() {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Bytes written to MediaStore image id 1 are captured in this stream, which the tests
        // expect the first inserted image to receive.
        shadowOf(this.activity.getContentResolver()).registerOutputStream(
            ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), jpeg);
        return jpeg;
    }

    @Test
    public void saveImageWritesAJpegOfThePreviewThroughMediaStore() {
        ByteArrayOutputStream jpeg = this.galleryEntry();
        shadowOf(this.activity).clickMenuItem(202);
        // The captured bytes must decode as an image with the preview's width of 360.
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
        assertEquals(360, saved.getWidth());
        ContentValues entry = shadowOf(this.activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("C01_GEN_1_1.jpg", entry.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals("Pictures/Reader", entry.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertEquals("Saved C01_GEN_1_1.jpg", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareImageSendsTheSavedImage() {
        this.galleryEntry();
        shadowOf(this.activity).clickMenuItem(200);
        Intent chooser = shadowOf(this.activity).getNextStartedActivity();
        assertEquals("Share image", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the actual send intent, which carries the JPEG type, the same
        // MediaStore URI and the passage's reference as text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Genesis 1:1", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void refusedStoragePermissionWritesNothing() {
        // Setting SDK_INT to 28 sends both menu actions down the path that asks for
        // WRITE_EXTERNAL_STORAGE. The finally block restores it so later tests are unaffected even
        // if a click throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            shadowOf(this.activity).clickMenuItem(202);
            shadowOf(this.activity).clickMenuItem(200);
        }
        finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(this.activity).getLastRequestedPermission().requestedPermissions[0]);
        // The permission is requested but never granted, so nothing is inserted and no toast
        // appears.
        assertTrue(shadowOf(this.activity.getContentResolver()).getInsertStatements().isEmpty());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPassageOfAnUnknownProjectOpensTheEditorWithSeveralFontsAndNoVideoActions() throws Exception {
        // Reflection reaches the config's private values so the test can add a second font entry
        // to the app's live configuration.
        JSONObject values = ReflectionHelpers.getField(((ReaderApplication) this.activity.getApplication()).getDocument().getConfig(), "values");
        values.getJSONArray("fonts").put(new JSONObject().put("name", "Second").put("file", "fonts/DejaVuSans.ttf"));
        // commitNow swaps in the fragment synchronously, for a reference whose project differs
        // from the one used in the other tests.
        this.activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content,
            TextOnImageFragment.newInstance(new ReferenceId("OTHER.GEN.1.1"), "Light", "Genesis 1:1")).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, find(this.activity.findViewById(R.id.pager), RecyclerView.class, new ArrayList<>()).size());
        // A hand-built MenuBuilder is run through create and prepare so that item visibility can
        // be read directly.
        MenuBuilder menu = new MenuBuilder(this.activity);
        this.activity.onCreateOptionsMenu(menu);
        this.activity.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(201).isVisible() || menu.findItem(203).isVisible());
    }
}
