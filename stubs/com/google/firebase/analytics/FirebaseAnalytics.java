// Stand-in for Firebase Analytics (com.google.firebase.analytics), which is not served here.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps what the app reports, so a run or a test can read it back. */
public final class FirebaseAnalytics {

    public enum ConsentType { AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }

    public enum ConsentStatus { GRANTED, DENIED }

    public static final class Param {
        public static final String CONTENT_TYPE = "content_type";
    }

    private static FirebaseAnalytics instance;

    /** The logged events in order: name and parameters. */
    public final List<Pair<String, Bundle>> loggedEvents = new CopyOnWriteArrayList<>();
    public final Map<ConsentType, ConsentStatus> consent = new EnumMap<>(ConsentType.class);
    public boolean analyticsCollectionEnabled = true;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Events are recorded even when collection is disabled; the library collects nothing then.
        loggedEvents.add(new Pair<>(name, params));
    }

    public void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
        consent.putAll(consentSettings);
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        analyticsCollectionEnabled = enabled;
    }

    /** Clears the analytics data kept on the device: here, the logged events. */
    public void resetAnalyticsData() {
        loggedEvents.clear();
    }
}
