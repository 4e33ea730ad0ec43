/*
 * Splits a dotted reference into project, item, section and verse, which toReferenceString joins
 * back together.
 */
package library;

/**
 * A passage named "PROJECT.ITEM.SECTION.VERSE", for example "C01.GEN.1.3". Null names no passage.
 */
public class ReferenceId
{
	private final String projectId;
	private final String itemId;
	private final int sectionNumber;
	private final int verseNumber;

	public ReferenceId(String reference)
	{
		// A null reference gives null project and item ids and section and verse 0, so
		// toReferenceString returns "null.null.0.0". Fewer than four parts throws
		// ArrayIndexOutOfBoundsException, and a non-numeric section or verse throws
		// NumberFormatException.
		String[] parts = (reference != null) ? reference.split("\\.") : new String[] { null, null, "0", "0" };
		this.projectId = parts[0];
		this.itemId = parts[1];
		this.sectionNumber = Integer.parseInt(parts[2]);
		this.verseNumber = Integer.parseInt(parts[3]);
	}

	public String toReferenceString()
	{
		return projectId + "." + itemId + "." + sectionNumber + "." + verseNumber;
	}

	public String getProjectId()
	{
		return projectId;
	}

	public String getItemId()
	{
		return itemId;
	}

	public int getSectionNumber()
	{
		return sectionNumber;
	}

	public int getVerseNumber()
	{
		return verseNumber;
	}
}
