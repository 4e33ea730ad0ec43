package model;

import org.json.JSONObject;

/**
 * An item of the content: a title and the URL of its file, relative to the download server.
 */
public class Item {
    private final String title;
    private final String url;

    public Item(JSONObject json) {
        // optString gives an empty string, not null, for a missing key.
        this.title = json.optString("title");
        this.url = json.optString("url");
    }

    public String getTitle() {
        return this.title;
    }

    public String getUrl() {
        return this.url;
    }
}
