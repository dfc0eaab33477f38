// Stand-in for Firebase Performance Monitoring (com.google.firebase.perf), which is not served here.
package com.google.firebase.perf.network;

public final class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    /** The library wraps the connection to time it; the stand-in hands it back unchanged. */
    public static Object instrument(Object connection) {
        return connection;
    }
}
