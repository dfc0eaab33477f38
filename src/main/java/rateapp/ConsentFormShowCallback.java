/*
 * Handles both outcomes of loading a consent form for a ConsentManager. On a load failure it
 * reports, through notifyConsentResult, the result of the manager's fallback GDPR dialog. On a
 * load success it shows the form on the manager's activity with a ConsentResultHandler carrying
 * the same two flags, and that handler reports the result once the form is dismissed.
 */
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
    public final boolean storedGdpr;
    public final ConsentManager owner;
    public final boolean forceShow;

    public ConsentFormShowCallback(ConsentManager consentManager, boolean storedGdpr, boolean forceShow) {
        this.owner = consentManager;
        this.storedGdpr = storedGdpr;
        this.forceShow = forceShow;
    }

    @Override
    public final void onConsentFormLoadFailure(FormError error) {
        // The FormError is not inspected; any load failure takes the dialog fallback and reports
        // its result at once.
        owner.notifyConsentResult(
                owner.showGdprDialog(
                        this.forceShow,
                        this.storedGdpr));
    }

    @Override
    public final void onConsentFormLoadSuccess(ConsentForm form) {
        AppCompatActivity hostActivity = owner.activity;
        // With no activity the form is not shown, and no result is reported from this path.
        if (hostActivity != null) {
            ConsentResultHandler resultHandler =
                    new ConsentResultHandler(
                            owner,
                            this.storedGdpr,
                            this.forceShow
                    );
            form.show(hostActivity, resultHandler);
        }
    }
}
