package resources;

import app.R;

/**
 * Ids of the editor's views.
 */
public final class Ids
{
	public static final int preview_image = R.id.preview_image;
	public static final int tabs = R.id.tabs;
	public static final int pager = R.id.pager;
}
