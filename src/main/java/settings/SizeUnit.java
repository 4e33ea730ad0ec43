package settings;

/**
 * Unit of a size setting, a percent of the image.
 */
public enum SizeUnit
{
	/**
	 * PERCENT is the only unit, so the setters that take one store the number unchanged.
	 */
	PERCENT
}
