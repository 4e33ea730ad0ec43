package settings;

/**
 * Buttons a dialog can show.
 */
public enum DialogButton
{
	/**
	 * Adding or reordering constants changes their ordinal() values and values() order.
	 */
	YES, NO, CANCEL
}
