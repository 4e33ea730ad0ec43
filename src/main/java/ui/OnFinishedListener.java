package ui;

/**
 * Told when a task has done its work.
 */
public interface OnFinishedListener {
    /**
     * Called by Task only on success. Failures go to TaskListener.onFailed.
     */
    void onFinished();
}
