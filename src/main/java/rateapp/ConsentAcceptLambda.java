/*
 * Zero-argument Kotlin function that, when invoked, asks its ConsentManager to refresh the consent
 * status using the stored forceShow flag and true as the second argument.
 */
package rateapp;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Lambda que refresca el estado del consentimiento aceptándolo.
 */
public final class ConsentAcceptLambda extends Lambda<Unit> implements Function0<Unit> {
    public final boolean forceShow;
    public final ConsentManager owner;

    public ConsentAcceptLambda(ConsentManager consentManager, boolean forceShow) {
        // Arity 0 matches the Function0 contract of invoke().
        super(0);
        this.owner = consentManager;
        this.forceShow = forceShow;
    }

    @Override
    public final Unit invoke() {
        owner.refreshConsentStatus(forceShow, true);
        return Unit.INSTANCE;
    }
}
