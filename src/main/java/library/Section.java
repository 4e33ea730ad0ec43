package library;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One numbered section of an item: its verses.
 */
public class Section
{
	private final List<String> verses = new ArrayList<>();

	public Section(JSONObject json) throws JSONException
	{
		JSONArray list = json.getJSONArray("verses");
		for (int i = 0; i < list.length(); i++)
		{
			verses.add(list.getString(i));
		}
	}

	public List<String> getVerses()
	{
		return verses;
	}
}
