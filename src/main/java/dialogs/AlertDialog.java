/*
 * The constructor takes the title and message, and the setters take the progress style, buttons
 * and listener. show then builds and displays a non-cancelable androidx dialog from those values.
 * close dismisses that dialog, so show must have run first.
 */
package dialogs;

import android.content.Context;
import android.widget.ProgressBar;

import java.util.EnumSet;

import settings.DialogButton;
import settings.ProgressStyle;

/**
 * The app's dialog: a title, a message, an optional spinning progress and its buttons, each click
 * reported to the listener.
 */
public class AlertDialog implements DialogHandle
{
	private final String title;
	private final String message;
	private ProgressStyle progressStyle;
	/**
	 * The set starts empty, so a dialog whose buttons are never set has none and can only be
	 * closed in code.
	 */
	private EnumSet<DialogButton> buttons = EnumSet.noneOf(DialogButton.class);
	private DialogListener listener;
	private androidx.appcompat.app.AlertDialog dialog;

	public AlertDialog(String title, String message)
	{
		this.title = title;
		this.message = message;
	}

	public void setProgressStyle(ProgressStyle style) { this.progressStyle = style; }
	public void setButtons(EnumSet<DialogButton> buttons) { this.buttons = buttons; }
	public void setListener(DialogListener listener) { this.listener = listener; }

	public void show(Context context)
	{
		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context)
			.setTitle(title).setMessage(message).setCancelable(false);
		if (progressStyle == ProgressStyle.INDETERMINATE)
		{
			builder.setView(new ProgressBar(context));
		}
		for (DialogButton button : buttons)
		{
			// Labels come from the enum names, so YES becomes "Yes".
			String label = button.name().charAt(0) + button.name().substring(1).toLowerCase();
			// Only YES is a positive button and all others take the negative slot. Since EnumSet
			// iterates in declaration order, a later non-YES button replaces an earlier one.
			if (button == DialogButton.YES)
			{
				// The listener is read only at click time, so it must be set by then.
				builder.setPositiveButton(label, (d, which) -> listener.onButtonClicked(this, button));
			}
			else
			{
				builder.setNegativeButton(label, (d, which) -> listener.onButtonClicked(this, button));
			}
		}
		dialog = builder.show();
	}

	@Override
	public void close()
	{
		dialog.dismiss();
	}
}
