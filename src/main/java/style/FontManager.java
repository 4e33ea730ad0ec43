package style;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.EditText;

import config.AppConfig;
import model.Document;
import settings.AssetItem;

/**
 * Loads the content's fonts from the assets and applies the styles that name them.
 */
public enum FontManager {
    INSTANCE;

    /**
     * The font that the style's "font-family" names, or the default font when it names none of
     * the content's fonts.
     */
    public Typeface loadTypeface(Context context, AppConfig config, String selector) {
        String family = config.getStyleValue(selector, "font-family");
        for(AssetItem font: config.getFonts()) {
            if(font.getName().equals(family)) {
                return Typeface.createFromAsset(context.getAssets(), font.getFileName());
            }
        }

        return Typeface.DEFAULT;
    }

    /**
     * Sets the typeface, and the style's "font-size" in sp when it gives one.
     */
    public void applyFont(Document appData, EditText editText, String selector, Typeface typeface) {
        editText.setTypeface(typeface);
        String size = appData.getConfig().getStyleValue(selector, "font-size");
        if(size != null) {
            editText.setTextSize(Float.parseFloat(size));
        }
    }
}
