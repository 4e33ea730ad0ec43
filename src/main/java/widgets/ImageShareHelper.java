package widgets;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import config.AppConfig;

/**
 * Shares an image file through the system's chooser, with the reference's label as its text.
 */
public class ImageShareHelper
{
	private final FragmentActivity activity;

	public ImageShareHelper(FragmentActivity activity, AppConfig options)
	{
		this.activity = activity;
	}

	public void shareImageFile(String title, Uri uri, String label)
	{
		Intent intent = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.putExtra(Intent.EXTRA_TEXT, label);
		// The read grant lets the receiving app open a content URI such as one from
		// FileUtils.getFileUri.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// The chooser asks each time which app gets the image, with the title as its heading.
		activity.startActivity(Intent.createChooser(intent, title));
	}
}
