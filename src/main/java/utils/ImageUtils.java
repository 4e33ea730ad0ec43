package utils;

import android.graphics.Color;

/**
 * Image and colour helpers shared by the screens.
 */
public final class ImageUtils
{
	private ImageUtils()
	{
	}

	/**
	 * The colour written as "#RRGGBB", "#AARRGGBB" or a colour name, or the default when there is
	 * none or it can't be read.
	 */
	public static int parseColor(String color, int defaultColor)
	{
		try
		{
			return (color != null) ? Color.parseColor(color) : defaultColor;
		}
		catch (IllegalArgumentException e)
		{
			return defaultColor;
		}
	}
}
