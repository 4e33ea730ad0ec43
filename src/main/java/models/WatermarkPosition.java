package models;

import java.util.Locale;

import common.Point2D;

/**
 * The corner of the image that the watermark sits in, written as "bottom-right" and so on.
 */
public enum WatermarkPosition
{
	TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT;

	public static WatermarkPosition fromString(String position)
	{
		// Any case is accepted, for example "bottom-right" or "Top-Left". An unknown name throws
		// IllegalArgumentException.
		return valueOf(position.toUpperCase(Locale.ROOT).replace('-', '_'));
	}

	/**
	 * The top left of a w x h watermark in that corner of an imgW x imgH image, margin pixels in
	 * from both of its edges.
	 */
	public static Point2D getLocation(WatermarkPosition position, int imgW, int imgH, int w, int h, int margin)
	{
		boolean left = position == TOP_LEFT || position == BOTTOM_LEFT;
		boolean top = position == TOP_LEFT || position == TOP_RIGHT;
		// For example, a 100 x 50 mark at BOTTOM_RIGHT of a 1000 x 800 image with margin 10 gets
		// (890, 740).
		return new Point2D(left ? margin : imgW - w - margin, top ? margin : imgH - h - margin);
	}
}
