package settings;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * A list of asset files from the content; the first of a font list is the default font.
 */
public class ItemList extends ArrayList<AssetItem>
{
	public ItemList(JSONArray items)
	{
		// A null array gives an empty list.
		for (int i = 0; items != null && i < items.length(); i++)
		{
			add(new AssetItem(items.optJSONObject(i)));
		}
	}

	public int getCount()
	{
		return size();
	}

	public AssetItem getDefaultFont()
	{
		// An empty list throws IndexOutOfBoundsException here.
		return get(0);
	}
}
