package utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers shared by the screens.
 */
public final class FileUtils
{
	private FileUtils()
	{
	}

	/**
	 * Reads the stream to its end as UTF-8 and closes it.
	 */
	public static String readText(InputStream in) throws IOException
	{
		try (InputStream input = in)
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = input.read(buffer)) > 0; )
			{
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		}
	}
}
