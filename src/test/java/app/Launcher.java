/*
 * Draws the decor view into a bitmap of its own size, then walks the view tree depth first,
 * printing each web view's page as plain text and each shown text view's text.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import ui.WebViewHost;

/**
 * Starts the app in its host: builds the launcher activity under Robolectric at phone size, writes
 * its screen to target/screen.png and prints the text it shows. Run: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        // visible() attaches and lays out the window, so the decor view has a real width and
        // height for the bitmap.
        View screen = Robolectric.buildActivity(ReaderActivity.class).setup().visible().get().getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try(FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        print(screen);
    }

    private static void print(View view) {
        // This case comes first: a web view is also a ViewGroup and would otherwise be walked for
        // children instead of printing its last loaded HTML.
        if(view instanceof WebViewHost) {
            System.out.println(Html.fromHtml(shadowOf((WebViewHost) view).getLastLoadDataWithBaseURL().data).toString().trim());
        }
        else if(view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        }
        else if(view instanceof ViewGroup) {
            for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
