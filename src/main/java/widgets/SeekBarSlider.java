/*
 * A SeekBar capped at 100, coloured through tint lists, whose listener hears only the user's own
 * moves.
 */
package widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.SeekBar;

/**
 * A 0..100 slider in the editor's colours that reports the user's changes.
 */
public class SeekBarSlider extends SeekBar
{
	public interface OnSliderChangeListener
	{
		void onProgressChanged(SeekBarSlider slider, int progress);
	}

	public SeekBarSlider(Context context)
	{
		super(context);
		setMax(100);
	}

	public void setBarColor(int color)
	{
		setProgressBackgroundTintList(ColorStateList.valueOf(color));
	}

	public void setProgressColor(int color)
	{
		setProgressTintList(ColorStateList.valueOf(color));
		// The thumb takes the same colour as the filled part of the bar.
		setThumbTintList(ColorStateList.valueOf(color));
	}

	/**
	 * Only changes the user makes reach the listener, not those of setProgress.
	 */
	public void setOnSeekBarChangeListener(final OnSliderChangeListener listener)
	{
		// Replaces any listener set before, so only one slider listener is active at a time.
		setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Progress set from code arrives with fromUser false and stops here.
				if (fromUser)
				{
					listener.onProgressChanged(SeekBarSlider.this, progress);
				}
			}

			@Override public void onStartTrackingTouch(SeekBar seekBar) { }
			@Override public void onStopTrackingTouch(SeekBar seekBar) { }
		});
	}
}
