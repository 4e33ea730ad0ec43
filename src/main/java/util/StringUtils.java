package util;

import android.text.TextUtils;

import java.util.List;

/**
 * Text helpers shared by the screens.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /**
     * The last part of a link, so that "file:///android_asset/R-2" gives "R-2".
     */
    public static String normalizeLink(String url) {
        // With no slash, lastIndexOf gives -1, so the whole text comes back.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * The whole number in the text, or -1 when it holds none.
     */
    public static int toInt(String text) {
        try {
            // Null, empty, spaced or out-of-range text all throw, so "-1" itself reads the same as
            // no number.
            return Integer.parseInt(text);
        }
        catch(NumberFormatException e) {
            return -1;
        }
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static String join(List<String> parts, String separator) {
        return TextUtils.join(separator, parts);
    }
}
