// Stand-in for Google's User Messaging Platform (com.google.android.ump), which is not served here.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import androidx.preference.PreferenceManager;

/**
 * The consent status of this app. The stand-in keeps it in its own SharedPreferences file, so it
 * lasts across launches. Consent is required where IABTCF_gdprApplies (default SharedPreferences)
 * is 1, as an int or as the string "1".
 */
public class ConsentInformation {

    public @interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private final SharedPreferences state;

    ConsentInformation(Context context) {
        state = context.getSharedPreferences("ump_stand_in", Context.MODE_PRIVATE);
    }

    /**
     * Without a network the request fails (error 2). Otherwise it updates the status (consent
     * already obtained stays obtained) and reports success.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onConsentInfoUpdateSuccessListener,
            OnConsentInfoUpdateFailureListener onConsentInfoUpdateFailureListener) {
        // Both listeners run before this returns; the library makes a network request and reports
        // later on the main thread.
        if (((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetwork() == null) {
            onConsentInfoUpdateFailureListener.onConsentInfoUpdateFailure(new FormError(2, "No internet connection."));
            return;
        }
        // The library writes the IABTCF_ keys itself; this stub only reads whatever is already
        // stored.
        Object gdprApplies = PreferenceManager.getDefaultSharedPreferences(activity).getAll().get("IABTCF_gdprApplies");
        if (!Integer.valueOf(1).equals(gdprApplies) && !"1".equals(gdprApplies)) {
            setConsentStatus(ConsentStatus.NOT_REQUIRED);
        } else if (getConsentStatus() != ConsentStatus.OBTAINED) {
            setConsentStatus(ConsentStatus.REQUIRED);
        }
        onConsentInfoUpdateSuccessListener.onConsentInfoUpdateSuccess();
    }

    public int getConsentStatus() {
        return state.getInt("consentStatus", ConsentStatus.UNKNOWN);
    }

    /** A form exists where consent is asked for: status REQUIRED or OBTAINED. */
    public boolean isConsentFormAvailable() {
        int status = getConsentStatus();
        return status == ConsentStatus.REQUIRED || status == ConsentStatus.OBTAINED;
    }

    void setConsentStatus(int status) {
        state.edit().putInt("consentStatus", status).apply();
    }
}
