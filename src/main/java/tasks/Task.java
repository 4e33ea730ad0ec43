/*
 * Downloads an item's file into a folder. start and restart both set running, tell the
 * TaskListener, and execute with the context's URL and the output path. The base class then calls
 * onTaskDone, which clears running and records the error. On success it calls the
 * OnFinishedListener, so that listener must be set before a run succeeds. On failure it calls
 * listener.onFailed.
 */
package tasks;

import java.io.File;

import common.TaskContext;
import dialogs.BackgroundTask;
import model.Item;
import ui.OnFinishedListener;
import ui.TaskListener;

/**
 * Fetches an item's file into a folder of the app's storage. Its info is the file it produced, or
 * the error message of its last run.
 */
public class Task extends BackgroundTask.BaseTask {
    private final Item item;
    private final File folder;
    private final long maxBytes;
    private final TaskListener listener;
    private OnFinishedListener onFinishedListener;
    private String errorMessage;
    private boolean running;

    public Task(TaskContext context, Item item, File folder, long maxBytes, TaskListener listener) {
        super(context);
        this.item = item;
        this.folder = folder;
        this.maxBytes = maxBytes;
        this.listener = listener;
    }

    /**
     * Differs from restart only in which listener callback it calls first.
     */
    public void start() {
        this.running = true;
        this.listener.onStarted(this);
        this.execute(this.getTaskContext().getUrl(), this.getOutputPath());
    }

    public void restart() {
        this.running = true;
        this.listener.onRestarted(this);
        this.execute(this.getTaskContext().getUrl(), this.getOutputPath());
    }

    @Override
    protected void onTaskDone(Exception error) {
        this.running = false;
        // A success clears any earlier message. A failure stores the exception's message, which
        // may itself be null.
        this.errorMessage = error == null ? null : error.getMessage();
        if(error == null) {
            this.onFinishedListener.onFinished();
        }
        else {
            this.listener.onFailed(this);
        }
    }

    public void setOnFinishedListener(OnFinishedListener listener) {
        this.onFinishedListener = listener;
    }

    public Task getInfo() {
        return this;
    }

    /**
     * Returns the target path whether or not the download has finished.
     */
    public String getFile() {
        return this.getOutputPath();
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public Item getItem() {
        return this.item;
    }

    public boolean isRunning() {
        return this.running;
    }

    @Override
    protected boolean isCacheEnabled() {
        return true;
    }

    @Override
    protected long getMaxBytes() {
        return this.maxBytes;
    }

    @Override
    protected long getBufferSize() {
        // The buffer is 8192 bytes.
        return 8192;
    }

    @Override
    protected String getOutputPath() {
        // For example, a folder "/data/x" and a file name "a.mp3" give "/data/x/a.mp3".
        return new File(this.folder, this.getTaskContext().getFileName()).getPath();
    }

    @Override
    protected String getTempPath() {
        // The file name with ".part" added, for example "/data/x/a.mp3.part".
        return this.getOutputPath() + ".part";
    }
}
