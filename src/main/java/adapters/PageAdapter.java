package adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Shows the pages' own views in a pager.
 */
public class PageAdapter extends PagerAdapter
{
	private final List<TabPage> pages;

	public PageAdapter(List<TabPage> pages)
	{
		this.pages = pages;
	}

	@Override
	public int getCount()
	{
		return pages.size();
	}

	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, int position)
	{
		View view = pages.get(position).getView();
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
	{
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object)
	{
		return view == object;
	}
}
