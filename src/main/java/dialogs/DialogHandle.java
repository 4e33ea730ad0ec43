package dialogs;

/**
 * A dialog on screen, as its listener sees it.
 */
public interface DialogHandle
{
	/**
	 * For AlertDialog, show must have run before close.
	 */
	void close();
}
