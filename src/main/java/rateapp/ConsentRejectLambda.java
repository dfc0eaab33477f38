/*
 * One-argument Kotlin function that, when invoked, asks its ConsentManager to refresh the consent
 * status using the stored forceShow flag and false as the second argument.
 */
package rateapp;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Lambda que refresca el estado del consentimiento sin aceptarlo.
 */
public final class ConsentRejectLambda extends Lambda<Unit> implements Function1<Object, Unit> {
    public final boolean forceShow;
    public final ConsentManager owner;

    public ConsentRejectLambda(ConsentManager consentManager, boolean forceShow) {
        super(1);
        this.owner = consentManager;
        this.forceShow = forceShow;
    }

    /**
     * The argument must be a Number, or the cast throws ClassCastException; its value is read and
     * then discarded.
     */
    @Override
    public final Unit invoke(Object obj) {
        ((Number)obj).intValue();
        owner.refreshConsentStatus(forceShow, false);
        return Unit.INSTANCE;
    }
}
