package model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import config.PropertySet;
import library.ProjectItem;
import library.Section;

/**
 * A book of the document, as the reader screens see it: its features and its text.
 */
public class Book extends ProjectItem {
    private final PropertySet features;

    public Book(JSONObject json) throws JSONException {
        super(json);
        // optJSONObject passes null on when the book has no "features" object.
        this.features = new PropertySet(json.optJSONObject("features"));
    }

    public PropertySet getFeatures() {
        return this.features;
    }

    /**
     * The book's name, then each section as a paragraph of numbered verses.
     */
    public String getText() {
        StringBuilder text = new StringBuilder(this.getName());
        for(Section section: this.getSections()) {
            List<String> verses = section.getVerses();
            text.append("\n\n");
            for(int i = 0; i < verses.size(); i++) {
                // Each verse is numbered from 1 and followed by a space, for example "1 A 2 B ".
                text.append(i + 1).append(' ').append(verses.get(i)).append(' ');
            }
        }

        // trim drops the space after the last verse. An item with no sections gives just its name.
        return text.toString().trim();
    }
}
