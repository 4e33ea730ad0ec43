package library;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The audio of a section: its id, its file, and the time in seconds at which each verse starts.
 */
public class AudioSource
{
	private final String audioId;
	private final String audioFileName;
	private final double[] timings;

	public AudioSource(JSONObject json)
	{
		this.audioId = json.optString("id");
		this.audioFileName = json.optString("file");
		JSONArray list = json.optJSONArray("timings");
		// The "timings" array must be present. Without it, this throws NullPointerException.
		this.timings = new double[list.length()];
		for (int i = 0; i < timings.length; i++)
		{
			timings[i] = list.optDouble(i);
		}
	}

	public String getAudioId()
	{
		return audioId;
	}

	public String getAudioFileName()
	{
		return audioFileName;
	}

	/**
	 * When the verse starts, in microseconds.
	 */
	public long getVerseStart(int verse)
	{
		// Verses count from 1. For example, 12.5 s gives 12500000.
		return (long) (timings[verse - 1] * 1000000);
	}

	/**
	 * When the verse ends, in microseconds: the next verse's start, or -1 after the last verse.
	 */
	public long getVerseEnd(int verse)
	{
		// With 3 timings, verse 2 ends at verse 3's start, and verse 3 gives -1.
		return (verse < timings.length) ? getVerseStart(verse + 1) : -1;
	}
}
