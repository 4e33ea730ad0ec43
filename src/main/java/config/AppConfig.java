package config;

import org.json.JSONObject;

import settings.ItemList;

/**
 * The content's one config: properties and settings are the keys of its "config" object, beside
 * its "fonts" list and its "styles" (property values by style selector).
 */
public class AppConfig extends PropertySet {
    public AppConfig(JSONObject values) {
        super(values);
    }

    public PropertySet getProperties() {
        return this;
    }

    public boolean isRightToLeft() {
        return this.isEnabled("right-to-left");
    }

    public String getBackgroundColor() {
        return this.getValue("background-color");
    }

    public long getMaxDownloadSize() {
        return this.values.optLong("max-download-size");
    }

    public ItemList getFonts() {
        return new ItemList(this.values.optJSONArray("fonts"));
    }

    public String getStyleValue(String selector, String property) {
        return new PropertySet(this.values.optJSONObject("styles").optJSONObject(selector)).getValue(property);
    }
}
