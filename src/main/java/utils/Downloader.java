package utils;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import library.AudioSource;
import library.ReferenceId;
import settings.SettingsList;

/**
 * The app's audio files: finds a downloaded one and cuts a passage out of it.
 */
public class Downloader
{
	/**
	 * Told when work on a file is over; each method does nothing unless overridden.
	 */
	public interface DownloadCallback
	{
		default void onComplete(String path) { }

		default void onError(Exception error) { }
	}

	/**
	 * The path of the file in the first of the folders, each with the sub folder, that holds it;
	 * null when none does.
	 */
	public String findAudioFile(String fileName, SettingsList folders, String subFolder)
	{
		// Folders are tried in list order, so a copy in an earlier folder wins over a later one.
		for (String folder : folders)
		{
			File file = new File(new File(folder, subFolder), fileName);
			if (file.exists())
			{
				return file.getPath();
			}
		}
		return null;
	}

	/**
	 * Copies the samples of the referenced verse's stretch of the audio file, as the verse
	 * timings give it, into an MPEG-4 file at the output path; on the calling thread unless async.
	 */
	public void extractAudio(ReferenceId reference, AudioSource audio, String inputPath, String outputPath, DownloadCallback callback, boolean async)
	{
		Runnable work = () -> {
			// Both times are used as MediaExtractor times, in microseconds; a negative end reads
			// to the end of the file.
			long start = audio.getVerseStart(reference.getVerseNumber());
			long end = audio.getVerseEnd(reference.getVerseNumber());
			MediaExtractor extractor = new MediaExtractor();
			try
			{
				extractor.setDataSource(inputPath);
				// Only track 0 is copied, whatever else the file holds.
				extractor.selectTrack(0);
				// The closest sync sample may lie before start; those samples get a time clamped
				// to 0 below.
				extractor.seekTo(start, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
				MediaMuxer muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
				int track = muxer.addTrack(extractor.getTrackFormat(0));
				muxer.start();
				// Each sample is read whole into this 1 MiB buffer, so no sample may be larger.
				ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
				MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
				// Stops when readSampleData gives -1 at the end of the track, or at the first
				// sample at or past end.
				while ((info.size = extractor.readSampleData(buffer, 0)) >= 0 && (end < 0 || extractor.getSampleTime() < end))
				{
					// The passage is shifted to begin at 0: with start 2,000,000 a sample at
					// 2,500,000 gets 500,000.
					info.presentationTimeUs = Math.max(extractor.getSampleTime() - start, 0);
					info.flags = extractor.getSampleFlags();
					muxer.writeSampleData(track, buffer, info);
					buffer.clear();
					extractor.advance();
				}
				muxer.stop();
				muxer.release();
				callback.onComplete(outputPath);
			}
			catch (IOException | RuntimeException e)
			{
				callback.onError(e);
			}
			finally
			{
				extractor.release();
			}
		};
		if (async)
		{
			// With async, both callbacks run on this new thread, not the caller's.
			new Thread(work).start();
		}
		else
		{
			work.run();
		}
	}
}
