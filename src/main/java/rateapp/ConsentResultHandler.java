package rateapp;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

/**
 * Maneja el resultado de mostrar el formulario de consentimiento.
 */
public final class ConsentResultHandler implements ConsentForm.OnConsentFormDismissedListener {
    public final ConsentManager owner;
    public final boolean storedGdpr;
    public final boolean forceShow;

    public ConsentResultHandler(ConsentManager consentManager, boolean storedGdpr, boolean forceShow) {
        this.owner = consentManager;
        this.storedGdpr = storedGdpr;
        this.forceShow = forceShow;
    }

    /**
     * Reports exactly one result per call. On success it resets "com.bratafen.gdpr.nmgm" to 0, re-reads
     * the status and applies the stored consent. On error it falls back to showGdprDialog.
     */
    @Override
    public final void onConsentFormDismissed(FormError error) {
        boolean result = false;
        if (error == null) {
            SharedPreferences sharedPreferences =
                    owner.context.getSharedPreferences(
                            "com.bratafen.rateapp.rate",
                            Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putInt("com.bratafen.gdpr.nmgm", 0);
            edit.apply();
            // The status is re-read before applyStoredConsent, so that call sees the value the
            // form just produced.
            owner.consentStatus = owner.consentInformation.getConsentStatus();
            result = owner.applyStoredConsent(null, storedGdpr);
        } else {
            result = owner.showGdprDialog(forceShow, storedGdpr);
        }
        owner.notifyConsentResult(result);
    }
}
