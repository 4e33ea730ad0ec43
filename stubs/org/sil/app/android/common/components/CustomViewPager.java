package org.sil.app.android.common.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for the maker's own CustomViewPager, which can't be had: a ViewPager that ignores
 * swipes while it is not swipeable.
 */
public class CustomViewPager extends ViewPager
{
	private boolean swipeable = true;

	public CustomViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setSwipeable(boolean swipeable)
	{
		this.swipeable = swipeable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		return swipeable && super.onInterceptTouchEvent(event);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return swipeable && super.onTouchEvent(event);
	}
}
