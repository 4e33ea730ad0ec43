/*
 * Reacts to the lifecycle of a task started for one item of an AnnotationHostFragment at a given
 * index. Start and restart both hide progress, attach a RefreshCallback and register the task with
 * the owner. Completion opens the item with the task's file, and failure shows the task's error
 * message.
 */
package app.reader.ui;

import model.Item;
import tasks.Task;
import ui.TaskListener;

class AnnotationActionListener implements TaskListener {
    final Item annotation;
    final int index;
    final AnnotationHostFragment owner;

    AnnotationActionListener(AnnotationHostFragment fragment, Item annotation, int index) {
        this.owner = fragment;
        this.annotation = annotation;
        this.index = index;
    }

    @Override
    public void onStarted(Task task) {
        this.owner.hideProgress();
        // The callback refreshes the item and then calls back into onCompleted, so a finished task
        // opens the item through this path.
        task.setOnFinishedListener(new RefreshCallback(this, task));
        AnnotationHostFragment.trackTask(this.owner, task);
    }

    @Override
    public void onCompleted(Task task) {
        String file = task.getInfo().getFile();
        AnnotationHostFragment.openItem(this.owner, this.annotation, file, this.index);
    }

    @Override
    public void onFailed(Task task) {
        this.owner.hideProgress();
        this.owner.showError(task.getInfo().getErrorMessage());
    }

    @Override
    public void onRestarted(Task task) {
        this.onStarted(task);
    }
}
