package config;

import org.json.JSONObject;

import settings.ItemList;
import settings.TextConfig;

/**
 * The content's one config: its properties, settings and layout values are the keys of its
 * "config" object, beside its "fonts", its "images" (lists by name), its "styles" (values by style
 * selector) and its "colors" (values by theme).
 */
public class AppConfig extends TextConfig {
    public AppConfig(JSONObject values) {
        super(values);
    }

    /**
     * The properties, image sets and color scheme are all this same config.
     */
    public PropertySet getProperties() {
        return this;
    }

    public AppConfig getImageSets() {
        return this;
    }

    public AppConfig getColorScheme() {
        return this;
    }

    public boolean isRightToLeft() {
        return this.isEnabled("right-to-left");
    }

    public String getBackgroundColor() {
        return this.getValue("background-color");
    }

    public long getMaxDownloadSize() {
        // 0 when the key is missing.
        return this.values.optLong("max-download-size");
    }

    public ItemList getFonts() {
        return new ItemList(this.values.optJSONArray("fonts"));
    }

    public ItemList getImageList(String name) {
        // The content must have an "images" object. Without one, this throws NullPointerException.
        return new ItemList(this.values.optJSONObject("images").optJSONArray(name));
    }

    public String getStyleValue(String selector, String property) {
        // The content must have a "styles" object. A missing selector gives null values.
        return new PropertySet(this.values.optJSONObject("styles").optJSONObject(selector)).getValue(property);
    }

    public String getStyleColor(String selector, String property) {
        return this.getStyleValue(selector, property);
    }

    public String getTheme() {
        return this.getValue("theme");
    }

    public String getColor(String name, String theme) {
        // The content must have a "colors" object. A missing theme gives null values.
        return new PropertySet(this.values.optJSONObject("colors").optJSONObject(theme)).getValue(name);
    }
}
