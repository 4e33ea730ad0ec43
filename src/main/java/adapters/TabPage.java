package adapters;

import android.view.ViewGroup;

/**
 * One page of the editor's tabs: its view and the icon of its tab.
 */
public class TabPage
{
	private final ViewGroup view;
	private int icon;

	public TabPage(ViewGroup view)
	{
		this.view = view;
	}

	public ViewGroup getView()
	{
		return view;
	}

	public int getIcon()
	{
		return icon;
	}

	public void setIcon(int icon)
	{
		this.icon = icon;
	}
}
