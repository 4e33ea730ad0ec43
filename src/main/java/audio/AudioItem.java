package audio;

import settings.TextLayer;

/**
 * Something waiting for an audio file: its text layer takes the file once it is there.
 */
public interface AudioItem
{
	/**
	 * Its file name is the name of the audio file in the download cache.
	 */
	TextLayer getTextLayer();
}
