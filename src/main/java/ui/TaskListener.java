package ui;

import tasks.Task;

/**
 * Follows a task through its start, its end and a later run of it.
 */
public interface TaskListener {
    void onStarted(Task task);

    void onCompleted(Task task);

    void onFailed(Task task);

    /**
     * Task.restart fires this instead of onStarted.
     */
    void onRestarted(Task task);
}
