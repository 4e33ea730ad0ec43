package dialogs;

import settings.DialogButton;

/**
 * Told of a dialog's checked items and clicked buttons.
 */
public interface DialogListener
{
	void onItemChecked(DialogHandle dialog, int item, boolean checked);

	/**
	 * AlertDialog calls this for every button, passing itself as the dialog.
	 */
	void onButtonClicked(DialogHandle dialog, DialogButton button);
}
