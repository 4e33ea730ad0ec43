package settings;

import org.json.JSONObject;

/**
 * A named file in the app's assets, such as a font or a background.
 */
public class AssetItem
{
	private final String name;
	private final String fileName;

	public AssetItem(JSONObject json)
	{
		this.name = json.optString("name");
		// Missing keys give empty strings. FontManager passes "file" to Typeface.createFromAsset
		// as the asset path.
		this.fileName = json.optString("file");
	}

	public String getName()
	{
		return name;
	}

	public String getFileName()
	{
		return fileName;
	}
}
