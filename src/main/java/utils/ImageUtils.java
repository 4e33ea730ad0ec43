package utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.TypedValue;

import androidx.core.graphics.drawable.DrawableCompat;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image and colour helpers shared by the screens.
 */
public final class ImageUtils
{
	private ImageUtils()
	{
	}

	/**
	 * The colour written as "#RRGGBB", "#AARRGGBB" or a colour name, or the default when there is
	 * none or it can't be read.
	 */
	public static int parseColor(String color, int defaultColor)
	{
		try
		{
			// Null skips parsing; unknown names and malformed hex throw IllegalArgumentException
			// and give the default.
			return (color != null) ? Color.parseColor(color) : defaultColor;
		}
		catch (IllegalArgumentException e)
		{
			return defaultColor;
		}
	}

	public static Drawable tintDrawable(Drawable drawable, int color)
	{
		// mutate keeps the tint off other drawables that share the same state.
		Drawable tinted = DrawableCompat.wrap(drawable.mutate());
		DrawableCompat.setTint(tinted, color);
		return tinted;
	}

	public static float dpToPixels(Context context, float dp)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * The image in the assets at that path, or null when it can't be read.
	 */
	public static Bitmap loadAssetBitmap(Context context, String assetPath)
	{
		try (InputStream in = context.getAssets().open(assetPath))
		{
			return BitmapFactory.decodeStream(in);
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/**
	 * A copy of the image with its contrast, brightness and saturation changed, each from -100 to
	 * 100 percent with 0 leaving it as it is.
	 */
	public static Bitmap adjustImage(Bitmap bitmap, int contrast, int brightness, int saturation)
	{
		ColorMatrix matrix = new ColorMatrix();
		// Saturation -100 gives 0, all grey; 100 gives 2, doubled.
		matrix.setSaturation(1f + saturation / 100f);
		// Contrast scales each channel about mid-grey: x' = scale * x + 128 * (1 - scale), so 128
		// stays put.
		float scale = 1f + contrast / 100f;
		// Brightness adds a share of 255 on top. Contrast 50 and brightness 20 give scale 1.5 and
		// shift -64 + 51 = -13.
		float shift = 128f * (1f - scale) + 255f * brightness / 100f;
		// postConcat applies this matrix after the saturation step; the last row leaves alpha as
		// it is.
		matrix.postConcat(new ColorMatrix(new float[] {
			scale, 0, 0, 0, shift,
			0, scale, 0, 0, shift,
			0, 0, scale, 0, shift,
			0, 0, 0, 1, 0 }));
		// The result is a new ARGB_8888 bitmap of the same size; the source bitmap is only read.
		Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
		return result;
	}

	/**
	 * Adds a JPEG of the image to the device's pictures in that folder, through MediaStore.
	 */
	public static Uri saveToGallery(Context context, Bitmap bitmap, String fileName, int quality, String folder)
	{
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
		// RELATIVE_PATH exists only from SDK 29, so this path fits when FileUtils.useMediaStore is
		// true.
		Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try (OutputStream out = context.getContentResolver().openOutputStream(uri))
		{
			// Quality runs 0 to 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			return uri;
		}
		catch (IOException e)
		{
			return null;
		}
	}

	public static boolean saveJpeg(Bitmap bitmap, String path, int quality)
	{
		try (OutputStream out = new FileOutputStream(path))
		{
			// The result is compress's own success flag; a failure to open or write the file also
			// gives false.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		catch (IOException e)
		{
			return false;
		}
	}
}
