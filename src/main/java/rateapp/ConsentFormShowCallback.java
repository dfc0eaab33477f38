package rateapp;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Listener para el proceso de mostrar el consentimiento
 */
public final class ConsentFormShowCallback implements UserMessagingPlatform.OnConsentFormLoadSuccessListener,
        UserMessagingPlatform.OnConsentFormLoadFailureListener {
    public final boolean allowPersonalized;
    public final ConsentManager owner;
    public final boolean forceShow;

    public ConsentFormShowCallback(ConsentManager consentManager, boolean allowPersonalized, boolean forceShow) {
        this.owner = consentManager;
        this.allowPersonalized = allowPersonalized;
        this.forceShow = forceShow;
    }

    /**
     * The error argument is ignored. The result of showGdprDialog is always reported.
     */
    @Override
    public final void onConsentFormLoadFailure(FormError error) {
        owner.notifyConsentResult(
                owner.showGdprDialog(
                        this.allowPersonalized,
                        this.forceShow));
    }

    @Override
    public final void onConsentFormLoadSuccess(ConsentForm form) {
        AppCompatActivity hostActivity = owner.activity;
        // Without an activity nothing is shown and no result is reported.
        if (hostActivity != null) {
            ConsentResultHandler resultHandler =
                    new ConsentResultHandler(
                            owner,
                            this.allowPersonalized,
                            this.forceShow
                    );
            form.show(hostActivity, resultHandler);
        }
    }
}
