package host;

import android.net.Uri;

/**
 * The host of the text-on-image editor, told where an image was saved.
 */
public interface EditorHost
{
	/**
	 * fileLocation is the saved file's display name and privateUri is its content URI.
	 */
	void onImageSaved(String fileLocation, Uri privateUri);
}
