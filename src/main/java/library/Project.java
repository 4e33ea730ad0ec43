package library;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import config.PropertySet;

/**
 * A project of the content: its id, features and items.
 */
public class Project
{
	protected final List<ProjectItem> items = new ArrayList<>();
	private final String id;
	private final PropertySet features;

	public Project(JSONObject json)
	{
		this.id = json.optString("id");
		this.features = new PropertySet(json.optJSONObject("features"));
	}

	public String getId()
	{
		return id;
	}

	public ProjectItem getItem(String itemId)
	{
		for (ProjectItem item : items)
		{
			if (item.getId().equals(itemId))
			{
				return item;
			}
		}
		return null;
	}

	public PropertySet getFeatures()
	{
		return features;
	}
}
