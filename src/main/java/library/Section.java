/*
 * Reads a section's JSON: the required "verses" array of strings, kept in order, and an optional
 * "audio" object wrapped in an AudioSource.
 */
package library;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One numbered section of an item: its verses and their audio.
 */
public class Section
{
	private final List<String> verses = new ArrayList<>();
	private final AudioSource audio;

	public Section(JSONObject json) throws JSONException
	{
		JSONArray list = json.getJSONArray("verses");
		for (int i = 0; i < list.length(); i++)
		{
			verses.add(list.getString(i));
		}
		// When the key is missing, audio is null, so callers of getAudio must check for null.
		this.audio = json.has("audio") ? new AudioSource(json.getJSONObject("audio")) : null;
	}

	public List<String> getVerses()
	{
		return verses;
	}

	public AudioSource getAudio()
	{
		return audio;
	}
}
