package tasks;

import android.os.Handler;
import android.os.Looper;

import app.reader.ui.Action;
import audio.AudioItem;
import settings.TextLayer;

/**
 * An audio file that work waits for: once the download is over, its follow-up hands the file's
 * path, or null when it isn't there, to the listener on the main thread; fail hands on an error.
 */
public class TaskCallback implements AudioItem {
    private final TextLayer textLayer;
    private final Action<String> listener;

    public TaskCallback(String fileName, Action<String> listener) {
        this.textLayer = new TextLayer(fileName);
        this.listener = listener;
    }

    @Override
    public TextLayer getTextLayer() {
        return this.textLayer;
    }

    public boolean hasFollowUp() {
        return true;
    }

    public TaskCallback getFollowUp() {
        // The callback is its own follow-up.
        return this;
    }

    public void execute() {
        // Posted to the main looper so the listener runs on the UI thread whichever thread calls
        // execute. A file that is not available gives null.
        new Handler(Looper.getMainLooper()).post(() -> this.listener.onResult(this.textLayer.isAvailable() ? this.textLayer.getFilePath() : null));
    }

    public void fail(Exception error) {
        // Unlike execute, this calls the listener on the calling thread.
        this.listener.onError(error);
    }
}
