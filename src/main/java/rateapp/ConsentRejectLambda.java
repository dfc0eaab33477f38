package rateapp;

import functions.Func1;
import lambdas.LambdaBase;
import units.UnitValue;

/**
 * Lambda que refresca el estado del consentimiento sin aceptarlo.
 */
public final class ConsentRejectLambda extends LambdaBase implements Func1 {
    public final boolean allowPersonalized;
    public final ConsentManager owner;

    public ConsentRejectLambda(ConsentManager consentManager, boolean allowPersonalized) {
        super(1);
        this.owner = consentManager;
        this.allowPersonalized = allowPersonalized;
    }

    /**
     * The argument must be a Number; its value is read and discarded. The refresh always gets
     * false as its second argument.
     */
    @Override
    public final Object invoke(Object obj) {
        ((Number)obj).intValue();
        owner.refreshConsentStatus(allowPersonalized, false);
        return UnitValue.INSTANCE;
    }
}
