package common;

/**
 * What a download task fetches: the file's URL, whose last part names the file.
 */
public class TaskContext
{
	private final String url;

	public TaskContext(String url)
	{
		this.url = url;
	}

	public String getUrl()
	{
		return url;
	}

	public String getFileName()
	{
		return url.substring(url.lastIndexOf('/') + 1);
	}
}
