package rateapp;

import functions.Func0;
import lambdas.LambdaBase;
import units.UnitValue;

/**
 * Lambda que refresca el estado del consentimiento aceptándolo.
 */
public final class ConsentAcceptLambda extends LambdaBase implements Func0 {
    public final boolean allowPersonalized;
    public final ConsentManager owner;

    public ConsentAcceptLambda(ConsentManager consentManager, boolean allowPersonalized) {
        super(0);
        this.owner = consentManager;
        this.allowPersonalized = allowPersonalized;
    }

    /**
     * Same refresh as ConsentRejectLambda, but it passes true and takes no argument, matching the
     * arity 0 given to the base.
     */
    @Override
    public final Object invoke() {
        owner.refreshConsentStatus(allowPersonalized, true);
        return UnitValue.INSTANCE;
    }
}
