package keyboard;

import java.util.ArrayList;
import java.util.List;

/**
 * The keys of the custom keyboard, written as rows parted by "|" of keys parted by spaces, for
 * example "a b c|d e f".
 */
public class KeyboardLayout {
    private final List<String[]> rows = new ArrayList<>();

    public KeyboardLayout(String layout) {
        for(String row: layout.split("\\|")) {
            // Runs of spaces don't make empty keys, but an empty row gives one empty key.
            this.rows.add(row.trim().split(" +"));
        }
    }

    public List<String[]> getRows() {
        return this.rows;
    }
}
