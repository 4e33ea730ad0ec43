/*
 * Checks the items screen against a local HTTP server: an item is fetched once, its row gets a
 * check mark and its text is shown; a missing item gives an error with the server's status; and an
 * item already stored on the device is read from the stored file. The server and polling helpers
 * are package-level statics, and the server is stopped after each test.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import config.Settings;

@RunWith(RobolectricTestRunner.class)
public class ItemsTest {
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;

    /**
     * Serves the named file on loopback, once the gate opens, answers 404 to anything else, and
     * points the app's setting at it.
     */
    static HttpServer serve(ReaderActivity activity, String setting, String folder, String path, byte[] body,
        AtomicInteger requests, CountDownLatch gate) throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the server's address
        // when the setting is written.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            try {
                // Each request waits for the gate, up to five seconds, so a caller can hold
                // answers back; a latch of zero lets them through at once, and the count is taken
                // before the wait.
                gate.await(5, TimeUnit.SECONDS);
            }
            catch(InterruptedException e) {
                throw new IOException(e);
            }
            boolean found = exchange.getRequestURI().getPath().equals(path);
            // A length of -1 sends a 404 with no body, so the empty write adds nothing.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try(OutputStream out = exchange.getResponseBody()) {
                out.write(found ? body : new byte[0]);
            }
        });
        server.start();
        Settings.put(((ReaderApplication) activity.getApplication()).getDocument().getConfig(), setting,
            "http://localhost:" + server.getAddress().getPort() + folder);
        return server;
    }

    /**
     * Polls up to 500 times, 10 ms apart, about five seconds, idling the main looper each time so
     * results posted from background threads reach the views; on timeout it returns quietly and
     * leaves the failure to the next assertion.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for(int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @After
    public void tearDown() {
        this.server.stop(0);
    }

    @Test
    public void fetchesAnItemMarksItsRowShowsItsTextAndReportsAMissingOne() throws Exception {
        ReaderActivity activity = Robolectric.buildActivity(ReaderActivity.class).setup().get();
        this.server = serve(activity, "download-url", "/", "/items/about.txt", "Text of the item.".getBytes(StandardCharsets.UTF_8),
            this.requests, new CountDownLatch(0));
        shadowOf(activity).clickMenuItem(ReaderActivity.MENU_ITEMS);
        shadowOf(Looper.getMainLooper()).idle();
        // The screen's root holds one child whose children are, in order, the two item rows, the
        // spinner, the error text and the content text.
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        layout = (ViewGroup) layout.getChildAt(0);
        TextView about = (TextView) layout.getChildAt(0);
        View spinner = layout.getChildAt(2);
        TextView error = (TextView) layout.getChildAt(3);
        TextView content = (TextView) layout.getChildAt(4);

        about.performClick();
        // Two quick clicks; the single request counted once the text appears shows they led to one
        // fetch.
        about.performClick();
        waitFor(() -> content.getText().length() > 0);
        assertEquals("About this text\n\nText of the item.", content.getText().toString());
        assertEquals("\u2713 About this text", about.getText().toString());
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(1, this.requests.get());

        layout.getChildAt(1).performClick();
        waitFor(() -> error.getText().length() > 0);
        assertTrue(error.getText().toString(), error.getText().toString().endsWith("/items/plan.txt: 404 Not Found"));
        assertEquals("Reading plan", ((TextView) layout.getChildAt(1)).getText().toString());

        // Overwrites the copy the fetch stored under the app's files folder; the next click shows
        // the new text, so a stored item is read from that file.
        try(FileWriter out = new FileWriter(new File(activity.getFilesDir(), "items/about.txt"))) {
            out.write("Changed.");
        }
        about.performClick();
        waitFor(() -> content.getText().toString().endsWith("Changed."));
        assertEquals("About this text\n\nChanged.", content.getText().toString());
        assertEquals(View.GONE, spinner.getVisibility());
    }
}
