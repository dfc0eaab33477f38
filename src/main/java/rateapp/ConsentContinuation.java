package rateapp;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuación de una suspensión de {@link ConsentManager}.
 *
 * Guarda el resultado intermedio y la etiqueta con la que se reanuda la ejecución.
 */
public final class ConsentContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public ConsentManager manager;
    public final ConsentManager owner;

    public ConsentContinuation(ConsentManager consentManager, Continuation continuation) {
        super(continuation);
        this.owner = consentManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label, keeping its lower bits, before re-entering sendForgetRequest
        // with this continuation.
        this.label |= Integer.MIN_VALUE;
        return this.owner.sendForgetRequest(null, this);
    }
}
