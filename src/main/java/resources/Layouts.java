package resources;

import app.R;

/**
 * Layouts of the editor.
 */
public final class Layouts
{
	public static final int fragment_text_on_image = R.layout.fragment_text_on_image;
}
