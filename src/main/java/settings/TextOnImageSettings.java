/*
 * Holds mutable, defaulted settings that FontManager reads to lay out and draw text over an image.
 * copyFrom overwrites one instance with another by reflection. Every setter that takes a SizeUnit
 * ignores the unit and stores the number as given. The text colour is kept as a string and is
 * built from an ARGB int by setTextColor.
 */
package settings;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * How text is set on an image. Sizes and places are percents: the text size, Y and line height of
 * the image's height, X and the width of its width; the reference text size is a percent of the
 * text size, and the letter spacing a percent of an em.
 */
public class TextOnImageSettings
{
	private String fontName;
	private ImageSource imageSource = ImageSource.ASSETS;
	private String imagePath;
	/**
	 * The default is opaque white in "#AARRGGBB" form.
	 */
	private String textColor = "#FFFFFFFF";
	private boolean bold;
	private boolean italic;
	private boolean refTextBold;
	private boolean refTextItalic;
	private ShadowMode shadowMode = ShadowMode.NONE;
	private HorizontalAlignment horizontalAlignment = HorizontalAlignment.CENTER;
	private TextAlignment textAlignment = TextAlignment.CENTER;
	/**
	 * With a 1000-pixel-high image, 13 gives FontManager a 130-pixel text size.
	 */
	private float textSize = 13f;
	private float lineSpacing = 0.05f;
	private int textSpacing;
	/**
	 * Together with x = 10, a width of 80 leaves a 10 percent gap on both sides, so the box is
	 * centred.
	 */
	private float width = 80f;
	private float x = 10f;
	private float y;
	private int opacity = 100;
	private int brightness;
	private int contrast;
	private int saturation;
	private int blurRadius;
	/**
	 * A fraction of the text size: 0.05 at 130 pixels gives a 6.5-pixel shadow radius.
	 */
	private float shadowSize = 0.05f;
	/**
	 * With the default of 60, a 130-pixel text gives a 78-pixel reference text.
	 */
	private int refTextSize = 60;
	/**
	 * Image width and height stay 0 until they are set. Every percent is multiplied by them, so
	 * they must be set before any layout.
	 */
	private int imageWidth;
	private int imageHeight;

	/**
	 * Copies every non-static field declared in this class, so a field added later is copied
	 * without a change here. Fields declared in a subclass are not copied. A null other throws
	 * NullPointerException from field.get.
	 */
	public void copyFrom(TextOnImageSettings other)
	{
		try
		{
			for (Field field : TextOnImageSettings.class.getDeclaredFields())
			{
				if (!Modifier.isStatic(field.getModifiers()))
				{
					// Reflection called from inside this class may read and write its private
					// fields without setAccessible. Values are assigned by reference, but every
					// field is a primitive, a String or an enum.
					field.set(this, field.get(other));
				}
			}
		}
		catch (IllegalAccessException e)
		{
			// IllegalAccessException is checked, so it is wrapped as an unchecked exception for
			// callers.
			throw new IllegalStateException(e);
		}
	}

	public void setImage(ImageSource source, String path)
	{
		this.imageSource = source;
		this.imagePath = path;
	}

	public boolean hasImagePath()
	{
		// False until setImage is given a non-null path.
		return imagePath != null;
	}

	/**
	 * Any change of brightness, contrast, saturation or blur makes an adjusted copy of the image.
	 */
	public boolean hasImageAdjustments()
	{
		// A negative brightness, contrast or saturation counts as an adjustment; a negative blur
		// radius does not.
		return brightness != 0 || contrast != 0 || saturation != 0 || blurRadius > 0;
	}

	/**
	 * The colour as "#AARRGGBB".
	 */
	public String getTextColor()
	{
		return textColor;
	}

	public void setTextColor(int argb)
	{
		// "%08X" prints the int as eight unsigned hex digits, zero-padded. For example, 0x00FF0000
		// becomes "#00FF0000", and a negative int such as 0xFF336699 becomes "#FF336699".
		this.textColor = String.format("#%08X", argb);
	}

	public String getFontName() { return fontName; }
	public void setFontName(String fontName) { this.fontName = fontName; }
	public ImageSource getImageSource() { return imageSource; }
	public String getImagePath() { return imagePath; }
	public boolean isBold() { return bold; }
	public void setBold(boolean bold) { this.bold = bold; }
	public boolean isItalic() { return italic; }
	public void setItalic(boolean italic) { this.italic = italic; }
	public boolean isRefTextBold() { return refTextBold; }
	public void setRefTextBold(boolean refTextBold) { this.refTextBold = refTextBold; }
	public boolean isRefTextItalic() { return refTextItalic; }
	public void setRefTextItalic(boolean refTextItalic) { this.refTextItalic = refTextItalic; }
	public ShadowMode getShadowMode() { return shadowMode; }
	public void setShadowMode(ShadowMode shadowMode) { this.shadowMode = shadowMode; }
	public HorizontalAlignment getHorizontalAlignment() { return horizontalAlignment; }
	public void setHorizontalAlignment(HorizontalAlignment alignment) { this.horizontalAlignment = alignment; }
	public TextAlignment getTextAlignment() { return textAlignment; }
	public void setTextAlignment(TextAlignment textAlignment) { this.textAlignment = textAlignment; }
	public float getTextSize() { return textSize; }
	/**
	 * The unit is not stored.
	 */
	public void setTextSize(SizeUnit unit, float textSize) { this.textSize = textSize; }
	public float getLineSpacing() { return lineSpacing; }
	public void setLineSpacing(float lineSpacing) { this.lineSpacing = lineSpacing; }
	public int getTextSpacing() { return textSpacing; }
	public void setTextSpacing(SizeUnit unit, int textSpacing) { this.textSpacing = textSpacing; }
	public float getWidth() { return width; }
	public void setWidth(float width) { this.width = width; }
	public float getX() { return x; }
	public void setX(float x) { this.x = x; }
	public float getY() { return y; }
	public void setY(SizeUnit unit, float y) { this.y = y; }
	public int getOpacity() { return opacity; }
	public void setOpacity(int opacity) { this.opacity = opacity; }
	public int getBrightness() { return brightness; }
	public void setBrightness(int brightness) { this.brightness = brightness; }
	public int getContrast() { return contrast; }
	public void setContrast(int contrast) { this.contrast = contrast; }
	public int getSaturation() { return saturation; }
	public void setSaturation(int saturation) { this.saturation = saturation; }
	public int getBlurRadius() { return blurRadius; }
	public void setBlurRadius(int blurRadius) { this.blurRadius = blurRadius; }
	public float getShadowSize() { return shadowSize; }
	public void setShadowSize(float shadowSize) { this.shadowSize = shadowSize; }
	public int getRefTextSize() { return refTextSize; }
	public void setRefTextSize(int refTextSize) { this.refTextSize = refTextSize; }
	public int getImageWidth() { return imageWidth; }
	public void setImageWidth(int imageWidth) { this.imageWidth = imageWidth; }
	public int getImageHeight() { return imageHeight; }
	public void setImageHeight(int imageHeight) { this.imageHeight = imageHeight; }
}
