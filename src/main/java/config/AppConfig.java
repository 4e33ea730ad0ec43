package config;

import org.json.JSONObject;

/**
 * The content's one config: its properties are the keys of its "config" object.
 */
public class AppConfig extends PropertySet {
    public AppConfig(JSONObject values) {
        super(values);
    }

    public PropertySet getProperties() {
        return this;
    }
}
