package rateapp;

import android.widget.Toast;

import continuation.ListItem;
import coroutines.Scope;
import functions.Func2;
import lambdas.ValueRef;
import results.GameRef;
import suspension.SuspendBlock;
import units.UnitValue;

/**
 * Tarea para mostrar un toast de forma concurrente.
 */
public final class ShowToastSuspend extends SuspendBlock implements Func2 {
    public final ValueRef state;
    public final Toast toast;

    public ShowToastSuspend(Toast toast, ValueRef ref, ListItem listItem) {
        super(2, listItem);
        this.toast = toast;
        this.state = ref;
    }

    @Override
    public final ListItem create(Object obj, ListItem listItem) {
        return new ShowToastSuspend(this.toast, this.state, listItem);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Builds a fresh copy bound to the given continuation and runs it at once.
        return ((ShowToastSuspend) create((Scope)obj, (ListItem)obj2)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        GameRef.throwOnFailure(obj);
        Toast toast = this.toast;
        // Cancelling first hides the toast if it is still on screen, so the same Toast shows again
        // with the new text.
        toast.cancel();
        toast.setText(this.state.value);
        toast.setGravity(17, 0, 0);
        toast.show();
        return UnitValue.INSTANCE;
    }
}
