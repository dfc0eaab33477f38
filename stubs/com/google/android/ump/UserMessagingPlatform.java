// Stand-in for Google's User Messaging Platform (com.google.android.ump), which is not served here.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public final class UserMessagingPlatform {

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    /**
     * Hands a form when one is available, otherwise an error with code 3. The stand-in's form
     * records consent as obtained and reports its dismissal as soon as it is shown.
     */
    public static void loadConsentForm(Context context,
            OnConsentFormLoadSuccessListener onConsentFormLoadSuccessListener,
            OnConsentFormLoadFailureListener onConsentFormLoadFailureListener) {
        // The listener runs before this returns; the library loads the form over the network and
        // calls back later.
        ConsentInformation information = getConsentInformation(context);
        if (!information.isConsentFormAvailable()) {
            onConsentFormLoadFailureListener.onConsentFormLoadFailure(new FormError(3, "No available form can be built."));
            return;
        }
        onConsentFormLoadSuccessListener.onConsentFormLoadSuccess((activity, onConsentFormDismissedListener) -> {
            information.setConsentStatus(ConsentInformation.ConsentStatus.OBTAINED);
            onConsentFormDismissedListener.onConsentFormDismissed(null);
        });
    }

    /** The stand-in's privacy options form reports its dismissal at once. */
    public static void showPrivacyOptionsForm(Activity activity,
            ConsentForm.OnConsentFormDismissedListener onConsentFormDismissedListener) {
        onConsentFormDismissedListener.onConsentFormDismissed(null);
    }
}
