package resources;

import app.R;

/**
 * Icons of the editor.
 */
public final class Drawables
{
	public static final int ic_align_center = R.drawable.ic_align_center;
	public static final int ic_align_left = R.drawable.ic_align_left;
	public static final int ic_align_right = R.drawable.ic_align_right;
	public static final int ic_background = R.drawable.ic_background;
	public static final int ic_blur = R.drawable.ic_blur;
	public static final int ic_bold = R.drawable.ic_bold;
	public static final int ic_brightness = R.drawable.ic_brightness;
	public static final int ic_color = R.drawable.ic_color;
	public static final int ic_contrast = R.drawable.ic_contrast;
	public static final int ic_font = R.drawable.ic_font;
	public static final int ic_glow = R.drawable.ic_glow;
	public static final int ic_italic = R.drawable.ic_italic;
	public static final int ic_line_spacing = R.drawable.ic_line_spacing;
	public static final int ic_opacity = R.drawable.ic_opacity;
	public static final int ic_reference_text = R.drawable.ic_reference_text;
	public static final int ic_saturation = R.drawable.ic_saturation;
	public static final int ic_shadow = R.drawable.ic_shadow;
	public static final int ic_shadow_none = R.drawable.ic_shadow_none;
	public static final int ic_shadow_size = R.drawable.ic_shadow_size;
	public static final int ic_text_size = R.drawable.ic_text_size;
	public static final int ic_text_spacing = R.drawable.ic_text_spacing;
	public static final int ic_text_width = R.drawable.ic_text_width;
}
