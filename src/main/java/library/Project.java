package library;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import config.AppConfig;
import config.PropertySet;
import models.PassageData;
import settings.AssetItem;

/**
 * A project of the content: its id, features, config and items.
 */
public class Project
{
	protected final List<ProjectItem> items = new ArrayList<>();
	private final String id;
	private final PropertySet features;
	private final AppConfig config;

	public Project(JSONObject json)
	{
		this.id = json.optString("id");
		// A missing "features" object gives an empty set.
		this.features = new PropertySet(json.optJSONObject("features"));
		this.config = new AppConfig(json.optJSONObject("config"));
	}

	public AppConfig getConfig()
	{
		return config;
	}

	/**
	 * A passage of the item may be set in any of the content's fonts.
	 */
	public PassageData getPassageData(ProjectItem item)
	{
		// Every item gets the same list: all of the config's font names, in their config order.
		List<String> names = new ArrayList<>();
		for (AssetItem font : config.getFonts())
		{
			names.add(font.getName());
		}
		return new PassageData(names);
	}

	public String getItemFont(ProjectItem item)
	{
		return item.getFont();
	}

	public String getId()
	{
		return id;
	}

	public ProjectItem getItem(String itemId)
	{
		// The first item with a matching id wins. Null when none matches.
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
