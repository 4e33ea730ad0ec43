package config;

import org.json.JSONObject;

/**
 * Named values read from the content: a missing key has no value and is not enabled.
 */
public class PropertySet {
    protected final JSONObject values;

    public PropertySet(JSONObject values) {
        // A null object becomes an empty one, so the getters never meet null.
        this.values = values != null ? values : new JSONObject();
    }

    public String getValue(String key) {
        // Both a missing key and JSON null give null. Other values become text, so 12 gives "12".
        return this.values.isNull(key) ? null : this.values.optString(key);
    }

    public boolean isEnabled(String key) {
        // Only true, or the string "true" in any case, enables a key.
        return this.values.optBoolean(key);
    }
}
