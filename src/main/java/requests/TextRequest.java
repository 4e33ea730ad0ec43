package requests;

import library.Project;
import library.ProjectItem;

/**
 * A request for the audio file of a passage; the file is looked for in the "audio" folder.
 */
public class TextRequest
{
	private final Project project;
	private final ProjectItem item;
	private final String audioId;
	private final String fileName;

	public TextRequest(Project project, ProjectItem item, String audioId, String fileName)
	{
		this.project = project;
		this.item = item;
		this.audioId = audioId;
		this.fileName = fileName;
	}

	public TextRequest getAudioInfo()
	{
		return this;
	}

	public String getFolderPath()
	{
		return "audio";
	}

	public String getFileName()
	{
		return fileName;
	}
}
