package rateapp;

import continuation.ListItem;
import coroutines.CancellableListItem;
import results.GameRef;
import runtime.Preconditions;
import tasks.TaskCompleteListener;
import tasks.TaskImpl;
import tasks.TaskResult;

/**
 * Listener para el resultado de una tarea
 */
public final class TaskResultListener implements TaskCompleteListener {
    /**
     * 0 resumes with whether the task completed. Any other value requires a CancellableListItem
     * completer.
     */
    public final int kind;
    public final ListItem completer;

    public TaskResultListener(int kind, ListItem listItem) {
        this.kind = kind;
        this.completer = listItem;
    }

    @Override
    public final void onComplete(TaskResult task) {
        switch (this.kind) {
            case 0:
                Preconditions.checkNotNullParameter("task", task);
                this.completer.resume(task.isComplete());
                return;
            default:
                // An exception takes precedence over cancellation. Otherwise a canceled task
                // cancels the completer and a finished one resumes it with the result.
                Exception e = task.getException();
                if (e == null) {
                    if (((TaskImpl) task).canceled) {
                        ((CancellableListItem) this.completer).cancel(null);
                        return;
                    } else {
                        ((CancellableListItem) this.completer).resume(task.getResult());
                        return;
                    }
                }
                ((CancellableListItem) this.completer).resume(GameRef.createFailure(e));
                return;
        }
    }
}
