package settings;

/**
 * Horizontal alignment of the text within its box.
 */
public enum HorizontalAlignment
{
	/**
	 * FontManager maps LEFT to ALIGN_NORMAL, RIGHT to ALIGN_OPPOSITE, and anything else to centre.
	 */
	LEFT, CENTER, RIGHT
}
