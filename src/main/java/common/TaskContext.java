package common;

import tasks.TaskCallback;

/**
 * What a download task fetches: the file's URL, whose last part names the file, and the item
 * waiting for it, if any.
 */
public class TaskContext
{
	private final String url;
	private final TaskCallback callback;

	public TaskContext(String url, TaskCallback callback)
	{
		this.url = url;
		this.callback = callback;
	}

	public String getUrl()
	{
		return url;
	}

	public String getFileName()
	{
		// For example, "a/b/c.mp3" gives "c.mp3". A URL without "/" is returned whole.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public TaskCallback getCallback()
	{
		return callback;
	}
}
