package settings;

import org.json.JSONObject;

import config.PropertySet;

/**
 * Layout values of the content, read as numbers or text.
 */
public class TextConfig extends PropertySet
{
	public TextConfig(JSONObject values)
	{
		super(values);
	}

	public int getIntValue(String key)
	{
		// optInt gives 0 for a missing or non-numeric value.
		return values.optInt(key);
	}

	public String getStringValue(String key)
	{
		return getValue(key);
	}
}
