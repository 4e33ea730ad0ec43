package settings;

/**
 * What is drawn behind the text, nothing, a shadow or a glow.
 */
public enum ShadowMode
{
	/**
	 * SHADOW draws a black layer offset down-right. GLOW draws a white one centred on the text.
	 */
	NONE, SHADOW, GLOW
}
