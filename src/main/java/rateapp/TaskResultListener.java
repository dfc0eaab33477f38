/*
 * Completion listener that bridges a Play services Task to a Kotlin continuation. With kind 0 it
 * resumes with the task's completion flag. With any other kind it resumes a
 * CancellableContinuation with the task's exception as a failure, cancels it when the task was
 * cancelled without an exception, and otherwise resumes it with the task's result.
 */
package rateapp;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CancellableContinuation;

/**
 * Listener para el resultado de una tarea
 */
public final class TaskResultListener<TResult> implements OnCompleteListener<TResult> {
    /**
     * 0 resumes with whether the task completed. Any other value requires a CancellableContinuation
     * completer.
     */
    public final int kind;
    public final Continuation completer;

    public TaskResultListener(int kind, Continuation continuation) {
        this.kind = kind;
        this.completer = continuation;
    }

    @Override
    public final void onComplete(Task<TResult> task) {
        switch (this.kind) {
            case 0:
                // Resumes with a Boolean; the task's result and exception are not read in this
                // mode.
                this.completer.resumeWith(task.isComplete());
                return;
            default:
                // The exception takes precedence over cancellation and the result.
                Exception e = task.getException();
                // With no exception, a cancelled task cancels the continuation, and any other task
                // resumes it with getResult.
                if (e == null) {
                    if (task.isCanceled()) {
                        ((CancellableContinuation) this.completer).cancel(null);
                        return;
                    } else {
                        ((CancellableContinuation) this.completer).resumeWith(task.getResult());
                        return;
                    }
                }
                ((CancellableContinuation) this.completer).resumeWith(ResultKt.createFailure(e));
                // Exactly one resume or cancel happens per completion.
                return;
        }
    }
}
