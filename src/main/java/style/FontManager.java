/*
 * Holds a single shared instance that looks up fonts and draws text onto an image. Fonts are found
 * by name in the config's font list, falling back to Typeface.DEFAULT. drawText and measureText
 * both call the same layout step, which builds two StaticLayouts, one for the text and one for the
 * reference text beneath it, sized from the percent values in TextOnImageSettings. Because of
 * this, the measured height matches the drawn height. The settings' image width and height must be
 * set first.
 */
package style;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.EditText;

import config.AppConfig;
import model.Document;
import settings.AssetItem;
import settings.HorizontalAlignment;
import settings.ShadowMode;
import settings.TextAlignment;
import settings.TextOnImageSettings;
import utils.ImageUtils;
import utils.TextRenderer;

/**
 * Loads the content's fonts from the assets, applies the styles that name them, and sets text on
 * an image by its settings.
 */
public enum FontManager {
    INSTANCE;

    /**
     * The font that the style's "font-family" names.
     */
    public Typeface loadTypeface(Context context, AppConfig config, String selector) {
        // A style with no "font-family" passes null as the name, which matches no font, so the
        // default is returned.
        return this.findTypeface(context, config, config.getStyleValue(selector, "font-family"));
    }

    public TextRenderer loadFont(Context context, Document library, String fontName) {
        return new TextRenderer(this.findTypeface(context, library.getConfig(), fontName));
    }

    /**
     * The content's font of that name, or the default font when it has none.
     */
    private Typeface findTypeface(Context context, AppConfig config, String name) {
        // When names are duplicated, the first match wins. Each call creates a new Typeface from
        // the assets; nothing is cached.
        for(AssetItem font: config.getFonts()) {
            if(font.getName().equals(name)) {
                return Typeface.createFromAsset(context.getAssets(), font.getFileName());
            }
        }

        // Returned when no font matches, including when the name is null.
        return Typeface.DEFAULT;
    }

    /**
     * Sets the typeface, and the style's "font-size" in sp when it gives one.
     */
    public void applyFont(Document appData, EditText editText, String selector, Typeface typeface) {
        editText.setTypeface(typeface);
        String size = appData.getConfig().getStyleValue(selector, "font-size");
        if(size != null) {
            // Parsed as a float in sp. A value with units such as "12px" throws
            // NumberFormatException.
            editText.setTextSize(Float.parseFloat(size));
        }
    }

    /**
     * Draws the text, wrapped to its box, with the reference text under it; returns their height
     * in pixels.
     */
    public int drawText(Canvas canvas, TextOnImageSettings settings, TextRenderer renderer, String text, String refText) {
        Layout[] layouts = this.layout(settings, renderer, text, refText);
        int height = layouts[0].getHeight() + layouts[1].getHeight();
        // When centred on a 1000-pixel-high image, a 300-pixel block gives y = 350. Otherwise, y =
        // 20 percent places the block 200 pixels from the top.
        float y = settings.getTextAlignment() == TextAlignment.CENTER ? (settings.getImageHeight() - height) / 2f
            : settings.getY() * settings.getImageHeight() / 100f;
        // Saving and restoring keeps these translations from carrying over to later drawing on the
        // same canvas.
        canvas.save();
        // X is a percent of the width, so 10 on a 1080-pixel-wide image starts the block at 108
        // pixels.
        canvas.translate(settings.getX() * settings.getImageWidth() / 100f, y);
        layouts[0].draw(canvas);
        // Moves down by the text's height so the reference text starts right below it.
        canvas.translate(0, layouts[0].getHeight());
        layouts[1].draw(canvas);
        canvas.restore();
        return height;
    }

    public int measureText(TextOnImageSettings settings, TextRenderer renderer, String text, String refText) {
        Layout[] layouts = this.layout(settings, renderer, text, refText);
        return layouts[0].getHeight() + layouts[1].getHeight();
    }

    private Layout[] layout(TextOnImageSettings settings, TextRenderer renderer, String text, String refText) {
        // The text size is a percent of the image height, for example 13 of 1000 gives 130 pixels;
        // the reference text then gets refTextSize percent of that.
        float size = settings.getTextSize() * settings.getImageHeight() / 100f;
        return new Layout[] {
            this.layout(settings, renderer, text, size, settings.isBold(), settings.isItalic()),
            this.layout(settings, renderer, refText == null ? "" : refText, size * settings.getRefTextSize() / 100f,
                settings.isRefTextBold(), settings.isRefTextItalic())
        };
    }

    @SuppressWarnings("deprecation")
    private Layout layout(TextOnImageSettings settings, TextRenderer renderer, String text, float size, boolean bold, boolean italic) {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        // The flags are combined, so bold and italic together give BOLD_ITALIC.
        int style = (bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0);
        paint.setTypeface(Typeface.create(renderer.getTypeface(), style));
        paint.setTextSize(size);
        // The letter spacing is set in ems, so a spacing of 10 becomes 0.1 em.
        paint.setLetterSpacing(settings.getTextSpacing() / 100f);
        paint.setColor(ImageUtils.parseColor(settings.getTextColor(), Color.WHITE));
        // Scales the colour's alpha by the opacity with integer maths: alpha 255 at opacity 50
        // gives 127.
        paint.setAlpha(paint.getAlpha() * settings.getOpacity() / 100);
        // At least 1 pixel: 0.05 of 130 gives 6.5, while very small text still gets a radius of 1.
        float radius = Math.max(settings.getShadowSize() * size, 1f);
        if(settings.getShadowMode() == ShadowMode.SHADOW) {
            // A shadow is black and offset down and right by half the radius; the glow below is
            // white and centred under the glyphs.
            paint.setShadowLayer(radius, radius / 2, radius / 2, Color.BLACK);
        }
        else if(settings.getShadowMode() == ShadowMode.GLOW) {
            paint.setShadowLayer(radius, 0, 0, Color.WHITE);
        }

        HorizontalAlignment alignment = settings.getHorizontalAlignment();
        Layout.Alignment align = alignment == HorizontalAlignment.LEFT ? Layout.Alignment.ALIGN_NORMAL
            : alignment == HorizontalAlignment.RIGHT ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_CENTER;
        // The box width is a percent of the image width, so 80 of 1080 gives 864. The floor of 1
        // keeps an unset image width from giving a zero-width layout.
        int width = Math.max((int) (settings.getWidth() * settings.getImageWidth() / 100f), 1);
        // The spacing multiplier is 1 plus lineSpacing, with no extra added space and no font
        // padding.
        return new StaticLayout(text, paint, width, align, 1f + settings.getLineSpacing(), 0f, false);
    }
}
