/*
 * Robolectric tests for the audio-backed actions of the text-on-image screen. setUp opens the
 * screen and registers with ShadowMediaExtractor an audio track whose samples are AUDIO, for the
 * path where the passage's audio file is expected. Each test either writes that file itself or
 * serves it from a local HttpServer through ItemsTest.serve, then checks the cut result in
 * cache/output.m4a, the MediaStore copy, the share intent, the progress dialog and the toasts.
 * Cancellation and a failed download must leave no file and no toast.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;

import com.bumptech.glide.Glide;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoTest {
    /**
     * The same eight bytes are the file's content and the extracted track's samples, so the cut
     * output equals AUDIO byte for byte.
     */
    private static final byte[] AUDIO = {1, 2, 3, 4, 5, 6, 7, 8};
    private ReaderActivity activity;
    private File audio;
    private HttpServer server;

    @Before
    public void setUp() {
        this.activity = Robolectric.buildActivity(ReaderActivity.class).setup().visible().get();
        shadowOf(this.activity).clickMenuItem(ReaderActivity.MENU_TEXT_ON_IMAGE);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the path is set here; the file is not created, so tests either write it or check
        // that it never appears.
        this.audio = new File(this.activity.getFilesDir(), "audio/gen1.m4a");
        // Keyed by the file path, the extractor finds one mono 44.1 kHz AAC track whenever that
        // file is opened.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(this.audio.getPath()), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), AUDIO);
    }

    @After
    public void tearDown() {
        Glide.tearDown();
        // The server exists only in tests that called serve; stop(0) releases it without waiting.
        if(this.server != null) {
            this.server.stop(0);
        }
    }

    private CountDownLatch serve(String path) throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        // Each test counts the returned latch down: at once when the download should run through,
        // or only after cancelling in cancelClosesTheDialogAndStopsTheDownload.
        this.server = ItemsTest.serve(this.activity, "audio-url", "/audio/", path, AUDIO, new AtomicInteger(), gate);
        return gate;
    }

    private static boolean dialogShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns false both when no dialog was ever shown and when the latest one has been
        // dismissed.
        return dialog != null && dialog.isShowing();
    }

    private byte[] output() throws Exception {
        return Files.readAllBytes(new File(this.activity.getCacheDir(), "output.m4a").toPath());
    }

    @Test
    public void saveVideoCutsThePassageFromStoredAudioAndSavesIt() throws Exception {
        // The audio is present locally, so no download or server is involved.
        this.audio.getParentFile().mkdirs();
        try(FileOutputStream out = new FileOutputStream(this.audio)) {
            out.write(AUDIO);
        }
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        shadowOf(this.activity.getContentResolver()).registerOutputStream(
            ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1), saved);

        shadowOf(this.activity).clickMenuItem(203);
        shadowOf(Looper.getMainLooper()).idle();
        // After one idle, both the cached cut and the MediaStore copy hold AUDIO, and no dialog is
        // left showing.
        assertArrayEquals(AUDIO, this.output());
        assertArrayEquals(AUDIO, saved.toByteArray());
        assertEquals("Saved C01_GEN_1_1.m4a", ShadowToast.getTextOfLatestToast());
        assertFalse(dialogShown());
    }

    @Test
    public void shareVideoFetchesMissingAudioFromTheServerFirst() throws Exception {
        this.serve("/audio/gen1.m4a").countDown();
        shadowOf(this.activity).clickMenuItem(201);
        // The dialog is up while the missing audio is being fetched.
        assertTrue(dialogShown());
        // The fetch runs off the main thread, so the test waits until a started activity appears.
        ItemsTest.waitFor(() -> shadowOf(this.activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(this.activity).getNextStartedActivity();
        assertEquals("Share video", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("audio/mp4", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // The downloaded audio is kept at the expected path as well as being cut into the output.
        assertArrayEquals(AUDIO, Files.readAllBytes(this.audio.toPath()));
        assertArrayEquals(AUDIO, this.output());
        assertFalse(dialogShown());
    }

    @Test
    public void cancelClosesTheDialogAndStopsTheDownload() throws Exception {
        CountDownLatch gate = this.serve("/audio/gen1.m4a");
        shadowOf(this.activity).clickMenuItem(203);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancelling happens while the latch still blocks the server, before any audio arrives.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialogShown());
        gate.countDown();
        // Releasing the latch and waiting 500 ms lets any leftover download work run; the audio
        // file must still be absent and no toast shown.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(this.audio.exists());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedDownloadClosesTheDialog() throws Exception {
        // Only /audio/elsewhere.m4a is served, so the request for gen1.m4a finds nothing there,
        // and the dialog must close by itself.
        this.serve("/audio/elsewhere.m4a").countDown();
        shadowOf(this.activity).clickMenuItem(203);
        assertTrue(dialogShown());
        ItemsTest.waitFor(() -> !dialogShown());
        assertFalse(dialogShown());
        assertFalse(this.audio.exists());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyAPassageWhoseSectionHasAudioOffersTheVideoActions() {
        MenuBuilder menu = new MenuBuilder(this.activity);
        this.activity.onCreateOptionsMenu(menu);
        this.activity.onPrepareOptionsMenu(menu);
        // The passage opened in setUp has audio, so both items are visible.
        assertTrue(menu.findItem(201).isVisible() && menu.findItem(203).isVisible());

        shadowOf(this.activity).clickMenuItem(ReaderActivity.MENU_READ);
        shadowOf(Looper.getMainLooper()).idle();
        // Following the R-0 link in the reading view selects another passage; the test then
        // reopens the image screen for it.
        ReadingViewTest.click(ReadingViewTest.webView(this.activity), "file:///android_asset/R-0");
        this.activity.onBackPressed();
        shadowOf(this.activity).clickMenuItem(ReaderActivity.MENU_TEXT_ON_IMAGE);
        shadowOf(Looper.getMainLooper()).idle();
        this.activity.onPrepareOptionsMenu(menu);
        // For that passage the audio-backed items are hidden while the image items stay visible.
        assertFalse(menu.findItem(201).isVisible() || menu.findItem(203).isVisible());
        assertTrue(menu.findItem(200).isVisible() && menu.findItem(202).isVisible());
    }
}
