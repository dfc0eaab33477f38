// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics), which is not served here.
package com.google.firebase.crashlytics;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps the reported exceptions and log lines, so a run or a test can read them back. */
public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public final List<Throwable> recordedExceptions = new CopyOnWriteArrayList<>();
    public final List<String> logLines = new CopyOnWriteArrayList<>();
    public volatile boolean crashlyticsCollectionEnabled = true;

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void recordException(Throwable throwable) {
        recordedExceptions.add(throwable);
    }

    public void log(String message) {
        logLines.add(message);
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        // The setting is kept in memory only, so it resets each launch; the library keeps it
        // across launches.
        crashlyticsCollectionEnabled = enabled;
    }
}
