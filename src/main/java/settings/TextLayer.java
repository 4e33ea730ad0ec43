package settings;

/**
 * The audio file that a passage's text is read from: its name, and its path once it is available.
 */
public class TextLayer
{
	private final String fileName;
	/**
	 * The path stays null and available stays false until the setters run. TaskCallback reads the
	 * path only when available is true.
	 */
	private String filePath;
	private boolean available;

	public TextLayer(String fileName)
	{
		this.fileName = fileName;
	}

	public String getFileName() { return fileName; }
	public String getFilePath() { return filePath; }
	public void setFilePath(String filePath) { this.filePath = filePath; }
	public boolean isAvailable() { return available; }
	public void setAvailable(boolean available) { this.available = available; }
}
