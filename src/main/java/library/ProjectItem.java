/*
 * Builds one item from its JSON object, which must hold "id", "name" and a "sections" array and
 * may hold "font". Each section object becomes a Section in array order, so getSection can map a
 * 1-based number onto that order.
 */
package library;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One item of a project, such as a book, with its font and its sections numbered from 1.
 */
public class ProjectItem
{
	private final String id;
	private final String name;
	private final String font;
	private final List<Section> sections = new ArrayList<>();

	public ProjectItem(JSONObject json) throws JSONException
	{
		this.id = json.getString("id");
		this.name = json.getString("name");
		// With the null fallback, font stays null when the key is absent, not an empty string.
		this.font = json.optString("font", null);
		JSONArray list = json.getJSONArray("sections");
		for (int i = 0; i < list.length(); i++)
		{
			sections.add(new Section(list.getJSONObject(i)));
		}
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getFont()
	{
		return font;
	}

	public List<Section> getSections()
	{
		return sections;
	}

	public Section getSection(int number)
	{
		// Section 1 is index 0. A number of 0, or one past the section count, throws
		// IndexOutOfBoundsException.
		return sections.get(number - 1);
	}
}
