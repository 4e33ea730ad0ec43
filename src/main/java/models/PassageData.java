package models;

import java.util.List;

/**
 * What the editor may offer for a passage: the names of the fonts it can be set in.
 */
public class PassageData
{
	private final List<String> fontNames;

	public PassageData(List<String> fontNames)
	{
		// The list is kept as given, not copied, so the caller's later changes show here.
		this.fontNames = fontNames;
	}

	public List<String> getFontNames()
	{
		return fontNames;
	}
}
