/*
 * Runs when a task finishes. It refreshes the item at the listener's index in the owning fragment,
 * then hands the task to the listener's onCompleted, which opens the item.
 */
package app.reader.ui;

import tasks.Task;
import ui.OnFinishedListener;

class RefreshCallback implements OnFinishedListener {
    final AnnotationActionListener listener;
    final Task task;

    RefreshCallback(AnnotationActionListener annotationActionListener, Task task) {
        this.listener = annotationActionListener;
        this.task = task;
    }

    @Override
    public void onFinished() {
        // Refresh the item first, then handle the finished task as completed
        AnnotationHostFragment.refreshItem(this.listener.owner, this.listener.index);
        this.listener.onCompleted(this.task);
    }
}
