package rateapp;

import android.widget.Toast;

import actionbar.SupportBar;
import contexts.ContextUtils;
import coroutines.DispatcherSet;
import coroutines.ParentJob;
import runtime.Preconditions;
import tasks.TaskCompleteListener;
import tasks.TaskResult;

/**
 * Listener para una tarea cuyo resultado se muestra en un toast
 */
public final class ToastTaskListener implements TaskCompleteListener {
    public final ConsentManager owner;
    public final Toast toast;

    public ToastTaskListener(ConsentManager consentManager, Toast toast) {
        this.owner = consentManager;
        this.toast = toast;
    }

    @Override
    public final void onComplete(TaskResult task) {
        ConsentManager consentManager = this.owner;
        Preconditions.checkNotNullParameter("this$0", consentManager);
        Preconditions.checkNotNullParameter("task", task);
        // A failed task is ignored, with no toast and no error. On success the result is cast to
        // String and shown by a launched task.
        if (task.isSuccessful()) {
            String str = (String) task.getResult();
            Preconditions.launch(
                    SupportBar.createScope(ContextUtils.combine(new ParentJob(null), DispatcherSet.scopeDispatcher)),
                    DispatcherSet.launchDispatcher,
                    new ConsentToastTask(str, consentManager,
                            this.toast, null), 2);
        }
    }
}
