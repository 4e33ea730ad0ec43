package requests;

import library.Project;
import library.ProjectItem;

/**
 * A request for the audio file of a project's passage; the file is looked for in the "audio"
 * folder.
 */
public class TextRequest
{
	/**
	 * Every request looks in this one folder, whatever its project.
	 */
	public static final String FOLDER = "audio";
	private final String fileName;

	public TextRequest(Project project, ProjectItem item, String audioId, String fileName)
	{
		this.fileName = fileName;
	}

	/**
	 * Returns itself, so the request serves as its own audio info.
	 */
	public TextRequest getAudioInfo()
	{
		return this;
	}

	public String getFolderPath()
	{
		return FOLDER;
	}

	public String getFileName()
	{
		return fileName;
	}
}
