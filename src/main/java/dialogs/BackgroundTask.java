package dialogs;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import common.TaskContext;
import tasks.TaskCallback;

/**
 * The app's one downloader: a BaseTask fetches a URL to a file on a background thread. The app's
 * running tasks are its media tasks, which cancelAll stops.
 */
public class BackgroundTask
{
	/**
	 * This set is shared by all tasks. Iterating it needs its lock, hence the block in cancelAll.
	 */
	private static final Set<BaseTask> RUNNING = Collections.synchronizedSet(new HashSet<>());

	public void cancelAll()
	{
		synchronized (RUNNING)
		{
			for (BaseTask task : RUNNING)
			{
				// This only sets a flag. The fetch loop checks it after each read, so a task stops
				// at its next chunk.
				task.cancelled = true;
			}
		}
	}

	/**
	 * Fetches the URL to the temp path, moves the file to the output path when it stays within
	 * getMaxBytes, then runs finishInBackground; onTaskDone follows on the main thread.
	 */
	public abstract static class BaseTask
	{
		private final TaskContext taskContext;
		/**
		 * Volatile, so the download thread sees a cancel set on another thread.
		 */
		private volatile boolean cancelled;

		protected BaseTask(TaskContext context)
		{
			this.taskContext = context;
		}

		protected TaskContext getTaskContext()
		{
			return taskContext;
		}

		protected abstract boolean isCacheEnabled();

		protected abstract long getMaxBytes();

		protected abstract long getBufferSize();

		protected abstract String getOutputPath();

		protected abstract String getTempPath();

		protected void finishInBackground()
		{
		}

		/**
		 * Runs on the main thread when the task is over, error being null when it succeeded; an
		 * error goes to the item waiting for the file.
		 */
		protected void onTaskDone(Exception error)
		{
			TaskCallback callback = taskContext.getCallback();
			if (error != null && callback != null)
			{
				callback.fail(error);
			}
		}

		/**
		 * With the cache enabled, a file already at filePath is not fetched again.
		 */
		public void execute(String url, String filePath)
		{
			// Reset, so a reused task is not stopped by an earlier cancelAll.
			cancelled = false;
			RUNNING.add(this);
			new Thread(() -> {
				Exception error = null;
				try
				{
					// With the cache enabled and the file present, only finishInBackground runs.
					if (!isCacheEnabled() || !new File(filePath).exists())
					{
						fetch(url);
					}
					finishInBackground();
				}
				catch (Exception e)
				{
					error = e;
				}
				// The task is removed on success and on failure, before onTaskDone is posted.
				RUNNING.remove(this);
				final Exception result = error;
				// Posted to the main looper, so onTaskDone may touch views.
				new Handler(Looper.getMainLooper()).post(() -> onTaskDone(result));
			}).start();
		}

		private void fetch(String url) throws IOException
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try
			{
				// Any status but 200 fails, including the other 2xx codes.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				{
					throw new IOException(url + ": " + connection.getResponseCode() + " " + connection.getResponseMessage());
				}
				File temp = new File(getTempPath());
				temp.getParentFile().mkdirs();
				long total = 0;
				try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp))
				{
					byte[] buffer = new byte[(int) getBufferSize()];
					// read returns -1 at the end of the stream, which ends the loop.
					for (int n; (n = in.read(buffer)) > 0; )
					{
						total += n;
						if (cancelled)
						{
							throw new IOException(url + ": cancelled");
						}
						// Checked before writing. With a limit of 1000 and two 600-byte chunks,
						// the second fails with 600 bytes written.
						if (total > getMaxBytes())
						{
							throw new IOException(url + ": more than " + getMaxBytes() + " bytes");
						}
						out.write(buffer, 0, n);
					}
				}
				File output = new File(getOutputPath());
				output.getParentFile().mkdirs();
				// The file is moved only after the whole body is written, so the output path never
				// holds part of a file.
				if (!temp.renameTo(output))
				{
					throw new IOException("can't move " + temp + " to " + output);
				}
			}
			finally
			{
				// The connection is released even when the fetch fails.
				connection.disconnect();
			}
		}
	}
}
