package settings;

/**
 * How a dialog shows progress.
 */
public enum ProgressStyle
{
	/**
	 * The only constant, so values() has a single element.
	 */
	INDETERMINATE
}
