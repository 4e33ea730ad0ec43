package utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ui.ShareHelper;

/**
 * The app's one file helper: static helpers for paths and streams, and, as an instance, the
 * device's file system as the app sees it.
 */
public class FileUtils
{
	private final Context context;

	public FileUtils(Context context)
	{
		this.context = context;
	}

	/**
	 * From SDK 29 on, files are saved through MediaStore.
	 */
	public boolean useMediaStore()
	{
		// SDK 29 is Android 10, the first level with MediaStore's RELATIVE_PATH used by
		// ImageUtils.saveToGallery.
		return Build.VERSION.SDK_INT >= 29;
	}

	/**
	 * The shared folder for a file of that kind: pictures for JPEG images, music for audio.
	 */
	public String getMediaFolder(String fileName)
	{
		// Only a lower-case ".jpg" ending counts as a picture; ".jpeg" or ".JPG" go to music.
		return fileName.endsWith(".jpg") ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_MUSIC;
	}

	public Uri getFileUri(File file)
	{
		// getUriForFile throws IllegalArgumentException for a file outside the folders the
		// provider for this authority serves.
		return FileProvider.getUriForFile(context, ShareHelper.AUTHORITY, file);
	}

	/**
	 * Makes the folder that getPathFromUri copies into.
	 */
	public void prepare()
	{
		createFolder(getPickedFolder().getPath());
	}

	private File getPickedFolder()
	{
		return new File(context.getCacheDir(), "picked");
	}

	/**
	 * Copies what the URI holds into the app's cache and gives the copy's path, or null when it
	 * can't be read.
	 */
	public String getPathFromUri(Uri uri)
	{
		// The copy takes the URI's last path segment as its name, so picks with the same segment
		// replace each other. prepare must have made the folder, or opening the output fails and
		// null comes back.
		File copy = new File(getPickedFolder(), uri.getLastPathSegment());
		try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy))
		{
			copy(in, out);
			return copy.getPath();
		}
		catch (IOException e)
		{
			return null;
		}
	}

	public static String combinePath(String folder, String name)
	{
		return new File(folder, name).getPath();
	}

	public static boolean createFolder(String path)
	{
		// mkdirs also gives false when the folder already exists.
		return new File(path).mkdirs();
	}

	public static String getParentFolder(String path)
	{
		return new File(path).getParent();
	}

	public static void scanFile(Context context, String path)
	{
		// Lets the media scanner index the file so other apps can see it.
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}

	/**
	 * Reads the stream to its end as UTF-8 and closes it.
	 */
	public static String readText(InputStream in) throws IOException
	{
		try (InputStream input = in)
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(input, out);
			// Bytes are decoded only after the whole stream is read, so a character split across
			// reads stays whole.
			return out.toString("UTF-8");
		}
	}

	public static void copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[8192];
		// The buffer is never empty, so read gives at least one byte until it returns -1 at the
		// end.
		for (int n; (n = in.read(buffer)) > 0; )
		{
			out.write(buffer, 0, n);
		}
	}
}
