/*
 * Coroutine body that shows the text held in a shared Ref on a given Toast, centered. create
 * builds a fresh instance sharing the same toast and reference, and invoke runs that instance at
 * once. The body has no suspension points, so each run completes in a single call.
 */
package rateapp;

import android.view.Gravity;
import android.widget.Toast;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.CoroutineScope;

/**
 * Tarea para mostrar un toast de forma concurrente.
 */
public final class ShowToastSuspend extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Ref.ObjectRef state;
    public final Toast toast;

    public ShowToastSuspend(Toast toast, Ref.ObjectRef ref, Continuation continuation) {
        super(2, continuation);
        this.toast = toast;
        this.state = ref;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // The scope argument is ignored; only the toast and the reference carry over.
        return new ShowToastSuspend(this.toast, this.state, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ShowToastSuspend) create((CoroutineScope)obj, (Continuation)obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows the failure if the coroutine was resumed with one.
        ResultKt.throwOnFailure(obj);
        Toast toast = this.toast;
        // Cancelling first hides any earlier showing of this toast before the new text is shown.
        toast.cancel();
        // The reference's element must be a CharSequence, or the cast throws ClassCastException.
        toast.setText((CharSequence) this.state.element);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        return Unit.INSTANCE;
    }
}
