// Stand-in for Firebase Performance Monitoring (com.google.firebase.perf), which is not served here.
package com.google.firebase.perf;

/** Keeps the collection setting, so a run or a test can read it back. */
public final class FirebasePerformance {
    private static final FirebasePerformance instance = new FirebasePerformance();

    public volatile boolean performanceCollectionEnabled = true;

    public static FirebasePerformance getInstance() {
        return instance;
    }

    public void setPerformanceCollectionEnabled(boolean enable) {
        // The setting is kept in memory only; the library keeps it across launches.
        performanceCollectionEnabled = enable;
    }
}
