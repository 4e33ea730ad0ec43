package settings;

/**
 * Vertical placement of the text, centred on the image, or none, which keeps its Y.
 */
public enum TextAlignment
{
	/**
	 * In drawText, NONE puts the top of the text at Y percent of the image height.
	 */
	CENTER, NONE
}
