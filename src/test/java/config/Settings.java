package config;

import org.json.JSONException;

/**
 * Lets a test change one of the content's settings, which PropertySet keeps to itself.
 */
public final class Settings {
    /**
     * Writes straight into values, so no PropertySet method runs.
     */
    public static void put(PropertySet settings, String key, Object value) throws JSONException {
        settings.values.put(key, value);
    }
}
