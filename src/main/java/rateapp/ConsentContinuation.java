package rateapp;

import continuation.ListItem;
import suspension.ContinuationBase;

/**
 * Continuación de una suspensión de {@link ConsentManager}.
 *
 * Guarda el resultado intermedio y la etiqueta con la que se reanuda la ejecución.
 */
public final class ConsentContinuation extends ContinuationBase {
    public Object result;
    public int label;
    public ConsentManager manager;
    public final ConsentManager owner;

    public ConsentContinuation(ConsentManager consentManager, ListItem listItem) {
        super(listItem);
        this.owner = consentManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label, keeping its lower bits, before re-entering sendForgetRequest
        // with this continuation.
        this.label |= Integer.MIN_VALUE;
        return ConsentManager.sendForgetRequest(this.owner, null, this);
    }
}
