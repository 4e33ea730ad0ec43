package settings;

/**
 * Where a background image comes from, the app's assets or the device's storage.
 */
public enum ImageSource
{
	/**
	 * ASSETS is the default source in TextOnImageSettings.
	 */
	ASSETS, STORAGE
}
