package audio;

import java.io.File;

import library.ReferenceId;

/**
 * The download cache of audio files: the folder they are fetched into.
 */
public class ProjectSettings
{
	private final File folder;
	private boolean updated;

	public ProjectSettings(File folder)
	{
		this.folder = folder;
	}

	/**
	 * The cache is this same object.
	 */
	public ProjectSettings getDownloadCache()
	{
		return this;
	}

	public void setUpdated(boolean updated)
	{
		this.updated = updated;
	}

	/**
	 * The path of the item's file when it is in the cache, else null.
	 */
	public String getLocalFile(AudioItem item, ReferenceId reference)
	{
		// The file is found by the text layer's file name alone, inside the cache folder.
		File file = new File(folder, item.getTextLayer().getFileName());
		return file.exists() ? file.getPath() : null;
	}
}
