package utils;

import android.graphics.Typeface;

/**
 * A loaded font that text is drawn in.
 */
public class TextRenderer
{
	/**
	 * The typeface stays fixed for the renderer's lifetime.
	 */
	private final Typeface typeface;

	public TextRenderer(Typeface typeface)
	{
		this.typeface = typeface;
	}

	public Typeface getTypeface()
	{
		return typeface;
	}
}
