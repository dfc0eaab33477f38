package rateapp;

import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;

/**
 * Listener para una tarea cuyo resultado se muestra en un toast
 */
public final class ToastTaskListener implements OnCompleteListener<String> {
    public final ConsentManager owner;
    public final Toast toast;

    public ToastTaskListener(ConsentManager consentManager, Toast toast) {
        this.owner = consentManager;
        this.toast = toast;
    }

    @Override
    public final void onComplete(Task<String> task) {
        // A failed task is ignored, with no toast and no error. On success the result is passed
        // to a launched task.
        if (task.isSuccessful()) {
            String str = task.getResult();
            BuildersKt.launch(
                    CoroutineScopeKt.CoroutineScope(JobKt.Job(null).plus(Dispatchers.getMain())),
                    Dispatchers.getIO(), CoroutineStart.DEFAULT,
                    ConsentToastTaskKt.ConsentToastTask(str, owner,
                            this.toast));
        }
    }
}
